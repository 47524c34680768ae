/*
 * MediaUtils.throwOnFailure rethrows exception for a Failure and lets other values pass.
 */
package app.result;

/**
 * A failed result, holding the exception it failed with.
 */
public final class Failure {
    public final Throwable exception;

    public Failure(Throwable exception) {
        this.exception = exception;
    }
}
