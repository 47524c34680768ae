package kotlin.jvm.internal;

import kotlin.collections.ByteIterator;

import java.util.NoSuchElementException;

public final class b extends ByteIterator {

    public final byte[] a;

    public int b;

    public b(byte[] array) {
        this.a = array;
    }

    @Override
    public final boolean hasNext() {
        // Stops once index b reaches the array length; empty arrays yield nothing.
        return b < a.length;
    }

    @Override
    public final byte nextByte() {
        try {
            return a[b++];
        } catch (ArrayIndexOutOfBoundsException e) {
            b--;
            throw new NoSuchElementException(e.getMessage());
        }
    }
}
