/*
 * Iterates a double array in order as a DoubleIterator, keeping the cursor in the public index
 * field.
 */
package kotlin.jvm.internal;

import kotlin.collections.DoubleIterator;

import java.util.NoSuchElementException;

public final class d_2 extends DoubleIterator {

    public final double[] array;

    public int index;

    public d_2(double[] array) {
        this.array = array;
    }

    @Override
    public final boolean hasNext() {
        // Returns false at once for an empty array; the stored array reference is read on each
        // call, so element changes made before a call are seen.
        return index < array.length;
    }

    @Override
    public final double nextDouble() {
        try {
            return array[index++];
        } catch (ArrayIndexOutOfBoundsException e) {
            index--;
            throw new NoSuchElementException(e.getMessage());
        }
    }
}
