/*
 * Reports a caught throwable by logging it at error level, with its stack trace, under TAG.
 */
package unnamed;

import android.util.Log;

public final class ErrorReporter {
    public static final String TAG = "ErrorReporter";

    public static void report(Throwable error) {
        Log.e(TAG, "caught", error);
    }
}
