/*
 * Serializable base that records a fixed arity and prints itself from the runtime class's first
 * generic interface.
 */
package kotlin.jvm.internal;

import java.io.Serializable;

public abstract class q_2 implements Serializable {
    private final int arity;

    public q_2(int arity) {
        this.arity = arity;
    }

    public int getArity() {
        return arity;
    }

    @Override
    public String toString() {
        // throws NullPointerException when s_2.a is not set
        s_2.a.getClass();
        String renderedAsLambda = getClass().getGenericInterfaces()[0].toString();
        if (renderedAsLambda.startsWith("kotlin.jvm.functions.")) {
            // Drops the 21-character "kotlin.jvm.functions." prefix, e.g.
            // "kotlin.jvm.functions.Function1<A, B>" becomes "Function1<A, B>".
            renderedAsLambda = renderedAsLambda.substring(21);
        }
        Intrinsics.checkNotNullExpressionValue(renderedAsLambda, "renderLambdaToString(this)");
        return renderedAsLambda;
    }
}
