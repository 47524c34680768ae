/*
 * Runs one deferred action chosen by kind. The actions are delivering a response or failure to a
 * callback stored in a CallbackTask, timing out a messenger request that is still pending, warning
 * about and stopping a service whose intent ran too long, or completing a service task and then
 * stopping. Each branch casts target and payload to the types it expects, so the pair must match
 * the kind.
 */
package app.net.calls;

import android.content.Intent;

import java.io.IOException;

import messaging.MessengerClient;
import messaging.PendingRequest;
import messaging.RequestError;
import messaging.ServiceStopper;
import messaging.ServiceTasks;
import messaging.TaskCompletion;

public final class DispatchTask implements Runnable {
    // Selects which deferred action run() performs.
    public final int kind;
    public final Object target;
    public final Object payload;

    public DispatchTask(Object target, Object payload, int kind) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    // Same as the other constructor, but with payload and target given in swapped order.
    public DispatchTask(Object payload, Object target, int kind, boolean dummy) {
        this.kind = kind;
        this.payload = payload;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            // Cancellation is checked again at delivery time, so a call canceled after its
            // response arrived reports an IOException saying Canceled instead of the response.
            case 0:
                CallbackTask task = (CallbackTask) this.target;
                if (((CallbackCall) task.call).delegate.isCanceled()) {
                    ((Callback) task.callback).onFailure((CallbackCall) task.call, new IOException("Canceled"));
                } else {
                    ((Callback) task.callback).onResponse((Response) this.payload);
                }
                return;
            case 1:
                CallbackTask task2 = (CallbackTask) this.target;
                ((Callback) task2.callback).onFailure((CallbackCall) task2.call, (Throwable) this.payload);
                return;
            case 2:
                MessengerClient client = (MessengerClient) this.payload;
                PendingRequest pendingRequest = (PendingRequest) this.target;
                int id = pendingRequest.id;
                // Lookup, removal and failure happen while holding the client's lock; if the id is
                // no longer in requests, nothing is logged or failed.
                synchronized (client) {
                    PendingRequest request = (PendingRequest) client.requests.get(id);
                    if (request != null) {
                        StringBuilder sb = new StringBuilder(31);
                        sb.append("Timing out request: ");
                        sb.append(id);
                        android.util.Log.w("MessengerIpcClient", sb.toString());
                        client.requests.remove(id);
                        request.fail(new RequestError(3, "Timed out waiting for response"));
                        client.cleanup();
                    }
                }
                return;
            case 3:
                String action = ((Intent) this.target).getAction();
                // The fixed text is 41 plus 20 characters, hence 61; String.valueOf turns a null
                // action into the four-character text null.
                StringBuilder sb2 = new StringBuilder(61 + String.valueOf(action).length());
                sb2.append("Service took too long to process intent: ");
                sb2.append(action);
                sb2.append(" App may get closed.");
                android.util.Log.w("EnhancedIntentService", sb2.toString());
                ((ServiceStopper) this.payload).stop();
                return;
            // Every kind other than 0 to 3 lands here.
            default:
                if (android.util.Log.isLoggable("EnhancedIntentService", android.util.Log.DEBUG)) {
                    android.util.Log.d("EnhancedIntentService", "bg processing of the intent starting now");
                }
                ServiceTasks serviceTasks = (ServiceTasks) this.target;
                TaskCompletion completion = ServiceTasks.completionOf(serviceTasks);
                ServiceStopper serviceStopper = (ServiceStopper) this.payload;
                // The task completes with the stopper's startId before the stopper is told to
                // stop.
                completion.complete(serviceStopper.startId);
                serviceStopper.stop();
                return;
        }
    }
}
