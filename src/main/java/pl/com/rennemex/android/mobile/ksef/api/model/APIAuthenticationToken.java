/*
 * Immutable record pairing a reference number with a nested token and its validity string.
 */
package pl.com.rennemex.android.mobile.ksef.api.model;

public record APIAuthenticationToken(String referenceNumber, AuthenticationToken authenticationToken) {

    public record AuthenticationToken(String token, String validUntil) {
    }
}
