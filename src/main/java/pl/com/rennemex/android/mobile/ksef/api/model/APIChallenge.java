/*
 * Immutable record carrying a challenge string plus its timestamp as text and as a long.
 */
package pl.com.rennemex.android.mobile.ksef.api.model;

public record APIChallenge(String challenge, String timestamp, long timestampMs) {
}
