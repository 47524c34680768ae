/*
 * Neither method calls callback directly: each posts a DispatchTask to call.executor, tagged 0
 * with the response or 1 with the throwable, so the callback runs on that executor.
 */
package app.net.calls;

/**
 * Receives the delegate's outcome and hands it to the callback on the call's executor.
 */
public final class CallbackTask implements Callback {
    public final CallbackCall call;
    public final Callback callback;

    public CallbackTask(CallbackCall call, Callback callback, int kind) {
        this.call = call;
        this.callback = callback;
    }

    @Override
    public void onResponse(Response response) {
        call.executor.execute(new DispatchTask(this, response, 0));
    }

    @Override
    public void onFailure(Call c, Throwable t) {
        call.executor.execute(new DispatchTask(this, t, 1));
    }
}
