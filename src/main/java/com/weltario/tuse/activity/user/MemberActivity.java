/*
 * Shows the member tag held by MApp and runs a WeChat payment. The backend creates the order as a
 * PayReq, its appId is set to WX_APP_ID, and WeChat is launched with sendReq. The outcome comes
 * back as a BaseResp on the RxBus tag WX_PAY_CALLBACK, so the activity registers in onCreate and
 * unregisters in onDestroy. After a successful payment, member info is reloaded through MApp,
 * which stores it before showMember reads it.
 */
package com.weltario.tuse.activity.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.frank.lib.utils.ToastUtil;

import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.weltario.tuse.MApp;
import com.weltario.tuse.R;
import com.weltario.tuse.entity.UserMemberInfo;
import com.weltario.tuse.net.ESRetrofitUtil;
import com.weltario.tuse.net.EnpcryptionRetrofitWrapper;
import com.weltario.tuse.widget.view.CustomerToast;

import io.reactivex.disposables.CompositeDisposable;

/** 打赏会员：会员状态和微信打赏 */
public class MemberActivity extends FragmentActivity {

    @BindView(R.id.act_member_tv_tag)
    TextView tvTag;

    private final CompositeDisposable mSubscriptions = new CompositeDisposable();

    public static void startAct(Context context) {
        context.startActivity(new Intent(context, MemberActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_member);
        ButterKnife.bind(this);
        RxBus.get().register(this);
        showMember();
    }

    private void showMember() {
        UserMemberInfo info = MApp.getInstance().getUserMemberInfo();
        // Null info, whether not loaded or failed, and an empty tag both display 非会员.
        tvTag.setText(info == null || TextUtils.isEmpty(info.memberTag) ? "非会员" : info.memberTag);
    }

    @OnClick(R.id.act_member_tv_reward)
    public void onRewardClicked() {
        // Checked first so that no order is created when WeChat is missing.
        if (!MApp.getInstance().getWxapi().isWXAppInstalled()) {
            ToastUtil.showMidleToast("请先安装微信客户端！");
            return;
        }
        //后台下单，再调起微信支付
        mSubscriptions.add(EnpcryptionRetrofitWrapper.getInstance().createOrder().subscribe(req -> {
            req.appId = MApp.WX_APP_ID;
            MApp.getInstance().getWxapi().sendReq(req);
        }, e -> CustomerToast.showToast(this, ESRetrofitUtil.getErrorMessage(e), false)));
    }

    @Subscribe(tags = {
            @Tag("WX_PAY_CALLBACK")
    }, thread = EventThread.MAIN_THREAD)
    public void onPayResult(BaseResp resp) {
        // errCode 0 means success; every other code only shows a toast.
        if (resp.errCode != 0) {
            ToastUtil.showMidleToast("支付未完成");
            return;
        }
        //支付成功，重新获取会员信息
        mSubscriptions.add(MApp.getInstance().loadUserMemberInfo().subscribe(info -> showMember(),
                e -> CustomerToast.showToast(this, ESRetrofitUtil.getErrorMessage(e), false)));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RxBus.get().unregister(this);
        mSubscriptions.clear();
    }
}
