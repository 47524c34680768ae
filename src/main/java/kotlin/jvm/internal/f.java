package kotlin.jvm.internal;

import kotlin.collections.IntIterator;

import java.util.NoSuchElementException;

public final class f extends IntIterator {

    public final int[] a;

    public int b;

    public f(int[] array) {
        this.a = array;
    }

    @Override
    public final boolean hasNext() {
        return b < a.length;
    }

    @Override
    public final int nextInt() {
        try {
            return a[b++];
        } catch (ArrayIndexOutOfBoundsException e) {
            // Undo the increment so b stays at a.length, then report exhaustion as
            // NoSuchElementException.
            b--;
            throw new NoSuchElementException(e.getMessage());
        }
    }
}
