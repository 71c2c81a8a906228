/*
 * Adapts the WeChat OpenSDK IWXAPI to the WxApi interface. The constructor creates the API for the
 * given app id and registers that id. Every method then delegates to that one instance, and
 * isPaySupported derives its answer from the reported support level.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WxApiImpl implements WxApi {
    /**
     * Created and registered once in the constructor, then shared by every method.
     */
    public final IWXAPI wxApi;

    public WxApiImpl(Context context, String wxAppId) {
        this.wxApi = WXAPIFactory.createWXAPI(context, wxAppId);
        // Registration follows creation at once, so the instance is registered before any later
        // call such as sendReq uses it.
        this.wxApi.registerApp(wxAppId);
    }

    @Override
    public int getWXAppSupportAPI() {
        return this.wxApi.getWXAppSupportAPI();
    }

    @Override
    public void handleIntent(Intent intent, IWXAPIEventHandler handler) {
        this.wxApi.handleIntent(intent, handler);
    }

    @Override
    public boolean isWXAppInstalled() {
        return this.wxApi.isWXAppInstalled();
    }

    @Override
    public boolean isPaySupported() {
        // Pay is supported only when the reported support API level is at least the SDK's pay
        // minimum.
        return this.wxApi.getWXAppSupportAPI() >= Build.PAY_SUPPORTED_SDK_INT;
    }

    @Override
    public boolean sendReq(BaseReq baseReq) {
        // Passes on the SDK's boolean result unchanged.
        return this.wxApi.sendReq(baseReq);
    }
}
