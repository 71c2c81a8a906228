/*
 * Drives WifiP2pVideoAction against a camera simulated as a folder under files/wifiP2pCameras. The
 * bridges write to Logcat, so each test reads the action's callback replies and script events back
 * from ShadowLog. A connect request, actionType 1, must answer callback 7 at once and report the
 * connect state. It then moves the camera's files to external storage and lists them from a worker
 * thread. actionType 2 disconnects. Other tests cover the connect timeout, pruning of old stored
 * files, a saved switch for camera logging, and refused requests.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.bailongma.activity.NewMapActivity;
import com.bailongma.global.AMapAppGlobal;
import com.bailongma.jsaction.JavaScriptMethods;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WifiP2pVideoActionTest {
    private Application app;
    private ActivityController<NewMapActivity> screen;
    private WifiP2pVideoAction action;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The controller is one shared instance, so a listener left by an earlier test is cleared
        // first.
        WifiP2pController.getInstance().disconnect();
        // The action needs this activity; refusedRequestsDoNothing shows nothing happens once it
        // is destroyed.
        screen = Robolectric.buildActivity(NewMapActivity.class).setup();
        action = new WifiP2pVideoAction();
        action.setJsMethods(new JavaScriptMethods(new JsActionContext()));
    }

    private File camera(String name, String... files) throws IOException {
        File dir = new File(app.getFilesDir(), WifiP2pController.FOLDER + "/" + name);
        dir.mkdirs();
        for (String file : files) {
            // Every camera file holds the bytes 1, 2, 3.
            write(new File(dir, file), new byte[] {1, 2, 3});
        }
        return dir;
    }

    private static void write(File file, byte[] content) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content);
        }
    }

    private File storage() {
        // Received files are expected directly in this folder under the app's external files
        // directory.
        return new File(app.getExternalFilesDir(null), "sophonWifiP2p");
    }

    private void request(String params) throws Exception {
        JsActionRequest request = new JsActionRequest();
        request.action = "vehicleHardwareVideo";
        request.callbackId = "7";
        action.doAction(new JSONObject(params), request);
    }

    private static List<JSONObject> replies() throws Exception {
        List<JSONObject> replies = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(JavaScriptMethods.TAG)) {
            // Each JavaScriptMethods line is callJs, the id, then JSON; a reply to any id other
            // than 7 fails here.
            assertTrue(item.msg, item.msg.startsWith("callJs 7 "));
            replies.add(new JSONObject(item.msg.substring("callJs 7 ".length())));
        }
        return replies;
    }

    /** The results of the script-side events named event, in order. */
    private static List<JSONObject> events(String event) throws Exception {
        List<JSONObject> results = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(JsEventDispatcher.TAG)) {
            // Every event line is expected under the one name onVehicleHardwareVideoListener; the
            // JSON's event field says which kind it is.
            JSONObject data = new JSONObject(item.msg.substring("onVehicleHardwareVideoListener ".length()));
            if (data.getString("event").equals(event)) {
                results.add(data.getJSONObject("result"));
            }
        }
        return results;
    }

    /** Waits for the file list, made on a worker thread. */
    private static JSONObject awaitFiles() throws Exception {
        // Up to 200 polls of 25 ms, five seconds in all; if no onFiles came, get(0) fails the
        // test.
        for (int i = 0; i < 200 && events("onFiles").isEmpty(); i++) {
            Thread.sleep(25);
        }
        return events("onFiles").get(0);
    }

    private static void idleFor(int seconds) {
        // Advancing the main looper's clock runs delayed work such as the connect timeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void connectSendsTheCamerasFiles() throws Exception {
        File camera = camera("cam1", "20240101120000-lock.jpg", "20240101130000.txt", "README");
        request("{\"actionType\":1,\"wifi_name\":\"cam1\",\"port\":8080}");

        // The reply is already logged when the request returns, before any file is listed.
        JSONObject reply = replies().get(0);
        assertEquals("vehicleHardwareVideo", reply.getString("_action"));
        assertTrue(reply.getBoolean("result"));
        assertEquals(WifiP2pController.STATE_CONNECTED, events("onConnect").get(0).getInt("state"));

        JSONObject result = awaitFiles();
        assertEquals(1, result.getInt("resultType"));
        JSONArray files = result.getJSONArray("files");
        // README is left out of the list: only the jpg and the txt come back.
        assertEquals(2, files.length());
        for (int i = 0; i < files.length(); i++) {
            JSONObject file = files.getJSONObject(i);
            assertTrue(new File(file.getString("filePath")).isFile());
            assertEquals(storage(), new File(file.getString("filePath")).getParentFile());
            if (file.has("fileType")) {
                // The time is the name before -lock or the extension, and the -lock ending sets
                // isLock.
                assertEquals("20240101120000", file.getString("time"));
                assertTrue(file.getBoolean("isLock"));
                assertEquals(1, file.getInt("fileType"));
                // Only the jpg carries fileType and its bytes in Base64: 1, 2, 3 encodes as AQID.
                assertEquals("AQID", file.getString("content"));
            } else {
                assertEquals("20240101130000", file.getString("time"));
                assertFalse(file.getBoolean("isLock"));
                assertFalse(file.has("content"));
            }
        }
        // Every file leaves the camera folder, README included.
        assertEquals(0, camera.list().length);

        idleFor(31);
        // 31 seconds on there is still one onConnect, so a connect that succeeded sets off no
        // timeout event.
        assertEquals(1, events("onConnect").size());
    }

    @Test
    public void fileListRules() throws Exception {
        camera("cam2", "123-lock.mp4");
        request("{\"actionType\":1,\"wifi_name\":\"cam2\",\"port\":8080}");
        JSONObject result = awaitFiles();
        // A lone mp4 gives resultType 2 where the jpg and txt gave 1; the video gets fileType 2
        // and no content.
        assertEquals(2, result.getInt("resultType"));
        JSONObject video = result.getJSONArray("files").getJSONObject(0);
        assertEquals("123", video.getString("time"));
        assertTrue(video.getBoolean("isLock"));
        assertEquals(2, video.getInt("fileType"));
        assertFalse(video.has("content"));

        // Cleared so awaitFiles sees only the onFiles of the listing below.
        ShadowLog.clear();
        action.runFilesListAsync(new File(app.getFilesDir(), "missing").getPath());
        result = awaitFiles();
        assertEquals(0, result.getJSONArray("files").length());
        // A folder that does not exist gives an empty list and no resultType.
        assertFalse(result.has("resultType"));
    }

    @Test
    public void cameraThatNeverAnswersTimesOut() throws Exception {
        request("{\"actionType\":1,\"wifi_name\":\"nobody\",\"port\":8080}");
        // With no folder for nobody the request is still answered true; only the timeout reports
        // failure.
        assertTrue(replies().get(0).getBoolean("result"));
        idleFor(29);
        assertTrue(events("onConnect").isEmpty());
        // Nothing by 29 seconds, and the timeout by 31: state 100 with the message connect
        // timeout.
        idleFor(2);
        JSONObject state = events("onConnect").get(0);
        assertEquals(100, state.getInt("state"));
        assertEquals("connect timeout", state.getString("message"));
    }

    @Test
    public void stopDisconnects() throws Exception {
        camera("cam3");
        request("{\"actionType\":1,\"wifi_name\":\"cam3\",\"port\":8080}");
        request("{\"actionType\":2}");
        // Reply 1 answers the stop request, and the controller's listener is gone afterwards.
        assertTrue(replies().get(1).getBoolean("result"));
        assertNull(WifiP2pController.getInstance().connectListener);
    }

    @Test
    public void makingTheActionPrunesOldFiles() throws Exception {
        File dir = storage();
        File oldFolder = new File(dir, "old");
        oldFolder.mkdirs();
        write(new File(oldFolder, "a.mp4"), new byte[1]);
        File oldFile = new File(dir, "old.jpg");
        File newFile = new File(dir, "new.jpg");
        write(oldFile, new byte[1]);
        write(newFile, new byte[1]);
        // 31 days back; the folder with a file inside goes too, so pruning is not limited to
        // single files.
        long old = System.currentTimeMillis() - Duration.ofDays(31).toMillis();
        oldFolder.setLastModified(old);
        oldFile.setLastModified(old);

        // Only making the action prunes; no request is sent.
        new WifiP2pVideoAction();
        assertFalse(oldFile.exists());
        assertFalse(oldFolder.exists());
        assertTrue(newFile.exists());
    }

    @Test
    public void cameraLogReachesEventLoggerOnlyWhenSwitchedOn() throws Exception {
        // A missing vehicleHardwareSdkLogEnable key means on; 0, an empty string or text that is
        // not JSON means off.
        String[][] cases = {
                {"{}", "on"},
                {"{\"vehicleHardwareSdkLogEnable\":0}", "off"},
                {"", "off"},
                {"not json", "off"},
        };
        for (String[] c : cases) {
            app.getSharedPreferences(SettingsStore.PREFS_NAME, Context.MODE_PRIVATE).edit()
                    .putString("ajx_cloud_nativeDepend", c[0]).commit();
            ShadowLog.clear();
            request("{\"actionType\":1,\"wifi_name\":\"nobody\",\"port\":8080}");
            int cameraLines = 0;
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(LogcatEventLogger.TAG)) {
                // Lines naming the controller's tag are what the controller wrote through the
                // LogListener it was given, forwarded to the event logger.
                if (item.msg.contains("\"tag\":\"" + WifiP2pController.TAG + "\"")) {
                    cameraLines++;
                }
            }
            assertEquals(c[0], c[1].equals("on"), cameraLines > 0);
        }
    }

    @Test
    public void refusedRequestsDoNothing() throws Exception {
        camera("cam4", "1.jpg");
        String connect = "{\"actionType\":1,\"wifi_name\":\"cam4\",\"port\":8080}";

        // Four refused cases in turn: no bridge, a closed page, an unknown actionType 3, and no
        // activity.
        action.setJsMethods(null);
        request(connect);
        JsActionContext closed = new JsActionContext();
        closed.valid = false;
        action.setJsMethods(new JavaScriptMethods(closed));
        request(connect);
        action.setJsMethods(new JavaScriptMethods(new JsActionContext()));
        request("{\"actionType\":3,\"wifi_name\":\"cam4\",\"port\":8080}");
        screen.destroy();
        assertNull(AMapAppGlobal.getNewMapActivity());
        request(connect);

        assertTrue(replies().isEmpty());
        assertTrue(ShadowLog.getLogsForTag(JsEventDispatcher.TAG).isEmpty());
        // No case reached the controller, so no listener was set.
        assertNull(WifiP2pController.getInstance().connectListener);
    }
}
