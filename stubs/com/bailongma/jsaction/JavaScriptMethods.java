// Stand-in for the script engine's bridge, which cannot be had here: what an action sends back to
// the script side is written to Logcat.
package com.bailongma.jsaction;

import android.util.Log;

import unnamed.JsActionContext;

public class JavaScriptMethods {
    public static final String TAG = "JavaScriptMethods";
    public final JsActionContext context;

    public JavaScriptMethods(JsActionContext context) {
        this.context = context;
    }

    public JsActionContext getJsActionContext() {
        return context;
    }

    public void callJs(String callbackId, String message) {
        Log.i(TAG, "callJs " + callbackId + " " + message);
    }
}
