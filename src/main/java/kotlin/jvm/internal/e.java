/*
 * Exposes a float array as a FloatIterator: nextFloat returns array[index] and post-increments
 * index, so elements come out in storage order.
 */
package kotlin.jvm.internal;

import kotlin.collections.FloatIterator;

import java.util.NoSuchElementException;

public final class e extends FloatIterator {

    public final float[] array;

    public int index;

    public e(float[] array) {
        this.array = array;
    }

    @Override
    public final boolean hasNext() {
        // The index starts at zero and iteration ends at array.length.
        return index < array.length;
    }

    @Override
    public final float nextFloat() {
        try {
            return array[index++];
        } catch (ArrayIndexOutOfBoundsException e) {
            // Restores the index that array[index++] bumped before the out-of-bounds read failed.
            index--;
            throw new NoSuchElementException(e.getMessage());
        }
    }
}
