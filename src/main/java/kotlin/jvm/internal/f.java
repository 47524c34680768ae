package kotlin.jvm.internal;

import B.A_2;

import java.util.NoSuchElementException;

public final class f extends A_2 {

    public final int[] a;

    public int b;

    public f(int[] array) {
        this.a = array;
    }

    @Override
    public final boolean hasNext() {
        return b < a.length;
    }

    @Override
    public final int a() {
        try {
            return a[b++];
        } catch (ArrayIndexOutOfBoundsException e) {
            // Undo the increment so b stays at a.length, then report exhaustion as
            // NoSuchElementException.
            b--;
            throw new NoSuchElementException(e.getMessage());
        }
    }
}
