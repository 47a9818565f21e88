/*
 * Base class for background tasks that report back through an Android Handler held only weakly, so
 * a running task never keeps the Handler reachable. Once the Handler is collected, sendMessage
 * drops messages silently. run does nothing here, so the work lives in overriding code, which can
 * poll isNotCancelled to see thread interruption between steps.
 */
package pl.com.rennemex.android.mobile.library;

import android.os.Handler;

import java.lang.ref.WeakReference;

public class MyBaseRunnable implements Runnable {
    //region Fields
    private final WeakReference<Handler> weakHandler;
    //endregion

    //region Constructor
    public MyBaseRunnable(Handler handler) {
        this.weakHandler = new WeakReference<>(handler);
    }
    //endregion

    public boolean isNotCancelled() { return ! Thread.currentThread().isInterrupted(); }

    public void sendMessage(int message) { Handler handler = getWeakHandler(); if (handler != null) { handler.obtainMessage(message).sendToTarget(); } }

    public void sendMessage(int message, Object object) { Handler handler = getWeakHandler(); if (handler != null) { handler.obtainMessage(message, object).sendToTarget(); } }

    @Override
    public void run() {
    }

    public Handler getWeakHandler() { return weakHandler.get(); }

}
