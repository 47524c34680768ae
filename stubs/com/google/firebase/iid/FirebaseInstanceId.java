/*
 * Stand-in for Firebase's instance id (a push service that can't be had here): one instance per
 * process, whose token task completes with a token made on this machine.
 */
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

import messaging.TokenResult;

public final class FirebaseInstanceId {
    private static FirebaseInstanceId instance;

    /** The sender id tokens are made for. */
    private final String senderId = "sigongin-worker";
    private final String id = UUID.randomUUID().toString();

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    /** The token of this instance; push messages are asked for with scope "*" of the sender. */
    public Task<TokenResult> getInstanceId() {
        // Completes at once with a token built locally, unlike Firebase, which fetches the token
        // from its servers.
        return Tasks.forResult(new TokenResult(id + ":" + senderId + "/*"));
    }
}
