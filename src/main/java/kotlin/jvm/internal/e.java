package kotlin.jvm.internal;

import B.z_2;

public final class e extends z_2 {

    public final float[] a;

    public int b;

    public e(float[] array) {
        this.a = array;
    }

    @Override
    public final boolean hasNext() {
        // Index b starts at zero and iteration ends at a.length.
        return b < a.length;
    }
}
