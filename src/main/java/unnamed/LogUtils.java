/*
 * Static facade over the LogService from LogHub: it records named SDK logs, sends fully specified
 * log requests, uploads files, checks server replies and starts a background flush task. Every
 * call looks up the service again instead of caching it.
 */
package unnamed;

import androidx.annotation.Nullable;

import java.io.File;

import org.json.JSONObject;

public class LogUtils {

    public static void logSdkConfig(String appKey, String configName, long startTimestamp, LogCallback callback) {
        // Tags the record as "sdk_config_log"; logProject does the same with "sdk_project_log".
        getLogger().record(appKey, configName, "sdk_config_log", startTimestamp, callback);
    }

    public static void log(@Nullable String key, String name, String category, String content, int type, int level, boolean realtime, String extra, int extraStart, int extraEnd, int source, String tag, int priority, LogCallback callback) {
        // Each argument is copied into the LogRequest field of the same name and then sent with
        // the callback.
        LogRequest logRequest = new LogRequest();
        logRequest.key = key;
        logRequest.name = name;
        logRequest.category = category;
        logRequest.content = content;
        logRequest.type = type;
        logRequest.level = level;
        logRequest.realtime = realtime;
        logRequest.extra = extra;
        logRequest.extraStart = extraStart;
        logRequest.extraEnd = extraEnd;
        logRequest.source = source;
        logRequest.tag = tag;
        logRequest.priority = priority;
        getLogger().send(logRequest, callback);
    }

    public static boolean isSuccessResponse(int statusCode, String body) {
        boolean success = false;
        if (statusCode != 200) {
            return false;
        }
        try {
            // Success requires HTTP 200 and a JSON body whose "code" is 1; for example, 200 with
            // {"code":1} is true, while 200 with {"code":0}, a missing code (optInt gives 0) or a
            // body that is not JSON is false.
            if (new JSONObject(body).optInt("code") == 1) {
                success = true;
            }
            return success;
        } catch (Exception ignored) {
            return false;
        }
    }

    public static void logProject(String appKey, String projectName, long startTimestamp, LogCallback callback) {
        getLogger().record(appKey, projectName, "sdk_project_log", startTimestamp, callback);
    }

    public static void upload(String appKey, File file, FileUploadCallback callback) {
        getLogger().uploadFile(appKey, file, callback);
    }

    public static LogService getLogger() {
        return LogHub.getInstance().getLogService();
    }

    public static void logDefault(String appKey, String timestamp, LogCallback callback) {
        getLogger().report(appKey, timestamp, callback);
    }

    public static void logWithDefaults(@Nullable String key, String name, String category, String content, int type, int level, boolean realtime, int source, String tag, int priority, LogCallback callback) {
        // Passes no extra text, and -1 for both extraStart and extraEnd.
        log(key, name, category, content, type, level, realtime, null, -1, -1, source, tag, priority, callback);
    }

    public static void init() {
        // Runs LogFlushTask on the shared ThreadExecutor instead of the calling thread.
        ThreadExecutor.getInstance().execute(new LogFlushTask());
    }
}
