package kotlin.jvm.internal;

public final class b extends B.m_2 {

    public final byte[] a;

    public int b;

    public b(byte[] array) {
        this.a = array;
    }

    @Override
    public final boolean hasNext() {
        // Stops once index b reaches the array length; empty arrays yield nothing.
        return b < a.length;
    }
}
