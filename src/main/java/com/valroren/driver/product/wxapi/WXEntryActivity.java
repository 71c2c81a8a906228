/*
 * Receives WeChat OpenSDK callbacks and hands every one of them, lifecycle steps, the menu-panel
 * query, incoming requests and responses, to WxPayEntryActivityUtil. For onCreate and onNewIntent
 * it passes itself twice, as the activity and as the IWXAPIEventHandler. It keeps no state of its
 * own, so all behaviour lives in the helper.
 */
package com.valroren.driver.product.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

import com.autonavi.minimap.wxpay.WxPayEntryActivityUtil;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler{

	public boolean onCreatePanelMenu(int featureId, Menu menu) {
		return WxPayEntryActivityUtil.onCreatePanelMenu(featureId, menu);
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        WxPayEntryActivityUtil.onCreate(savedInstanceState, this, this);
    }
	
	@Override  
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		WxPayEntryActivityUtil.onNewIntent(intent, this, this);
	}

	// 微信发送的请求将回调到onReq方法
	@Override
	public void onReq(BaseReq req) {
		WxPayEntryActivityUtil.onReq(req, this);
	}

	// 第三方app发送到微信的请求处理后的响应结果，将回调到onResp方法
	@Override
	public void onResp(BaseResp resp) {
		WxPayEntryActivityUtil.onResp(resp, this);
	}

	/**
	 * The helper is called before super.finish, so it acts while the activity has not yet begun
	 * finishing; keep that order.
	 */
	@Override
	public void finish() {
		WxPayEntryActivityUtil.finish(this);
		super.finish();
	}
}
