package kotlin.jvm.internal;

import kotlin.collections.FloatIterator;

import java.util.NoSuchElementException;

public final class e extends FloatIterator {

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

    @Override
    public final float nextFloat() {
        try {
            return a[b++];
        } catch (ArrayIndexOutOfBoundsException e) {
            b--;
            throw new NoSuchElementException(e.getMessage());
        }
    }
}
