/*
 * Checks both extra keys, so the flag under either name counts; extras must not be null, and a
 * missing key fails the check.
 */
package app.messaging;

import android.os.Bundle;

public final class MessageHelper {

    /**
     * A display (notification) message carries the notification flag "1"; a data message does
     * not.
     */
    public static boolean isDisplayMessage(Bundle extras) {
        return "1".equals(extras.getString("gcm.n.e")) || "1".equals(extras.getString("gcm.notification.e"));
    }
}
