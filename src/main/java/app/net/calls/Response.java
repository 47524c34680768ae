/*
 * raw keeps the OkHttp response's status and headers readable beside the converted body.
 */
package app.net.calls;

/**
 * A call's answer: the raw HTTP response and its converted body.
 */
public final class Response {
    public final okhttp3.Response raw;
    public final Object body;

    public Response(okhttp3.Response raw, Object body) {
        this.raw = raw;
        this.body = body;
    }
}
