/*
 * Checks whether WeChat is installed and supports pay, sends requests, and passes incoming intents
 * on together with an IWXAPIEventHandler.
 */
package unnamed;

import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * The WeChat calls the app makes.
 */
public interface WxApi {
    int getWXAppSupportAPI();

    void handleIntent(Intent intent, IWXAPIEventHandler handler);

    boolean isWXAppInstalled();

    boolean isPaySupported();

    boolean sendReq(BaseReq baseReq);
}
