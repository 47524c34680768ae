/*
 * Stand-in for Firebase's token scope helper: the scope a token is asked for with.
 */
package token;

public final class FirebaseTokenHelper {

    /** Tokens for push messages are asked with scope "*" of the sender. */
    public static String tokenScope(String senderId) {
        return senderId + "/*";
    }
}
