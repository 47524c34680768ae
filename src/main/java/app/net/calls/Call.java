/*
 * execute reports failure by throwing IOException, while enqueue reports it through the callback;
 * clone returns a Call, so no cast is needed.
 */
package app.net.calls;

import java.io.IOException;

/**
 * A request that is run once, either now (execute) or in the background (enqueue).
 */
public interface Call extends Cloneable {
    Call clone();

    void cancel();

    Response execute() throws IOException;

    void enqueue(Callback callback);

    boolean isCanceled();
}
