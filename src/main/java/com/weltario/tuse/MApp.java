/*
 * Application that keeps a static instance, the WeChat API registered with WX_APP_ID, and the
 * member info last loaded from the backend. isCanAd combines an ad-switch resource with that info.
 */
package com.weltario.tuse;

import android.app.Application;
import android.text.TextUtils;

import cn.frank.lib.utils.ToastUtil;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.weltario.tuse.common.UserDataCacheManager;
import com.weltario.tuse.entity.UserMemberInfo;
import com.weltario.tuse.net.EnpcryptionRetrofitWrapper;

import io.reactivex.Observable;

public class MApp extends Application {

    public static final String WX_APP_ID = "YOUR_WECHAT_APP_ID";

    private static MApp instance;

    private IWXAPI wxapi;
    private UserMemberInfo userMemberInfo;

    public static MApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must be set before the calls below, since UserDataCacheManager reads preferences through
        // getInstance.
        instance = this;
        ToastUtil.init(this);
        wxapi = WXAPIFactory.createWXAPI(this, WX_APP_ID, true);
        wxapi.registerApp(WX_APP_ID);
        //已登录时获取会员信息
        if (UserDataCacheManager.getInstance().isLogin()) {
            // Subscribed only for the side effect of storing the info; errors are just printed.
            loadUserMemberInfo().subscribe(info -> {
            }, Throwable::printStackTrace);
        }
    }

    /** 从后台获取当前用户的会员信息并保存 */
    public Observable<UserMemberInfo> loadUserMemberInfo() {
        return EnpcryptionRetrofitWrapper.getInstance().getUserMemberInfo()
                .doOnNext(info -> userMemberInfo = info);
    }

    /**
     * 是否展示广告
     *
     * @param isMemberFree 会员是否免广告
     */
    public boolean isCanAd(boolean isMemberFree) {
        if (!getResources().getBoolean(R.bool.ad_switch)) {
            return false;
        }
        // With the switch on, isMemberFree false shows ads. When it is true, ads are hidden only
        // when the loaded info has a non-empty memberTag, so info that is not loaded yet still
        // shows ads.
        return !isMemberFree || userMemberInfo == null || TextUtils.isEmpty(userMemberInfo.memberTag);
    }

    public IWXAPI getWxapi() {
        return wxapi;
    }

    public UserMemberInfo getUserMemberInfo() {
        return userMemberInfo;
    }
}
