/*
 * Static helpers that a WeChat entry activity calls from its lifecycle and from its
 * IWXAPIEventHandler callbacks. onCreate and onNewIntent both pass their intent to handleIntent,
 * which makes one WxApiImpl per activity, using the app id from resources, and has it deliver the
 * intent to the handler. onResp turns an answer into JSON, dispatches it as EVENT and closes the
 * screen, while onReq only closes it. The per-activity api lives in a static map until
 * finish(activity) drops its entry.
 */
package com.autonavi.minimap.wxpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.valroren.driver.product.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ErrorReporter;
import unnamed.JsEventDispatcher;
import unnamed.WxApiImpl;

/**
 * What WXEntryActivity does: hands WeChat's intents to the WeChat API and passes WeChat's answers
 * on to the script side as EVENT.
 */
public class WxPayEntryActivityUtil {
    /**
     * The tests find this name as the prefix of the dispatched line, so renaming it changes what
     * the script side must listen for.
     */
    public static final String EVENT = "onWxResp";
    private static final Map<Activity, WxApiImpl> apis = new HashMap<>();

    /**
     * Returning false tells Android not to show the panel for this feature.
     */
    public static boolean onCreatePanelMenu(int featureId, Menu menu) {
        return false;
    }

    public static void onCreate(Bundle savedInstanceState, Activity activity, IWXAPIEventHandler handler) {
        handleIntent(activity.getIntent(), activity, handler);
    }

    public static void onNewIntent(Intent intent, Activity activity, IWXAPIEventHandler handler) {
        // Without this, a later getIntent would still return the intent that first launched the
        // screen.
        activity.setIntent(intent);
        handleIntent(intent, activity, handler);
    }

    private static void handleIntent(Intent intent, Activity activity, IWXAPIEventHandler handler) {
        // The api made for the first intent is reused, so onNewIntent does not build a second one
        // for the same screen.
        WxApiImpl api = apis.get(activity);
        if (api == null) {
            api = new WxApiImpl(activity, activity.getString(R.string.wechat_app_id));
            apis.put(activity, api);
        }
        api.handleIntent(intent, handler);
    }

    public static void onReq(BaseReq req, Activity activity) {
        activity.finish();
    }

    /**
     * Sends {"type","errCode","errStr"} of the answer, then closes the screen.
     */
    public static void onResp(BaseResp resp, Activity activity) {
        // Only the put calls can throw here; in that case no event goes out, but the screen still
        // closes.
        try {
            JSONObject result = new JSONObject();
            result.put("type", resp.getType());
            result.put("errCode", resp.errCode);
            result.put("errStr", resp.errStr);
            JsEventDispatcher.getInstance().dispatchEvent(EVENT, result);
        } catch (JSONException e) {
            ErrorReporter.report(e);
        }
        activity.finish();
    }

    /**
     * This does not close the activity despite its name; it only drops the cached api, so the next
     * intent for the same instance makes a new one.
     */
    public static void finish(Activity activity) {
        apis.remove(activity);
    }
}
