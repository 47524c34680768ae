/*
 * Stand-in for Firebase's intent-service bind request: the work for one start of the messaging
 * service; stop() tells its waiter that it is over.
 */
package messaging;

import com.google.android.gms.tasks.TaskCompletionSource;

public final class ServiceStopper {
    public final int startId;
    public final TaskCompletionSource<Void> finished = new TaskCompletionSource<>();

    public ServiceStopper(int startId) {
        this.startId = startId;
    }

    public void stop() {
        finished.trySetResult(null);
    }
}
