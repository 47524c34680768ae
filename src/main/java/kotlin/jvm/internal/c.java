/*
 * Iterates a char array as a CharIterator, returning elements by ascending index and turning a
 * read past the end into NoSuchElementException.
 */
package kotlin.jvm.internal;

import kotlin.collections.CharIterator;

import java.util.NoSuchElementException;

public final class c extends CharIterator {

    public final char[] array;

    public int index;

    public c(char[] array) {
        this.array = array;
    }

    @Override
    public final boolean hasNext() {
        // Ends when index equals array.length, so an empty array has no elements.
        return index < array.length;
    }

    @Override
    public final char nextChar() {
        try {
            return array[index++];
        } catch (ArrayIndexOutOfBoundsException e) {
            // With length 2 and index 2, the failed read leaves index at 3, and this restores it
            // to 2.
            index--;
            throw new NoSuchElementException(e.getMessage());
        }
    }
}
