package kotlin.jvm.internal;

import kotlin.collections.DoubleIterator;

import java.util.NoSuchElementException;

public final class d_2 extends DoubleIterator {

    public final double[] a;

    public int b;

    public d_2(double[] array) {
        // Keeps the caller's array itself, so later writes to it show through.
        this.a = array;
    }

    @Override
    public final boolean hasNext() {
        return b < a.length;
    }

    @Override
    public final double nextDouble() {
        try {
            return a[b++];
        } catch (ArrayIndexOutOfBoundsException e) {
            b--;
            throw new NoSuchElementException(e.getMessage());
        }
    }
}
