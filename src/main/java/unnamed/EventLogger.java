/*
 * Declares a logging contract: tagged messages, JSON or map payloads, logging that reports through
 * a LogCallback, and level, tag and property settings; three methods are deprecated.
 */
package unnamed;

import androidx.annotation.Nullable;

import java.util.Map;

import org.json.JSONObject;

public interface EventLogger {
   @Deprecated
   void debug(String tag, String subTag, String message);

   @Deprecated
   void fatal(String tag, String subTag, String message);

   void logTriple(String first, String second, String third);

   void logJson(String key, JSONObject data);

   void logMap(String key, Map<String, String> data);

   /**
    * Only the third argument is marked nullable; pass non-null values for the rest.
    */
   void logWithTags(String first, String second, @Nullable String third, String fourth);

   void logWithCallback(String first, String second, String third, String fourth, String fifth, JSONObject data, LogCallback callback);

   void logEvent(String first, String second, JSONObject data, LogCallback callback);

   void setLogLevel(int level);

   /**
    * The annotation allows a null tag.
    */
   void setTag(@Nullable String tag);

   void setProperty(String key, String value);

   void logAsync(String key, JSONObject data, LogCallback callback);

   @Deprecated
   void logLegacy(int first, int second, String third, String fourth, String fifth, int sixth);
}
