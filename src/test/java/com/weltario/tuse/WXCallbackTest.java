/*
 * Checks that WXEntryActivity and WXPayEntryActivity, started the way the WeChat SDK starts them,
 * post responses on RxBus under WX_CALLBACK or WX_PAY_CALLBACK and finish. fromWeChat builds the
 * launch with MMessageActV2.send and creates the activity from the intent that was started. posts
 * registers a Listener around that launch and returns what the Listener heard.
 */
package com.weltario.tuse;

import static com.weltario.tuse.TestSupport.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.os.Bundle;

import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.weltario.tuse.wxapi.WXEntryActivity;
import com.weltario.tuse.wxapi.WXPayEntryActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The WeChat callback activities. */
@RunWith(RobolectricTestRunner.class)
public class WXCallbackTest {

    /**
     * Records each post as its tag followed by the errCode, for example "WX_CALLBACK -2".
     * MAIN_THREAD delivery means posts arrive only once the main looper is idled.
     */
    public static class Listener {
        final List<String> posts = new ArrayList<>();

        @Subscribe(tags = {@Tag("WX_CALLBACK")}, thread = EventThread.MAIN_THREAD)
        public void onWx(BaseResp resp) {
            posts.add("WX_CALLBACK " + resp.errCode);
        }

        @Subscribe(tags = {@Tag("WX_PAY_CALLBACK")}, thread = EventThread.MAIN_THREAD)
        public void onPay(BaseResp resp) {
            posts.add("WX_PAY_CALLBACK " + resp.errCode);
        }
    }

    private static Activity fromWeChat(Class<? extends Activity> entry, Bundle message) {
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app().getPackageName();
        args.targetClassName = entry.getName();
        message.putString("wx_token_key", "com.tencent.mm.openapi.token");
        args.bundle = message;
        MMessageActV2.send(app(), args);
        // Under Robolectric, send only records the started intent, so the activity is built from
        // that intent and just created. The idle then lets any RxBus post arrive.
        Activity activity = Robolectric.buildActivity(entry, nextStarted()).create().get();
        idle();
        return activity;
    }

    private static List<String> posts(Class<? extends Activity> entry, BaseResp resp) {
        Listener listener = new Listener();
        RxBus.get().register(listener);
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        // The activity must already be finishing after create. Unregistering afterwards keeps this
        // listener from hearing later calls.
        assertTrue(fromWeChat(entry, bundle).isFinishing());
        RxBus.get().unregister(listener);
        return listener.posts;
    }

    @Test
    public void entryPostsResponsesAndFinishesOnRequests() {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        assertEquals(List.of("WX_CALLBACK -2"), posts(WXEntryActivity.class, resp));

        // A request coming from WeChat, rather than a response, only has to finish the activity.
        // No listener is registered, so posts are not checked here.
        ShowMessageFromWX.Req req = new ShowMessageFromWX.Req();
        req.transaction = "show";
        req.message = new WXMediaMessage();
        Bundle bundle = new Bundle();
        req.toBundle(bundle);
        assertTrue(fromWeChat(WXEntryActivity.class, bundle).isFinishing());
    }

    @Test
    public void payEntryPostsPayResponses() {
        PayResp resp = new PayResp();
        // ERR_COMM is -1, so the one expected post reads "WX_PAY_CALLBACK -1".
        resp.errCode = BaseResp.ErrCode.ERR_COMM;
        assertEquals(List.of("WX_PAY_CALLBACK -1"), posts(WXPayEntryActivity.class, resp));
    }
}
