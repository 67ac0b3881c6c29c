/*
 * Shows the signed-in user's profile screen, with avatar, name, ID line, counters and member
 * badge, and routes each tapped entry to its screen, a storage-permission flow, a WeChat mini
 * program or a dialog. lazyLoad drives the first display: it sets the ad and mini-program rows'
 * visibility, installs the pull-to-refresh listener once, fills the views from cached user data
 * and then asks the server for fresh data. Fresh data reaches showUserData by two paths: the
 * network callback in loadUserInfo, and RxBus "USER_DATA_UPDATE" events delivered to
 * onUpdateUserInfo. RxBus registration in initData is paired with unregistration in onDestroy, and
 * network subscriptions are added to the inherited mSubscriptions.
 */
package com.weltario.tuse.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import butterknife.BindView;
import butterknife.OnClick;

import cn.frank.lib.fragment.BaseFragment;
import cn.frank.lib.imageloader.CommonImageLoader;
import cn.frank.lib.utils.ToastUtil;
import cn.frank.lib.widget.CircleImageView;

import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.lxj.xpopup.XPopup;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.weltario.tuse.MApp;
import com.weltario.tuse.R;
import com.weltario.tuse.activity.user.AboutActivity;
import com.weltario.tuse.activity.user.FeedbackActivity;
import com.weltario.tuse.activity.user.MemberActivity;
import com.weltario.tuse.activity.user.MineZuoPinctivity;
import com.weltario.tuse.activity.user.UserSetActivity;
import com.weltario.tuse.common.UserDataCacheManager;
import com.weltario.tuse.entity.UserInfo;
import com.weltario.tuse.entity.UserMemberInfo;
import com.weltario.tuse.net.ESRetrofitUtil;
import com.weltario.tuse.net.EnpcryptionRetrofitWrapper;
import com.weltario.tuse.utils.CommonBizUtils;
import com.weltario.tuse.widget.dialog.DoubleTipsDialogView;
import com.weltario.tuse.widget.dialog.ZFBRedDialogView;
import com.weltario.tuse.widget.view.CustomerToast;

import io.reactivex.functions.Consumer;

import java.text.DecimalFormat;

/**
 * 我的 fragment
 */
public class NMineFragment extends BaseFragment {
    /**
     * ButterKnife fills these fields from the layout returned by getChildViewLayoutRes, so each id
     * must exist in frag_n_mine or binding fails.
     */
    @BindView(R.id.frag_n_mine_iv_headImg)
    CircleImageView ivHeadImg;
    @BindView(R.id.frag_n_mine_srl_view)
    SmartRefreshLayout mSrlView;
    @BindView(R.id.frag_n_mine_tv_name)
    TextView tvName;
    @BindView(R.id.frag_n_mine_tv_account)
    TextView tvAccount;
    @BindView(R.id.frag_n_mine_tv_fansNumber)
    TextView tvFansNumber;
    @BindView(R.id.frag_n_mine_tv_likeNumber)
    TextView tvLikeNumber;
    @BindView(R.id.frag_n_mine_tv_focusNumber)
    TextView tvFocusNumber;
    @BindView(R.id.frag_mine_iv_huangGuan)
    ImageView ivHuangGuan;
    @BindView(R.id.frag_n_mine_fl_ad)
    FrameLayout flAd;
    @BindView(R.id.frag_n_mine_ll_reward)
    LinearLayout llReward;
    @BindView(R.id.frag_n_mine_ll_zfbred)
    LinearLayout llZfbRed;
    @BindView(R.id.frag_mine_minapp)
    LinearLayout llMinapp;

    private final DecimalFormat decimalFormat = new DecimalFormat("0.00");

    public NMineFragment() {
    }

    @Override
    protected int getChildViewLayoutRes() {
        return R.layout.frag_n_mine;
    }

