/*
 * Wraps a short array as a ShortIterator, reading elements in index order and reporting over-reads
 * as NoSuchElementException.
 */
package kotlin.jvm.internal;

import kotlin.collections.ShortIterator;

import java.util.NoSuchElementException;

public final class h extends ShortIterator {

    public final short[] array;

    public int index;

    public h(short[] array) {
        this.array = array;
    }

    @Override
    public final boolean hasNext() {
        // Exhausted once index equals array.length, which is immediate for empty arrays.
        return index < array.length;
    }

    @Override
    public final short nextShort() {
        try {
            return array[index++];
        } catch (ArrayIndexOutOfBoundsException e) {
            // array[index++] incremented index before the bounds failure; stepping back keeps it
            // equal to array.length.
            index--;
            throw new NoSuchElementException(e.getMessage());
        }
    }
}
