/*
 * Iterates an int array as an IntIterator; hasNext compares index with the length, and nextInt
 * reads an element, then advances.
 */
package kotlin.jvm.internal;

import kotlin.collections.IntIterator;

import java.util.NoSuchElementException;

public final class f extends IntIterator {

    public final int[] array;

    /**
     * Next position to read, from 0 up to array.length; the field is public, so outside writes
     * move the cursor.
     */
    public int index;

    public f(int[] array) {
        this.array = array;
    }

    @Override
    public final boolean hasNext() {
        return index < array.length;
    }

    @Override
    public final int nextInt() {
        try {
            return array[index++];
        } catch (ArrayIndexOutOfBoundsException e) {
            // Undo the increment so index stays at array.length, then report exhaustion as
            // NoSuchElementException.
            index--;
            throw new NoSuchElementException(e.getMessage());
        }
    }
}
