/*
 * Stand-in for the HTTP client library's resume helpers: each resumes a suspended caller's
 * Continuation with a call's body or response (o, n) or with an error (m, p, x).
 */
package androidx.documentfile.provider;

import app.net.calls.Continuation;

public final class a_2 {

    public static void o(Continuation continuation, Object body) {
        continuation.resume(body);
    }

    public static void n(Continuation continuation, Object response) {
        continuation.resume(response);
    }

    public static void m(Continuation continuation, Throwable error) {
        continuation.resumeWithException(error);
    }

    public static void p(Continuation continuation, Throwable error) {
        continuation.resumeWithException(error);
    }

    public static void x(Continuation continuation, Throwable error) {
        continuation.resumeWithException(error);
    }
}
