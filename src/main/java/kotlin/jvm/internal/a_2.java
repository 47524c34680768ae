package kotlin.jvm.internal;

public final class a_2 extends B.l_2 {

    public final boolean[] a;

    public int b;

    public a_2(boolean[] array) {
        a = array;
    }

    @Override
    public final boolean hasNext() {
        // Index b counts elements already returned; iteration ends at a.length.
        return b < a.length;
    }
}
