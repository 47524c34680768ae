package kotlin.jvm.internal;

import B.B_2;

public final class g extends B_2 {

    public final long[] a;

    public int b;

    public g(long[] array) {
        this.a = array;
    }

    @Override
    public final boolean hasNext() {
        // True until b reaches a.length; zero-length arrays are exhausted immediately.
        return b < a.length;
    }
}
