/*
 * Holds a single access token with its expiry text, both as plain strings.
 */
package pl.com.rennemex.android.mobile.ksef.api.model;

public record APIRefreshToken(RefreshAccessToken accessToken) {
    public record RefreshAccessToken(String token, String validUntil) {
    }
}
