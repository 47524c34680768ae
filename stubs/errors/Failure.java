/*
 * Stand-in for the HTTP client library's error for an unsuccessful response.
 */
package errors;

import app.net.calls.Response;

public final class Failure extends RuntimeException {
    public final transient Response response;

    public Failure(Response response) {
        super("HTTP " + response.raw.code() + " " + response.raw.message());
        this.response = response;
    }
}
