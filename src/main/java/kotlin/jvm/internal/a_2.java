/*
 * Walks a boolean array front to back as a BooleanIterator, with index holding the position of the
 * next element to return.
 */
package kotlin.jvm.internal;

import kotlin.collections.BooleanIterator;

import java.util.NoSuchElementException;

public final class a_2 extends BooleanIterator {

    public final boolean[] array;

    public int index;

    public a_2(boolean[] array) {
        this.array = array;
    }

    @Override
    public final boolean hasNext() {
        // The index counts elements already returned; iteration ends at array.length.
        return index < array.length;
    }

    @Override
    public final boolean nextBoolean() {
        try {
            return array[index++];
        } catch (ArrayIndexOutOfBoundsException e) {
            // array[index++] has already moved past the end before throwing, so this puts index
            // back at array.length.
            index--;
            throw new NoSuchElementException(e.getMessage());
        }
    }
}
