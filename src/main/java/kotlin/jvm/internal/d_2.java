package kotlin.jvm.internal;

public final class d_2 extends B.u_2 {

    public final double[] a;

    public int b;

    public d_2(double[] array) {
        // Keeps the caller's array itself, so later writes to it show through.
        this.a = array;
    }

    @Override
    public final boolean hasNext() {
        return b < a.length;
    }
}
