/*
 * Saves and loads three kinds of token as Moshi JSON strings in the app's default
 * SharedPreferences, each under its own fixed key. Every load uses the same key and type as its
 * save. A load gives null when the key is absent or Moshi reports an IOException, which is logged.
 * Nothing is cached here: each call fetches the preferences again.
 */
package pl.com.rennemex.android.mobile.ksef.api;

import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.squareup.moshi.Moshi;

import java.io.IOException;

import pl.com.rennemex.android.mobile.ksef.KSeFApplication;
import pl.com.rennemex.android.mobile.ksef.api.model.APIAuthenticationToken;
import pl.com.rennemex.android.mobile.ksef.api.model.APIRefreshToken;
import pl.com.rennemex.android.mobile.ksef.api.model.APISessionToken;
import pl.com.rennemex.android.mobile.library.AppTracer;
import pl.com.rennemex.android.mobile.library.AppUtils;

public final class WebserviceStore {

    private final static String TAG = WebserviceStore.class.getSimpleName();

    private static SharedPreferences pref() {
        return PreferenceManager.getDefaultSharedPreferences(KSeFApplication.getInstance());
    }

    private static Moshi getMoshi() {
        return KSeFApplication.getMoshi();
    }

    public static void sessionTokenRefreshSave(final APIRefreshToken value) {
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a load right after a save already sees the new value.
        pref().edit().putString("token.session.refresh", getMoshi().adapter(APIRefreshToken.class).toJson(value)).apply();
    }

    public static APIRefreshToken sessionTokenRefreshLoad() {
        try {
            String data = pref().getString("token.session.refresh", null);
            // A missing key gives null without calling Moshi.
            return (data != null ? getMoshi().adapter(APIRefreshToken.class).fromJson(data) : null);
        } catch (IOException e) {
            AppTracer.logDebug(TAG, AppUtils.getExceptionMessage(e));
            return null;
        }
    }

    public static void sessionTokenSave(final APISessionToken value) {
        // Replaces any earlier session token stored under the same key.
        pref().edit().putString("token.session", getMoshi().adapter(APISessionToken.class).toJson(value)).apply();
    }

    public static APISessionToken sessionTokenLoad() {
        try {
            String data = pref().getString("token.session", null);
            return (data != null ? getMoshi().adapter(APISessionToken.class).fromJson(data) : null);
        } catch (IOException e) {
            AppTracer.logDebug(TAG, AppUtils.getExceptionMessage(e));
            return null;
        }
    }

    public static void authenticationTokenSave(final APIAuthenticationToken value) {
        // Holds the authentication token apart from both session keys, so saving one never
        // overwrites the others.
        pref().edit().putString("token.authentication", getMoshi().adapter(APIAuthenticationToken.class).toJson(value)).apply();
    }

    public static APIAuthenticationToken authenticationTokenLoad() {
        try {
            String data = pref().getString("token.authentication", null);
            // JSON that Moshi reports as IOException is logged and treated as if no token were
            // stored.
            return (data != null ? getMoshi().adapter(APIAuthenticationToken.class).fromJson(data) : null);
        } catch (IOException e) {
            AppTracer.logDebug(TAG, AppUtils.getExceptionMessage(e));
            return null;
        }
    }

}
