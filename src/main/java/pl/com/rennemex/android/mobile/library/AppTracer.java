/*
 * Category logging switched by compile-time flags, plus a dump of logcat into a timestamped file.
 * Each log method checks its own constant flag. While a flag is false its calls do nothing, and
 * all of them except TRACE_HTTP_MOCK are false. logcatSaveOnDebug, gated by TRACE_DEBUG, runs
 * logcat filtered to AppTracer's own tag and appends the output to a file in the app's external
 * files directory. That file's name is built from LOG_FILE_STAMP, the same prefix
 * deleteExistingLogFiles matches.
 */
package pl.com.rennemex.android.mobile.library;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;

import pl.com.rennemex.java.LibJava;

public final class AppTracer {

    public static final String TAG = AppTracer.class.getSimpleName();

    /**
     * Public so other code can test it; when false, logDebug and logcatSaveOnDebug are no-ops.
     */
    public static final boolean TRACE_DEBUG = false;
    public static void logDebug(final String tag, final String message) {
        if (TRACE_DEBUG)
            Log.d(tag, message);
    }
    private static final boolean TRACE_SQL = false;
    /**
     * Appends bind arguments in brackets, for example args {"1","abc"} give "... [1, abc]", and
     * appends nothing when args is null.
     */
    public static void logSQL(final String tag, final String message, final String[] args) {
        if (TRACE_SQL)
            Log.d(tag, message + (args == null ? "" : " [" + String.join(", ", args) + "]"));
    }
    private static final boolean TRACE_UHF = false;
    public static void logUHF(final String tag, final String message) {
        if (TRACE_UHF)
            Log.d(tag, message);
    }
    private static final boolean TRACE_HTTP = false;
    public static void logHTTP(final String tag, final String message) {
        if (TRACE_HTTP)
            Log.d(tag, message);
    }
    /**
     * A public flag that nothing in this class reads.
     */
    public static final boolean TRACE_HTTP_MOCK = true;

    /**
     * The word "stamp" in the template is replaced with the current date, and the result still
     * starts with LOG_FILE_PREFIX.
     */
    private static final String LOG_FILE_STAMP = "lci_log_stamp.txt";
    private static final String LOG_FILE_PREFIX = "lci_log_";

    /**
     * Returns quietly when external storage is unavailable. Failed deletions go through logDebug,
     * so they are silent while TRACE_DEBUG is false.
     */
    private static void deleteExistingLogFiles(final Context context) {
        File dir = context.getExternalFilesDir(null);
        if ((dir == null) || !dir.exists()) {
            return;
        }
        File[] logFiles = dir.listFiles((d, name) -> name.startsWith(LOG_FILE_PREFIX));
        if (logFiles != null) {
            for (File file : logFiles) {
                if (!file.delete()) {
                    logDebug(TAG, "Failed to delete log file: " + file.getName());
                }
            }
        }
    }

    public static void logcatSaveOnDebug(final Context context) {
        if (TRACE_DEBUG)
            collectAndSaveLogcat(context);
    }

    private static void collectAndSaveLogcat(final Context context) {
        Process process = null;
        try {
            // For example, "lci_log_stamp.txt" becomes "lci_log_" plus the date in
            // LibJava.DATE_FORMAT_2_IN_FILE plus ".txt".
            String log_stamped = AppUtils.stamper(LOG_FILE_STAMP, "stamp",
                    LibJava.getDateAsString(Calendar.getInstance().getTimeInMillis(), LibJava.DATE_FORMAT_2_IN_FILE));

            /* Run the `logcat -d -v time -s <tag>` command to collect log entries with a specific TAG.
                   The `-d` flag allows the command to run in non-blocking mode, meaning it will read the logs and
                   exit immediately, rather than waiting indefinitely for new logs.
                   The `-v` (verbosity) option allows to specify the verbosity of the output, including timestamps.
                   The `-s` flag reduces output to specified tag only.                  */
            process = new ProcessBuilder("logcat", "-d", "-v", "time", "-s", TAG + ":V").start();

            // The writer opens in append mode, so a second dump with the same stamp adds to the
            // file instead of replacing it. Both streams are closed before waitFor is called.
            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
                 BufferedWriter writer = new BufferedWriter(new FileWriter(new File(context.getExternalFilesDir(null),
                         log_stamped), true))) {
            String line;
            while ((line = reader.readLine()) != null) {
                writer.write(line);
                writer.newLine();
            }
            }

            /* Wait for the process to finish before ending the task */
            process.waitFor();
        } catch (Exception error) {
            // Uses Log.e directly, so failures are reported even while TRACE_DEBUG is false.
            Log.e(TAG, "Unexpected error: " + error);
        } finally {
            // Destroying the process in finally ends logcat even when reading or writing threw.
            if (process != null) {
                process.destroy();
            }
        }
    }

}
