/*
 * Starts and stops HandlerThreads by name.
 */
package unnamed;

import android.os.HandlerThread;

public final class HandlerThreadHelper {
    /**
     * Returns the thread started, so its looper is ready.
     */
    public static HandlerThread create(String name) {
        HandlerThread thread = new HandlerThread(name);
        thread.start();
        return thread;
    }

    /**
     * Accepts null; quit discards messages still pending, whereas quitSafely would let them run
     * first.
     */
    public static void quit(HandlerThread thread) {
        if (thread != null) {
            thread.quit();
        }
    }
}
