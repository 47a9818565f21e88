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

    public void sendMessage(int message) { if (getWeakHandler() != null) { getWeakHandler().obtainMessage(message).sendToTarget(); } }

    public void sendMessage(int message, Object object) { if (getWeakHandler() != null) { getWeakHandler().obtainMessage(message, object).sendToTarget(); } }

    @Override
    public void run() {
    }

    public Handler getWeakHandler() { return weakHandler.get(); }

}
