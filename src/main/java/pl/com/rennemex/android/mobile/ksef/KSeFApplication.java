/*
 * Holds process-wide state: a static reference to the Application, shared OkHttp and Moshi
 * instances, a lazily opened database, and the current authentication and session tokens.
 * getInstance returns null until onCreate has run.
 */
package pl.com.rennemex.android.mobile.ksef;

import android.app.Application;

import com.squareup.moshi.Moshi;

import okhttp3.OkHttpClient;

import pl.com.rennemex.android.mobile.ksef.api.model.APIAuthenticationToken;
import pl.com.rennemex.android.mobile.ksef.api.model.APISessionToken;
import pl.com.rennemex.android.mobile.ksef.database.Database;

public class KSeFApplication extends Application {
    private static KSeFApplication instance;

    private volatile Database database = null;
    private volatile APIAuthenticationToken authToken = null;
    private volatile APISessionToken sessionToken = null;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static KSeFApplication getInstance() {
        return instance;
    }

    /**
     * Each holder class is initialized on first use of its getter. JVM class initialization makes
     * that creation happen once, even across threads.
     */
    private static final class HttpClientHolder {
        static final OkHttpClient INSTANCE = new OkHttpClient();
    }

    public static OkHttpClient getHttpClient() {
        return HttpClientHolder.INSTANCE;
    }

    private static final class MoshiHolder {
        static final Moshi INSTANCE = MoshiConfig.create();
    }

    public static Moshi getMoshi() {
        return MoshiHolder.INSTANCE;
    }

    /**
     * Double-checked locking. The volatile field lets the fast path skip the lock, and the second
     * check inside the lock stops two threads from each creating a Database.
     */
    public Database getDatabase() {
        if (database == null) {
            synchronized (this) {
                if (database == null) {
                    database = new Database(this);
                }
            }
        }
        return database;
    }

    public APIAuthenticationToken getAuthToken() {
        return authToken;
    }

    /**
     * Tokens are plain volatile fields: readers see the latest write, and passing null leaves the
     * getter returning null.
     */
    public void setAuthToken(APIAuthenticationToken authTokenCandidate) {
        authToken = authTokenCandidate;
    }

    public APISessionToken getSessionToken() {
        return sessionToken;
    }

    public void setSessionToken(APISessionToken sessionTokenCandidate) {
        sessionToken = sessionTokenCandidate;
    }

}
