/*
 * Stand-in for Firebase's messenger IPC request: one request to the push service, waiting for
 * its answer in task.
 */
package messaging;

import android.os.Bundle;

import com.google.android.gms.tasks.TaskCompletionSource;

public final class PendingRequest {
    public final int id;
    public final TaskCompletionSource<Bundle> task = new TaskCompletionSource<>();

    public PendingRequest(int id) {
        this.id = id;
    }

    public void fail(RequestError error) {
        task.trySetException(error);
    }
}
