package kotlin.jvm.internal;

import kotlin.collections.CharIterator;

import java.util.NoSuchElementException;

public final class c extends CharIterator {

    public final char[] a;

    public int b;

    public c(char[] array) {
        this.a = array;
    }

    @Override
    public final boolean hasNext() {
        // Ends when b equals a.length, so an empty array has no elements.
        return b < a.length;
    }

    @Override
    public final char nextChar() {
        try {
            return a[b++];
        } catch (ArrayIndexOutOfBoundsException e) {
            b--;
            throw new NoSuchElementException(e.getMessage());
        }
    }
}
