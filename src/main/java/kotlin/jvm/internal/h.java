package kotlin.jvm.internal;

import B.E_2;

public final class h extends E_2 {

    public final short[] a;

    public int b;

    public h(short[] array) {
        this.a = array;
    }

    @Override
    public final boolean hasNext() {
        // Exhausted once b equals a.length, which is immediate for empty arrays.
        return b < a.length;
    }
}
