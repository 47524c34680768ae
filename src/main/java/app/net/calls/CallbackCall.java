/*
 * Wraps another Call and forwards cancel, execute and isCanceled straight to it. Only enqueue adds
 * behavior: it hands the delegate a CallbackTask that holds this wrapper and the caller's
 * callback. clone wraps a clone of the delegate with the same executor.
 */
package app.net.calls;

import java.io.IOException;
import java.util.concurrent.Executor;

public final class CallbackCall implements Call {
    public final Executor executor;
    public final Call delegate;

    public CallbackCall(Executor executor, Call delegate) {
        this.executor = executor;
        this.delegate = delegate;
    }

    @Override
    public final Call clone() {
        return new CallbackCall(this.executor, this.delegate.clone());
    }

    @Override
    public final void cancel() {
        this.delegate.cancel();
    }

    @Override
    public final Response execute() throws IOException {
        return this.delegate.execute();
    }

    @Override
    public final void enqueue(Callback callback) {
        this.delegate.enqueue(new CallbackTask(this, callback, 4));
    }

    @Override
    public final boolean isCanceled() {
        return this.delegate.isCanceled();
    }
}
