/*
 * resume passes the result on; resumeWithException passes an error instead.
 */
package app.net.calls;

/**
 * Where a suspended caller resumes: with a value or with an error.
 */
public interface Continuation {
    void resume(Object value);

    void resumeWithException(Throwable t);
}
