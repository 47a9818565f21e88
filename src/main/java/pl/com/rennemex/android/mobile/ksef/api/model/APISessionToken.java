/*
 * Pairs access and refresh tokens, each a token string plus an unparsed validity string.
 */
package pl.com.rennemex.android.mobile.ksef.api.model;

public record APISessionToken(
        AccessToken accessToken,
        RefreshToken refreshToken) {
    public record AccessToken(String token, String validUntil) {
    }

    public record RefreshToken(String token, String validUntil) {
    }
}
