package kotlin.jvm.internal;

import kotlin.collections.ShortIterator;

import java.util.NoSuchElementException;

public final class h extends ShortIterator {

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

    @Override
    public final short nextShort() {
        try {
            return a[b++];
        } catch (ArrayIndexOutOfBoundsException e) {
            b--;
            throw new NoSuchElementException(e.getMessage());
        }
    }
}
