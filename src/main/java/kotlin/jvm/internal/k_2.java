/*
 * Declares a member-less interface whose only supertype is kotlin.Function.
 */
package kotlin.jvm.internal;

public interface k_2 extends kotlin.Function {

}
