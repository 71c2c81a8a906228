// Stand-in for the vehicle camera reached over Wi-Fi Direct, a device that cannot be had here.
// A camera is a folder, files/wifiP2pCameras/<wifi name>: the files in it are those the camera
// has sent. Connecting to a name whose folder exists reports STATE_CONNECTED at once; an unknown
// name reports no state. Listening hands the folder to onFilesDirReady.
package unnamed;

import android.content.Context;

import java.io.File;

public class WifiP2pController {
    public static final String FOLDER = "wifiP2pCameras";
    public static final String TAG = "WifiP2pController";
    public static final int STATE_CONNECTED = 1;
    private static final WifiP2pController instance = new WifiP2pController();

    public File cameraDir;
    public ConnectListener connectListener;

    public static WifiP2pController getInstance() {
        return instance;
    }

    /**
     * Returns whether the request was taken: a name and a port are needed.
     */
    public boolean connect(Context context, String wifiName, int port, ConnectListener listener,
                           LogListener log) {
        disconnect();
        if (wifiName == null || wifiName.isEmpty() || port < 0) {
            log.e(TAG, "bad connect request " + wifiName + ":" + port);
            return false;
        }
        log.i(TAG, "connect " + wifiName + ":" + port);
        File dir = new File(new File(context.getFilesDir(), FOLDER), wifiName);
        if (!dir.isDirectory()) {
            log.e(TAG, "no camera answers as " + wifiName);
            return true;
        }
        cameraDir = dir;
        connectListener = listener;
        listener.onConnectState(STATE_CONNECTED, "connected");
        return true;
    }

    public void startListening() {
        if (connectListener != null) {
            connectListener.onFilesDirReady(cameraDir.getAbsolutePath());
        }
    }

    /**
     * The files are handed over at once when listening starts, so nothing is left to stop.
     */
    public void stopListening() {
    }

    public void disconnect() {
        cameraDir = null;
        connectListener = null;
    }

    public interface ConnectListener {
        void onConnectState(int state, String message);

        void onFilesDirReady(String filePath);
    }

    public interface LogListener {
        void e(String tag, String message);

        void i(String tag, String message);
    }
}
