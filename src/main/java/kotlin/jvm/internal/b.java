/*
 * Yields the bytes of an array in order through ByteIterator; each successful nextByte call
 * returns array[index] and advances index by one.
 */
package kotlin.jvm.internal;

import kotlin.collections.ByteIterator;

import java.util.NoSuchElementException;

public final class b extends ByteIterator {

    public final byte[] array;

    /**
     * Starts at zero and equals array.length once every element has been returned.
     */
    public int index;

    public b(byte[] array) {
        this.array = array;
    }

    @Override
    public final boolean hasNext() {
        // Stops once index reaches the array length; empty arrays yield nothing.
        return index < array.length;
    }

    @Override
    public final byte nextByte() {
        try {
            return array[index++];
        } catch (ArrayIndexOutOfBoundsException e) {
            index--;
            throw new NoSuchElementException(e.getMessage());
        }
    }
}
