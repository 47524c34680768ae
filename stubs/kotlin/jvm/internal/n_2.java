/*
 * Stand-in for the Kotlin runtime's owner of a callable reference (not public there).
 */
package kotlin.jvm.internal;

public interface n_2 {
}
