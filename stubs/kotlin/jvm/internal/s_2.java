/*
 * Stand-in for the Kotlin runtime's reflection holder, whose own factory is private: a is the
 * factory a lambda's toString needs.
 */
package kotlin.jvm.internal;

public final class s_2 {
    public static final ReflectionFactory a = new ReflectionFactory();
}
