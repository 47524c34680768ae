/*
 * Stand-in for Firebase's messenger IPC client: the requests sent to the push service that wait
 * for an answer, by id; cleanup lets the connection go once none is left.
 */
package messaging;

import android.util.SparseArray;

public final class MessengerClient {
    public final SparseArray<PendingRequest> requests = new SparseArray<>();
    public boolean connected = true;

    public synchronized void cleanup() {
        if (requests.size() == 0) {
            connected = false;
        }
    }
}
