/*
 * Base activity that draws edge-to-edge and owns a single-thread executor for background work. It
 * also holds one dialog reference that is dismissed and cleared on pause, and it shuts the
 * executor down on destroy.
 */
package pl.com.rennemex.android.mobile.library;

import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.WindowCompat;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BaseAppCompatActivity extends AppCompatActivity {

    /**
     * One worker thread, so submitted tasks run one at a time in submission order.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    public AlertDialog dialog;

    public ExecutorService getExecutor() {
        return executor;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /* Here, we control how the content interacts with system bars */
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
    }

    /**
     * Clearing the reference means subclasses must create and assign a new dialog after resuming.
     */
    @Override
    protected void onPause() {
        super.onPause();

        if (dialog != null)
            dialog.dismiss();
        dialog = null;
    }

    /**
     * shutdown lets queued tasks finish but rejects new ones with RejectedExecutionException.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        /* Stop the executor from accepting new tasks */
        if ((executor != null) && (!executor.isShutdown()))
            executor.shutdown();
    }

}