    /**
     * Registering here lets onUpdateUserInfo receive bus events for the whole fragment lifetime;
     * onDestroy undoes it.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        RxBus.get().register(this);
    }


    /**
     * 自定义加载数据代码
     */
    private void loadData() {
        // Installs the listener only, without loading anything. lazyLoad calls this once, guarded
        // by isLoad. When logged out the refresh is finished at once so the spinner stops; when
        // logged in, loadUserInfo finishes it in both its success and error callbacks.
        mSrlView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                //判断是否登录
                if (UserDataCacheManager.getInstance().isLogin()) {
                    loadUserInfo();
                } else {
                    mSrlView.finishRefresh();
                }
            }
        });
    }

    //设置页面点击事件监听
    @OnClick({R.id.frag_n_mine_iv_setting, R.id.frag_n_mine_ll_name, R.id.frag_n_mine_iv_headImg, R.id.frag_n_mine_ll_zfbred,
            R.id.frag_n_mine_ll_feelback, R.id.frag_n_mine_ll_reward, R.id.frag_n_mine_tv_edit, R.id.frag_n_mine_ll_about,
            R.id.frag_n_mine_ll_zuopin, R.id.frag_n_mine_ll_fans, R.id.frag_n_mine_ll_like, R.id.frag_mine_yundong,
            R.id.frag_mine_songzhufu, R.id.frag_mine_music, R.id.frag_mine_shixiang, R.id.frag_mine_jizhang})
    public void onViewClicked(View view) {
        // Declared outside the switch so the five mini-program cases can reuse the same locals,
        // since all cases share one scope.
        IWXAPI api = null;
        WXLaunchMiniProgram.Req req = null;
        switch (view.getId()) {
            // Works opens only after storage permission is held: below Android 11 (API 30) both
            // read and write are needed, from Android 11 on only read. For example, on API 29 with
            // read granted but write denied, isLacksPermission is true and the explanation dialog
            // appears first.
            case R.id.frag_n_mine_ll_zuopin:
                //权限判断
                boolean isLacksPermission = false;
                if (Build.VERSION.SDK_INT<Build.VERSION_CODES.R){
                    //安卓11以下
                    isLacksPermission = !(ActivityCompat.checkSelfPermission(getActivity(),
                            Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                            && ActivityCompat.checkSelfPermission(getActivity(),
                            Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
                }
                else{
                    //安卓11及以上
                    isLacksPermission = ActivityCompat.checkSelfPermission(getActivity(),
                            Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
                }
                // When permission is lacking the user first sees an explanation dialog and the
                // system request starts only after they confirm; otherwise the request is made
                // directly, and RxPermissions emits true for permissions already granted.
                if(isLacksPermission){
                    //权限不足
                    DoubleTipsDialogView doubleTipsDialogView = new DoubleTipsDialogView(getActivity(), "该功能将需要授权存储权限，开启手机存储的权限，是为了读取绘制的作品，确定授权使用？", false);
                    doubleTipsDialogView.setOnClickSubmitListener(new DoubleTipsDialogView.SubmitListener() {
                        @Override
                        public void onClickSubmit() {

                            // The cast requires mContext to be an Activity; RxPermissions needs
                            // one to show the system prompt.
                            RxPermissions permissions = new RxPermissions((Activity) mContext);
                            permissions.setLogging(true);
                            permissions.request(Build.VERSION.SDK_INT < Build.VERSION_CODES.R
                                    ? new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}
                                    : new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}).subscribe(new Consumer<Boolean>() {
                                @Override
                                public void accept(Boolean aBoolean) throws Exception {
                                    // The dialog is dismissed only on a grant; on denial it stays
                                    // open beside the toast, so the user can confirm again.
                                    if (aBoolean) {
                                        //权限许可
                                        doubleTipsDialogView.toDismiss();
                                        MineZuoPinctivity.startActivity(mContext);
                                    } else {
                                        //权限拒绝
                                        ToastUtil.showMidleToast("为了能够正常使用该功能，您需要先开启获取手机存储相关权限!");
                                    }
                                }
                            });
                        }

                        @Override
                        public void onClickCancel() {

                        }
                    });
                    new XPopup.Builder(getActivity()).asCustom(doubleTipsDialogView).show();
                }else {
                    RxPermissions permissions = new RxPermissions((Activity) mContext);
                    permissions.setLogging(true);
                    permissions.request(Build.VERSION.SDK_INT < Build.VERSION_CODES.R
                            ? new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}
                            : new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}).subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean aBoolean) throws Exception {
                            if (aBoolean) {
                                //权限许可
                                MineZuoPinctivity.startActivity(mContext);
                            } else {
                                //权限拒绝
                                ToastUtil.showMidleToast("为了能够正常使用该功能，您需要先开启获取手机存储相关权限!");
                            }
                        }
                    });
                }
                break;
            case R.id.frag_mine_music:
                // The install check uses the app-wide WeChat API from MApp, while the launch below
                // uses a fresh API object from WXAPIFactory. Returning here ends onViewClicked,
                // which has the same effect as break because nothing follows the switch.
                if (!MApp.getInstance().getWxapi().isWXAppInstalled()) {
                    ToastUtil.showMidleToast("请先安装微信客户端！");
                    return;
                }
                // This and the other mini-program cases differ only in req.userName, which selects
                // which mini program WeChat opens.
                api = WXAPIFactory.createWXAPI(mContext, "YOUR_WECHAT_APP_ID");
                req = new WXLaunchMiniProgram.Req();
                req.userName = "YOUR_MINI_PROGRAM_ID_MUSIC";
                req.path = "";// 拉起小程序页面的可带参路径，不填默认拉起小程序首页
                req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开线上或者线下版本
                api.sendReq(req);
                break;
            case R.id.frag_mine_jizhang:
                if (!MApp.getInstance().getWxapi().isWXAppInstalled()) {
                    ToastUtil.showMidleToast("请先安装微信客户端！");
                    return;
                }
                api = WXAPIFactory.createWXAPI(mContext, "YOUR_WECHAT_APP_ID");
                req = new WXLaunchMiniProgram.Req();
                req.userName = "YOUR_MINI_PROGRAM_ID_JIZHANG";
                req.path = "";// 拉起小程序页面的可带参路径，不填默认拉起小程序首页
                req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开线上或者线下版本
                api.sendReq(req);
                break;
            case R.id.frag_mine_songzhufu:
                if (!MApp.getInstance().getWxapi().isWXAppInstalled()) {
                    ToastUtil.showMidleToast("请先安装微信客户端！");
                    return;
                }
                api = WXAPIFactory.createWXAPI(mContext, "YOUR_WECHAT_APP_ID");
                req = new WXLaunchMiniProgram.Req();
                req.userName = "YOUR_MINI_PROGRAM_ID_SONGZHUFU";
                req.path = "";// 拉起小程序页面的可带参路径，不填默认拉起小程序首页
                req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开线上或者线下版本
                api.sendReq(req);
                break;
            case R.id.frag_mine_shixiang:
                if (!MApp.getInstance().getWxapi().isWXAppInstalled()) {
                    ToastUtil.showMidleToast("请先安装微信客户端！");
                    return;
                }
                api = WXAPIFactory.createWXAPI(mContext, "YOUR_WECHAT_APP_ID");
                req = new WXLaunchMiniProgram.Req();
                req.userName = "YOUR_MINI_PROGRAM_ID_SHIXIANG";
                req.path = "";// 拉起小程序页面的可带参路径，不填默认拉起小程序首页
                req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开线上或者线下版本
                api.sendReq(req);
                break;
            case R.id.frag_mine_yundong:
                if (!MApp.getInstance().getWxapi().isWXAppInstalled()) {
                    ToastUtil.showMidleToast("请先安装微信客户端！");
                    return;
                }
                api = WXAPIFactory.createWXAPI(mContext, "YOUR_WECHAT_APP_ID");
                req = new WXLaunchMiniProgram.Req();
                req.userName = "YOUR_MINI_PROGRAM_ID_YUNDONG";
                req.path = "";// 拉起小程序页面的可带参路径，不填默认拉起小程序首页
                req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开线上或者线下版本
                api.sendReq(req);
                break;
            // Head image, name row and edit button share one destination; CommonBizUtils.isLogin
            // gates it, and when it returns false nothing opens here.
            case R.id.frag_n_mine_iv_headImg:
            case R.id.frag_n_mine_ll_name:
            case R.id.frag_n_mine_tv_edit:
                //个人中心
                if (!CommonBizUtils.isLogin(mContext)) {
                    break;
                }
                UserSetActivity.startActivity(mContext);
                break;
            case R.id.frag_n_mine_iv_setting:
                //设置
                if (!CommonBizUtils.isLogin(mContext)) {
                    break;
                }
                // Settings reaches the same UserSetActivity as the profile entries, but through an
                // explicit Intent rather than its static starter.
                Intent intent = new Intent(mContext, UserSetActivity.class);
                startActivity(intent);
                break;
            // About needs no login check, unlike the feedback and profile entries.
            case R.id.frag_n_mine_ll_about:
                //关于我们
                AboutActivity.startActivity(mContext);
                break;
            case R.id.frag_n_mine_ll_feelback:
                //反馈
                if (!CommonBizUtils.isLogin(mContext)) {
                    break;
                }
                FeedbackActivity.startActivity(mContext);
                break;

            // The reward member screen opens without a login check.
            case R.id.frag_n_mine_ll_reward:
                //打赏会员
                MemberActivity.startAct(mContext);
                break;
            // The dialog's exit callback is left empty, so closing it changes nothing on this
            // screen.
            case R.id.frag_n_mine_ll_zfbred:
                ZFBRedDialogView customView = new ZFBRedDialogView(mContext);
                customView.setOnClickListener(new ZFBRedDialogView.ClickListener() {
                    @Override
                    public void exit() {

                    }
                });
                new XPopup.Builder(mContext).asCustom(customView).show();

                break;
        }
    }


    //显示会员标签
    private void showMember() {
        // Member info comes from the app singleton, not from UserInfo. If it is null, or its tag
        // matches none of the five known tags, the badge is left exactly as it was: nothing here
        // sets it back to hidden.
        UserMemberInfo memberInfo = MApp.getInstance().getUserMemberInfo();
        if (null == memberInfo) {
            return;
        }
        //设置会员标签
        if ("打赏会员".equals(memberInfo.memberTag)) {
            ivHuangGuan.setVisibility(View.VISIBLE);
            ivHuangGuan.setImageResource(R.mipmap.icon_member_huangguang_dashang);
        } else if ("体验会员".equals(memberInfo.memberTag)) {
            ivHuangGuan.setVisibility(View.VISIBLE);
            ivHuangGuan.setImageResource(R.mipmap.icon_member_huangguan_tiyan);
        } else if ("月费会员".equals(memberInfo.memberTag)) {
            ivHuangGuan.setVisibility(View.VISIBLE);
            ivHuangGuan.setImageResource(R.mipmap.icon_member_huangguan_yue);
        } else if ("年费会员".equals(memberInfo.memberTag)) {
            ivHuangGuan.setVisibility(View.VISIBLE);
            ivHuangGuan.setImageResource(R.mipmap.icon_member_huangguan_nian);
        } else if ("永久会员".equals(memberInfo.memberTag)) {
            ivHuangGuan.setVisibility(View.VISIBLE);
            ivHuangGuan.setImageResource(R.mipmap.icon_member_huangguang_yongjiu);
        }
    }


    @Override
    protected void lazyLoad() {
        // isInit and isVisible are inherited flags; both must be true, so nothing runs before
        // views are bound or while the fragment is hidden.
        if (!isInit || !isVisible) {
            return;
        }
        //处理广告
        if (MApp.getInstance().isCanAd(true)) {
            // The ad container follows isCanAd(true). The mini-program row below also needs WeChat
            // installed, so the five mini-program buttons stay hidden on devices without it.
            flAd.setVisibility(View.VISIBLE);
        } else {
            flAd.setVisibility(View.GONE);
        }

        if (MApp.getInstance().isCanAd(false) && MApp.getInstance().getWxapi().isWXAppInstalled()) {
            llMinapp.setVisibility(View.VISIBLE);
        } else {
            llMinapp.setVisibility(View.GONE);
        }

        // Keeps the refresh listener from being reinstalled on every visible lazyLoad.
        if (!isLoad) {
            //加载数据
            loadData();
        }

        // Cached data is shown first so the views fill without waiting for the network;
        // loadUserInfo then replaces it when the response arrives. Logged-out users see whatever
        // the layout shows by default.
        if (UserDataCacheManager.getInstance().isLogin()) {
            //显示基本数据
            showUserData(UserDataCacheManager.getInstance().getUserInfo());

            //更新用户数据
            loadUserInfo();

            //处理会员情况
            showMember();

        }
        // Set even when logged out, so loadData runs only on the first visible load, while the
        // login branch above runs on every visible lazyLoad.
        isLoad = true;
    }

    // 加载用户最新数据
    private void loadUserInfo() {
        // Adding the subscription to mSubscriptions lets the base fragment manage it with its
        // other subscriptions. On success the info is saved to the cache first and then read back,
        // so the views show what the cache holds after the save.
        mSubscriptions.add(EnpcryptionRetrofitWrapper.getInstance().getUserInfo().subscribe(new Consumer<UserInfo>() {
            @Override
            public void accept(UserInfo info) throws Exception {
                mSrlView.finishRefresh();
                //保存用户信息
                UserDataCacheManager.getInstance().saveUserInfo(info);
                //展示数据
                showUserData(UserDataCacheManager.getInstance().getUserInfo());
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable e) throws Exception {
                // Every failure ends the refresh and the load dialog, so neither spinner stays up
                // after an error.
                mSrlView.finishRefresh();
                hideLoadDialog();
                // API errors carry their own message field; for any other throwable getMessage is
                // shown, which may be null.
                if (e instanceof ESRetrofitUtil.APIException) {
                    CustomerToast.showToast(mContext, ((ESRetrofitUtil.APIException) e).message, false);
                } else {
                    CustomerToast.showToast(mContext, e.getMessage(), false);
                }
            }
        }));
    }


    // 必须声明 Subscribe 注解，指定 tag 和 thread
    @Subscribe(tags = {
            @Tag("USER_DATA_UPDATE")
    }, thread = EventThread.MAIN_THREAD)
    public void onUpdateUserInfo(UserInfo info) {
        // Runs on the main thread, as the Subscribe annotation requests, so it may touch views
        // directly.
        showUserData(info);
    }

    @Override
    public void onDestroy() {
        // Unregistering here matches the registration in initData, so no bus event reaches this
        // fragment after it is destroyed.
        super.onDestroy();
        RxBus.get().unregister(this);
    }

    //显示数据
    private void showUserData(UserInfo info) {
        // Finishing the refresh here covers every caller, including bus events. info must be
        // non-null, as its fields are read directly. Null fields become the text "null" through
        // String.valueOf and concatenation: id 42, province "Hubei", city null gives "ID: 42 Hubei
        // null".
        mSrlView.finishRefresh();

        // 用户头像
        if (!TextUtils.isEmpty(info.avatarUrl)) {
            // A failed or slow image load falls back to the default head icon, the same image used
            // when the URL is empty.
            CommonImageLoader.getInstance().load(info.avatarUrl)
                    .error(R.mipmap.icon_defaut_head)
                    .placeholder(R.mipmap.icon_defaut_head)
                    .into(ivHeadImg);
        } else {
            ivHeadImg.setImageResource(R.mipmap.icon_defaut_head);
        }
        //昵称
        tvName.setText(String.valueOf(info.nickname));
        //个人ID id+省份+城市
        tvAccount.setText("ID: " + info.id + " " + info.province + " " + info.city);
        //粉丝
        tvFansNumber.setText(String.valueOf(info.fansCount));

        //点赞 获赞
        tvLikeNumber.setText(String.valueOf(info.likeCount));

        //关注
        tvFocusNumber.setText(String.valueOf(info.focusCount));

    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
