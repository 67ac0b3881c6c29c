/*
 * Follows the same flow as WXEntryActivity: onCreate creates the API object and passes the
 * launching intent to handleIntent, which calls back onReq or onResp. Responses are posted on
 * RxBus under "WX_PAY_CALLBACK", a tag separate from "WX_CALLBACK", so subscribers can tell this
 * activity's results from those of WXEntryActivity. Each callback then finishes the activity.
 */
package com.weltario.tuse.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.hwangjr.rxbus.RxBus;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信需求
 */

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI mApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The third argument turns on the SDK's signature check.
        mApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        //handleIntent 方法处理该类传回来的Intent，并回调onReq 和onResp 方法
        mApi.handleIntent(getIntent(), this);

    }

    /**
     * 微信发送的请求将回调到onReq方法
     *
     * @param baseReq
     */
    @Override
    public void onReq(BaseReq baseReq) {
        Log.i("baseReq", baseReq.transaction);
        finish();
    }

    /**
     * 请求响应都会回调到onResp方法
     *
     * @param baseResp
     */
    @Override
    public void onResp(BaseResp baseResp) {
        Log.i("baseResp", baseResp.errCode + "");
        if (baseResp != null) {
            switch (baseResp.errCode) {
                case BaseResp.ErrCode.ERR_OK:    //用户同意
                case BaseResp.ErrCode.ERR_USER_CANCEL: //用户取消
                case BaseResp.ErrCode.ERR_AUTH_DENIED: //用户拒绝授权
            }
            // Sent for every errCode, so a subscriber reads errCode to decide whether the result
            // was a success, a cancel or a denial.
            RxBus.get().post("WX_PAY_CALLBACK", baseResp);
        }
        finish();
    }
}
