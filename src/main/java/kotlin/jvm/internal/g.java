/*
 * Returns the longs of an array one by one through LongIterator, advancing the public index after
 * each successful read.
 */
package kotlin.jvm.internal;

import kotlin.collections.LongIterator;

import java.util.NoSuchElementException;

public final class g extends LongIterator {

    public final long[] array;

    public int index;

    public g(long[] array) {
        this.array = array;
    }

    @Override
    public final boolean hasNext() {
        // True until index reaches array.length; zero-length arrays are exhausted immediately.
        return index < array.length;
    }

    @Override
    public final long nextLong() {
        try {
            return array[index++];
        } catch (ArrayIndexOutOfBoundsException e) {
            // Keeps index at array.length after an over-read, so repeated nextLong calls keep
            // failing the same way.
            index--;
            throw new NoSuchElementException(e.getMessage());
        }
    }
}
