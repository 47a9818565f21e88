/*
 * Checks, under Robolectric so that default shared preferences exist, that WebserviceStore saves
 * the session, refresh and authentication tokens and loads back records equal to them. A missing
 * value, or a stored string that is not JSON, must load as null instead of throwing.
 */
package pl.com.rennemex.android.mobile.ksef.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pl.com.rennemex.android.mobile.ksef.api.model.APIAuthenticationToken;
import pl.com.rennemex.android.mobile.ksef.api.model.APIRefreshToken;
import pl.com.rennemex.android.mobile.ksef.api.model.APISessionToken;

@RunWith(RobolectricTestRunner.class)
public class WebserviceStoreTest {

    @Test
    public void tokensLoadBackAsSaved() {
        APISessionToken session = new APISessionToken(
                new APISessionToken.AccessToken("a1", "2025-01-01T10:00:00Z"),
                new APISessionToken.RefreshToken("r1", "2025-01-08T10:00:00Z"));
        APIRefreshToken refresh = new APIRefreshToken(new APIRefreshToken.RefreshAccessToken("a2", "2025-01-01T11:00:00Z"));
        APIAuthenticationToken authentication = new APIAuthenticationToken("ref-1",
                new APIAuthenticationToken.AuthenticationToken("t1", "2025-01-01T10:05:00Z"));
        // All three are saved before any is loaded, which shows that each token is kept apart and
        // none overwrites another.
        WebserviceStore.sessionTokenSave(session);
        WebserviceStore.sessionTokenRefreshSave(refresh);
        WebserviceStore.authenticationTokenSave(authentication);
        assertEquals(session, WebserviceStore.sessionTokenLoad());
        assertEquals(refresh, WebserviceStore.sessionTokenRefreshLoad());
        assertEquals(authentication, WebserviceStore.authenticationTokenLoad());
    }

    @Test
    public void missingOrBrokenValuesLoadAsNull() {
        // Nothing has been saved in this test, so this first load sees an absent value.
        assertNull(WebserviceStore.sessionTokenLoad());
        // The raw string goes straight under token.session, the key sessionTokenLoad reads, so the
        // load has to cope with a value it cannot parse; apply is enough because reads see the
        // in-memory value at once.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("token.session", "not json")
                .apply();
        assertNull(WebserviceStore.sessionTokenLoad());
    }
}
