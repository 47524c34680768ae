/*
 * Stand-in for Firebase's instance-id result: the token a token task completes with.
 */
package messaging;

public final class TokenResult {
    private final String token;

    public TokenResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
