/*
 * Robolectric tests of WXEntryActivity's WeChat callbacks: an answer must reach the script side
 * and close the screen, and a request must close it as well. The script side is observed through
 * the log: the test takes the last line logged under JsEventDispatcher and expects onWxResp, a
 * space, and then the answer as JSON.
 */
package com.valroren.driver.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.valroren.driver.product.wxapi.WXEntryActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    @Test
    public void answersReachTheScriptSideAndCloseTheScreen() throws Exception {
        BaseResp paid = new PayResp();
        paid.errCode = BaseResp.ErrCode.ERR_OK;
        paid.errStr = "ok";
        BaseResp cancelled = new SendAuth.Resp();
        cancelled.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        cancelled.errStr = "cancelled";

        // One successful pay answer and one cancelled auth answer, so type, errCode and errStr
        // each take two different values.
        for (BaseResp resp : new BaseResp[] {paid, cancelled}) {
            // A fresh activity is used for each answer, since onResp finishes the one it is given.
            WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
            activity.onResp(resp);
            assertTrue(activity.isFinishing());
            List<ShadowLog.LogItem> events = ShadowLog.getLogsForTag("JsEventDispatcher");
            String last = events.get(events.size() - 1).msg;
            assertTrue(last, last.startsWith("onWxResp "));
            // Strips the event name, parses the rest, and checks each field against the answer
            // that was sent.
            JSONObject answer = new JSONObject(last.substring("onWxResp ".length()));
            assertEquals(resp.getType(), answer.getInt("type"));
            assertEquals(resp.errCode, answer.getInt("errCode"));
            assertEquals(resp.errStr, answer.getString("errStr"));
        }
    }

    @Test
    public void requestFromWeChatClosesTheScreen() {
        WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        activity.onReq(new SendAuth.Req());
        assertTrue(activity.isFinishing());
    }
}
