/*
 * Supplies auth tokens whenever the SDK asks for one. It posts the device id, the app key and the
 * requesting user's uid, and on a valid reply passes accessToken and refreshToken to the SDK's
 * got-callback. Every other outcome calls OnFailure with code -5 and a message. Each result,
 * success or failure, is reported through ActionTracker, and the AppConfig passed in is read
 * afresh on every request.
 */
package unnamed;

import com.alibaba.android.ark.AIMAuthToken;
import com.alibaba.android.ark.AIMAuthTokenCallback;
import com.alibaba.android.ark.AIMAuthTokenGotCallback;
import com.alibaba.android.ark.AIMUserId;
import com.autonavi.amap.app.AMapAppGlobal;
import com.autonavi.business.ajx3.network.NetRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class ImTokenCallback extends AIMAuthTokenCallback {
    private AppConfig appConfig;

    public ImTokenCallback(AppConfig appConfig) {
        this.appConfig = appConfig;
    }

    @Override
    public final void OnCallback(final AIMUserId userId, final AIMAuthTokenGotCallback tokenGotCallback) {
        String uid = userId.uid;
        NetRequest.NativeNetRequestCallback requestCallback = new NetRequest.NativeNetRequestCallback() {
            @Override
            public final void callback(int httpStatusCode, int extraCode, String body, String extraInfo) {
                // Only HTTP 200 is parsed; any other status fails with the raw body as the
                // message.
                if (httpStatusCode == 200) {
                    try {
                        JSONObject response = new JSONObject(body);
                        // Success needs a body field code equal to 1; a missing code counts as 0
                        // and fails with the body's message, or with server error! when the body
                        // has none.
                        if (response.optInt("code", 0) == 1) {
                            Map<String, String> argsMap = new HashMap<>();
                            argsMap.put("action", "IMTokenCallback.success");
                            // the tokens in "data" are kept out of the tracked message
                            JSONObject trackedResponse = new JSONObject(body);
                            trackedResponse.remove("data");
                            argsMap.put("msg", trackedResponse.toString());
                            ActionTracker.track("native", "IM", argsMap);
                            // A missing data object or token key throws here, and the catch below
                            // turns that into a failure.
                            JSONObject data = response.optJSONObject("data");
                            String accessToken = data.getString("accessToken");
                            String refreshToken = data.getString("refreshToken");
                            tokenGotCallback.OnSuccess(new AIMAuthToken(accessToken, refreshToken));
                            return;
                        }
                        Map<String, String> argsMap = new HashMap<>();
                        argsMap.put("action", "IMTokenCallback.failed");
                        argsMap.put("msg", response.toString());
                        ActionTracker.track("native", "IM", argsMap);
                        fail(response.optString("message", "server error!"));
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                        Map<String, String> argsMap = new HashMap<>();
                        argsMap.put("action", "IMTokenCallback.failed");
                        argsMap.put("msg", e.getMessage());
                        ActionTracker.track("native", "IM", argsMap);
                        fail(e.getLocalizedMessage());
                        return;
                    }
                }
                Map<String, String> argsMap = new HashMap<>();
                argsMap.put("action", "IMTokenCallback.failed");
                argsMap.put("msg", "httpStatusCode:" + httpStatusCode);
                ActionTracker.track("native", "IM", argsMap);
                fail(body);
            }

            private void fail(String message) {
                tokenGotCallback.OnFailure(-5, "fetch token http error:" + message);
            }
        };
        HashMap<String, Object> params = new HashMap<>();
        params.put("deviceId", this.appConfig.deviceId);
        params.put("appKey", this.appConfig.appKey);
        params.put("appUid", uid);
        // Key list passed along with params: appUid and appKey are set above, while the other
        // three names are not set in this method.
        ArrayList<String> signKeys = new ArrayList<>();
        signKeys.add("_yy_eid");
        signKeys.add("_yy_ts");
        signKeys.add("channel");
        signKeys.add("appUid");
        signKeys.add("appKey");
        new NetRequest(AMapAppGlobal.getApplication())
                .nativeHttpPost("https://api.ridehail.example/api/v1/driver/im/login/dingtalk", params, signKeys, true, requestCallback);
    }
}
