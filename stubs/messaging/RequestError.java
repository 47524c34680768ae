/*
 * Stand-in for Firebase's messenger IPC error: why a request to the push service failed.
 */
package messaging;

public final class RequestError extends Exception {
    public final int code;

    public RequestError(int code, String message) {
        super(message);
        this.code = code;
    }
}
