/*
 * Supplies a timestamp and the time elapsed since one, picking the clock source by API level so
 * that readings and the scale factor always match.
 */
package unnamed;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.SystemClock;

public final class ElapsedClock {
   // Scales nanoseconds to milliseconds on API 17+, where the clock reports nanoseconds.
   public static final double unitScale;

   static {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
         unitScale = 1.0D / Math.pow(10.0D, 6.0D);
      } else {
         unitScale = 1.0D;
      }
   }

   /**
    * Returns milliseconds at every API level; for example, a difference of 2,500,000 ns times 1e-6
    * gives 2.5. startTime must come from currentTime so that its units match.
    */
   public static double secondsSince(long startTime) {
      return (currentTime() - startTime) * unitScale;
   }

   @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
   public static long currentTime() {
      return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? SystemClock.elapsedRealtimeNanos() : SystemClock.uptimeMillis();
   }
}
