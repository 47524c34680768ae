/*
 * Stand-in for Firebase's push initialiser (a push service that can't be had here): one per
 * process, started once the main screen opens.
 */
package push;

import com.google.firebase.iid.FirebaseInstanceId;

public final class PushManager {
    public static PushManager instance;

    public final FirebaseInstanceId instanceId;
    public boolean started;

    public PushManager(FirebaseInstanceId instanceId) {
        this.instanceId = instanceId;
    }

    public void start() {
        started = true;
    }
}
