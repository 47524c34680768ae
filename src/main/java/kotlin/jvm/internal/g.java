package kotlin.jvm.internal;

import kotlin.collections.LongIterator;

import java.util.NoSuchElementException;

public final class g extends LongIterator {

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

    @Override
    public final long nextLong() {
        try {
            return a[b++];
        } catch (ArrayIndexOutOfBoundsException e) {
            b--;
            throw new NoSuchElementException(e.getMessage());
        }
    }
}
