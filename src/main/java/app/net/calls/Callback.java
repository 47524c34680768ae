/*
 * onResponse takes the Response; onFailure takes the failing call and its Throwable.
 */
package app.net.calls;

public interface Callback {
    void onResponse(Response response);

    void onFailure(Call call, Throwable t);
}
