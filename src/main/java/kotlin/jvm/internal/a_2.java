package kotlin.jvm.internal;

import kotlin.collections.BooleanIterator;

import java.util.NoSuchElementException;

public final class a_2 extends BooleanIterator {

    public final boolean[] a;

    public int b;

    public a_2(boolean[] array) {
        a = array;
    }

    @Override
    public final boolean hasNext() {
        // Index b counts elements already returned; iteration ends at a.length.
        return b < a.length;
    }

    @Override
    public final boolean nextBoolean() {
        try {
            return a[b++];
        } catch (ArrayIndexOutOfBoundsException e) {
            b--;
            throw new NoSuchElementException(e.getMessage());
        }
    }
}
