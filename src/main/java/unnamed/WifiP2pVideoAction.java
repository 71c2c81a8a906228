/*
 * Connects script calls to a Wi-Fi peer-to-peer video link: actionType 1 starts a connection and
 * listening, and actionType 2 stops both. Connection states and file listings come back through
 * the controller's listeners and are pushed to scripts as onConnect and onFiles events on one
 * channel. SDK log lines are forwarded to an event logger when a remote setting allows it. A
 * 30-second timer on the main thread reports a timeout unless a connection state arrives first.
 * Files in the storage folder older than 30 days are deleted when the action is constructed.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.bailongma.activity.NewMapActivity;
import com.bailongma.global.AMapAppGlobal;
import com.bailongma.jsaction.JavaScriptMethods;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WifiP2pVideoAction extends JsAction {
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public WifiP2pVideoAction() {
        // Runs the 30-day cleanup on the constructing thread each time an instance is created.
        clearOldFiles();
    }

    private void onConnectTimeout() {
        // State 100 is what scripts receive when no connection state arrives within 30 seconds.
        reportConnectState(100, "connect timeout");
    }

    public static boolean isVehicleSdkLogEnabled() {
        // Starts at 0, so a setting that fails to parse turns logging off; a parsed object without
        // the key counts as enabled through the default of 1.
        int vehicleSdkLog = 0;
        try {
            SettingsStore prefs = ServiceProvider.get(SettingsStore.class);
            JSONObject obj = new JSONObject(prefs.getString("ajx_cloud_nativeDepend", ""));
            vehicleSdkLog = obj.optInt("vehicleHardwareSdkLogEnable", 1);
        } catch (Exception e) {
            ErrorReporter.report(e);
        }
        return 1 == vehicleSdkLog;
    }

    public final String getWifiP2pDir() {
        // Used both as the base path passed to listFilesIn and as the folder pruned by
        // clearOldFiles.
        return AMapAppGlobal.getApplication().getExternalFilesDir(null) + File.separator + "sophonWifiP2p";
    }

    public final void reportConnectState(int state, String message) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("event", "onConnect");
            JSONObject result = new JSONObject();
            result.put("state", state);
            result.put("message", message);
            jsonObject.put("result", result);
            // Event shape: {event: onConnect, result: {state, message}} on the
            // onVehicleHardwareVideoListener channel.
            JsEventDispatcher.getInstance().dispatchEvent("onVehicleHardwareVideoListener", jsonObject);
        } catch (JSONException e) {
            ErrorReporter.report(e);
        }

    }

    @Override
    public void doAction(JSONObject paramsObj, JsActionRequest request) {
        final JavaScriptMethods jsm = getJsMethods();
        if (jsm == null) return;

        JsActionContext context = jsm.getJsActionContext();
        NewMapActivity activity = AMapAppGlobal.getNewMapActivity();
        // Returns without any callback when the script context is gone or invalid, or when no
        // activity is available.
        if (context == null || !context.isValid() || activity == null) {
            return;
        }
        String wifiName = paramsObj.optString("wifi_name", "");
        // Missing fields become -1, so an absent actionType matches neither branch and no callback
        // is sent.
        int port = paramsObj.optInt("port", -1);
        int actionType = paramsObj.optInt("actionType", -1);

        reportLog("doAction", paramsObj.toString(), "native");

        // actionType 1,连接，2,关闭
        if (actionType == 1) {
            // 30秒没连接成功主动反馈连接失败
            mainHandler.postDelayed(this::onConnectTimeout, 30 * 1000L);
            // result is what the script receives for this call; the later connection outcome
            // arrives through onConnectState.
            boolean result = WifiP2pController.getInstance().connect(AMapAppGlobal.getApplication(), wifiName, port, new WifiP2pController.ConnectListener() {
                @Override
                public void onConnectState(int state, String message) {
                    // Any state, success or failure, cancels the pending timeout; this also clears
                    // anything else posted to this handler.
                    mainHandler.removeCallbacksAndMessages(null);
                    dispatchConnectState(WifiP2pVideoAction.this, state, message);
                }

                @Override
                public void onFilesDirReady(String filePath) {
                    // The directory is listed on a background executor thread through
                    // runFilesListAsync.
                    queueFilesList(WifiP2pVideoAction.this, filePath);
                }
            }, new WifiP2pController.LogListener() {
                @Override
                public void e(String tag, String message) {
                    // The setting is read again from preferences for every log line, so a change
                    // takes effect without reconnecting.
                    if (isVehicleSdkLogEnabled()) {
                        logHawkeye(tag, message, "e");
                    }
                }

                @Override
                public void i(String tag, String message) {
                    if (isVehicleSdkLogEnabled()) {
                        logHawkeye(tag, message, "i");
                    }
                }
            });
            // 开始监听
            WifiP2pController.getInstance().startListening();
            // The script is answered after startListening has been called.
            callbackResult(result, jsm, request);
        } else if (actionType == 2) {
            WifiP2pController.getInstance().stopListening();
            WifiP2pController.getInstance().disconnect();
            // Stopping is always reported to the script as successful.
            callbackResult(true, jsm, request);
        }
    }

    public static void reportLog(String tag, String message, String level) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("tag", tag);
            jsonObject.put("msg", message);
            jsonObject.put("level", level);
        } catch (Exception e) {
            ErrorReporter.report(e);
        }
        EventLogger eventLogger = ServiceProvider.get(EventLogger.class);
        // Even when a put fails, the partly filled object is still passed on.
        eventLogger.setProperty("hawkeye_sdk", jsonObject.toString());
    }

    public static void logHawkeye(String tag, String message, String level) {
        reportLog(tag, message, level);
    }

    public static void dispatchConnectState(WifiP2pVideoAction videoAction, int state, String message) {
        videoAction.reportConnectState(state, message);
    }

    public static Handler getMainHandler(WifiP2pVideoAction videoAction) {
        return videoAction.mainHandler;
    }

    public static boolean isLogEnabled() {
        return WifiP2pVideoAction.isVehicleSdkLogEnabled();
    }

    public static void queueFilesList(WifiP2pVideoAction videoAction, String filePath) {
        videoAction.runFilesListAsync(filePath);
    }

    public final void runFilesListAsync(String dir) {
        ThreadExecutor.getInstance().execute(() -> sendFilesList(dir));
    }

    private void sendFilesList(String dir) {
        File fileDir = new File(dir);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("event", "onFiles");

            JSONObject resultObj = new JSONObject();
            // A missing directory gives an empty files list and no resultType key.
            if (!fileDir.exists()) {
                resultObj.put("files", new JSONArray());
            } else {
                String path = getWifiP2pDir();
                // The files are listed before cleanUp runs on the same source directory.
                List<String> files = FileUtils.listFilesIn(fileDir.getAbsolutePath(), path);
                FileUtils.cleanUp(fileDir.getAbsolutePath());

                JSONArray filesArray = new JSONArray();
                // resultType ends up as the type of the last image or video in the list, or -1 if
                // there is none; e.g. a jpg followed by an mp4 gives 2.
                int fileType = -1;

                for (String filePath : files) {
                    File file = new File(filePath);
                    JSONObject item = new JSONObject();

                    String name = file.getName();
                    int lastIndex = name.lastIndexOf(".");
                    // Names without a dot are skipped and never appear in the result.
                    if (lastIndex != -1) {
                        String ext = name.substring(lastIndex);
                        String baseName = name.substring(0, lastIndex);

                        // Any base name containing lock marks the file as locked, but only the
                        // exact text -lock is removed for time, so clip7-lock gives time clip7.
                        boolean isLock = baseName.contains("lock");
                        if (isLock) {
                            // 锁定文件
                            item.put("time", baseName.replace("-lock", ""));
                        } else {
                            item.put("time", baseName);
                        }
                        item.put("filePath", filePath);
                        item.put("isLock", isLock);

                        // Images carry their full bytes as unwrapped Base64 in content, and videos
                        // send only their path. Files with other extensions are still listed,
                        // without a fileType.
                        if (".jpg".equalsIgnoreCase(ext) || ".webp".equalsIgnoreCase(ext)) {
                            item.put("content", Base64.encodeToString(FileUtils.readBytes(file), Base64.NO_WRAP));
                            item.put("fileType", 1);
                            fileType = 1;
                        } else if (".mp4".equalsIgnoreCase(ext)) {
                            item.put("fileType", 2);
                            fileType = 2;
                        }
                        filesArray.put(item);
                    }
                }

                resultObj.put("resultType", fileType);
                resultObj.put("files", filesArray);
            }

            jsonObject.put("result", resultObj);
            // Any failure, including reading a file, drops the whole event and only reports the
            // error.
            JsEventDispatcher.getInstance().dispatchEvent("onVehicleHardwareVideoListener", jsonObject);
        } catch (Exception e) {
            ErrorReporter.report(e);
        }


    }

    /**
     * 删除保存在/Android/data下多于30天的数据
     */
    public void clearOldFiles() {
        String dirPath = getWifiP2pDir();
        File fileDir = new File(dirPath);
        // Only the folder's direct children are checked; a child older than the cutoff is passed
        // to FileCleaner.delete, whether it is a file or a folder.
        if (fileDir.exists() && !fileDir.isFile()) {
            File[] files = fileDir.listFiles();
            if (files == null || files.length <= 0) return;
            long now = System.currentTimeMillis();
            // The cutoff is 2,592,000,000 ms, 30 days, before now. The 30L keeps the product in
            // long, since the result is beyond the int range.
            long last = now - 30L * 24 * 60 * 60 * 1000;
            for (File file : files) {
                if (file.exists() && file.lastModified() < last) {
                    FileCleaner.delete(file);
                }
            }
        }
    }

    public final void callbackResult(boolean result, JavaScriptMethods jsm, JsActionRequest request) {
        try {
            JSONObject resultMsg = new JSONObject();
            // The reply echoes the request's action with the boolean result. If building it fails,
            // an empty string goes to the same callback, so the script still gets an answer.
            resultMsg.put("_action", request.action);
            resultMsg.put("result", result);
            jsm.callJs(request.callbackId, resultMsg.toString());
        } catch (JSONException e) {
            ErrorReporter.report(e);
            jsm.callJs(request.callbackId, "");
        }
    }

}
