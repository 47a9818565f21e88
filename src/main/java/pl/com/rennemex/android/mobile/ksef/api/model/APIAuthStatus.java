/*
 * Immutable record holding an authentication status's start, method, numeric code and description.
 */
package pl.com.rennemex.android.mobile.ksef.api.model;

public record APIAuthStatus(String startDate, String authenticationMethod, long statusCode, String statusDescription) {
}
