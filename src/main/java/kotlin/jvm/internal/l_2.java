/*
 * Holds no fields; its constructor takes an n_2 and ignores it.
 */
package kotlin.jvm.internal;

public final class l_2 {

    public l_2(n_2 owner) {
    }
}
