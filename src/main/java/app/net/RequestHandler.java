/*
 * Pairs a value with an int kind; both are final.
 */
package app.net;

public final class RequestHandler {
    public final Object value;
    public final int kind;

    public RequestHandler(Object value, int kind) {
        this.value = value;
        this.kind = kind;
    }
}
