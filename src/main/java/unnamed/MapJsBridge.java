/*
 * Declares, without implementing, the operations a map page bridge offers, taking LatLng
 * coordinates, JSONObject options and JsFunctionCallback handlers. The methods fall into scalar
 * setters, register methods that each take one callback, and lifecycle calls such as release,
 * reset and finishPage. The interface itself fixes no call order and holds no state.
 */
package unnamed;

import com.amap.api.maps.model.LatLng;
import com.autonavi.minimap.ajx3.core.JsFunctionCallback;
import com.bailongma.global.Callback;

import java.util.List;

import org.json.JSONObject;

public interface MapJsBridge {
    void clearAll();

    void clearCache();

    /**
     * Takes the route as an ordered list of LatLng points along with JSONObject options, a boolean
     * and a tag string.
     */
    void drawRoute(List<LatLng> points, JSONObject options, boolean flag, String tag);

    void finishPage();

    String getSessionId();

    void invokeJs(String name, JsFunctionCallback callback);

    void invokeWithCode(int code, JsFunctionCallback callback);

    boolean isVisible();

    void loadDefault();

    void moveToLocation(LatLng location);

    void onComplete();

    void putNumber(String key, double value);

    void putValue(String key, String value);

    void refresh();

    /**
     * Each kind of callback has its own register method, so handlers are told apart by which
     * method stores them, not by a key.
     */
    void registerBackCallback(JsFunctionCallback callback);

    void registerCloseCallback(JsFunctionCallback callback);

    void registerErrorCallback(JsFunctionCallback callback);

    void registerLoadCallback(JsFunctionCallback callback);

    void registerMapCallback(JsFunctionCallback callback);

    void registerPageCallback(JsFunctionCallback callback);

    void registerResultCallback(JsFunctionCallback callback);

    void registerScrollCallback(JsFunctionCallback callback);

    void release();

    void reset();

    /**
     * Takes both a JsFunctionCallback and a Callback plus an extra string.
     */
    void requestData(String action, JsFunctionCallback jsCallback, Callback callback, String extra);

    /**
     * All four edges are ints, so the left, top, right, bottom order matters.
     */
    void setBounds(int left, int top, int right, int bottom);

    void setDelay(long delay);

    void setEnabled(boolean enabled);

    void setFlag(boolean flag);

    void setIndex(int index);

    void setLevel(int level);

    void setMode(int mode);

    void setName(String name);

    void setStatusCode(int code);

    void setTag(String tag);

    void setTitle(String title);

    void setUrl(String url);

    void setVisible(boolean visible);

    void showToast(String message);

    void switchParallelRoad(int type);
}
