package kotlin.jvm.internal;

public final class c extends B.n_2 {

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
}
