/*
 * Builds a home screen with nine tiles, all handled by onViewClicked. Five tiles open WeChat mini
 * programs, and four open drawing screens once storage permission is granted. In lazyLoad, the ad
 * container and the mini-program row are shown or hidden from the MApp ad switch, and the row also
 * depends on whether WeChat is installed. The drawing tiles first read the current grant state.
 * When it counts as missing, a DoubleTipsDialogView explains why, and the runtime request starts
 * only when the user confirms. Otherwise the request runs at once. Registration with RxBus in
 * initData is paired with unregistering in onDestroy.
 */
package com.weltario.tuse.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import butterknife.BindView;
import butterknife.OnClick;

import cn.frank.lib.fragment.BaseFragment;
import cn.frank.lib.utils.ToastUtil;

import com.hjq.permissions.XXPermissions;
import com.hwangjr.rxbus.RxBus;
import com.lxj.xpopup.XPopup;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.taihuihuang.drawinglib.Drawing2Activity;
import com.taihuihuang.drawinglib.widget.Drawing3Activity;
import com.taihuihuang.drawinglib.widget.DrawingBishuaActivity;
import com.taihuihuang.utillib.util.PermissionUtil;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.weltario.tuse.MApp;
import com.weltario.tuse.R;
import com.weltario.tuse.widget.dialog.DoubleTipsDialogView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

/**
 * Uses mContext, mSubscriptions, isInit, isVisible and isLoad, which are inherited from
 * BaseFragment and are not declared here, so their values come from the base class.
 */
public class IndexNFragment extends BaseFragment {

    /**
     * Ad slot whose visibility is set about 300 ms after lazyLoad passes its guard, from
     * MApp.isCanAd(true).
     */
    @BindView(R.id.frag_index_n_fl_ad)
    FrameLayout flAd;
    /**
     * Row holding the mini-program tiles, made visible only when ads are allowed and WeChat is
     * installed.
     */
    @BindView(R.id.frag_index_minapp)
    LinearLayout llMinapp;
    /**
     * Refresh container that initData sets up with both pull-to-refresh and load-more disabled.
     */
    @BindView(R.id.frag_index_n_srl_view)
    SmartRefreshLayout mSrlView;

    @Override
    protected int getChildViewLayoutRes() {
        // Layout resource handed to BaseFragment; every id bound with @BindView or listed in
        // @OnClick must exist in it.
        return R.layout.frag_index_n;
    }

    /*************************************************************************/
    private final int pageSize = 10;
    private final String rankingType = "1";
    private final String location = "country";
    private final int pageNum = 1;
    /*************************************************************************/
    @Override
    protected void initData(Bundle savedInstanceState) {
        // Registers this fragment on the RxBus; onDestroy unregisters it, and removing either call
        // leaves the pair unbalanced.
        RxBus.get().register(this);

        // Both gestures are turned off, so the empty listener below is not reached by a user pull
        // on this layout.
        mSrlView.setEnableLoadMore(false);
        mSrlView.setEnableRefresh(false);
        mSrlView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {

            }
        });

    }

    @Override
    protected void lazyLoad() {
        // Runs only when both flags are true; an early return leaves isLoad untouched, so a later
        // call can still do the work.
        if (!isInit || !isVisible) {
            return;
        }
        //延迟后根据广告开关显示或隐藏广告位
        mSubscriptions.add(Observable.timer(300, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Long>() {
                    // The timer emits a single value, so this runs once per lazyLoad call, on the
                    // main thread because of observeOn, which the view update needs.
                    @Override
                    public void onNext(@NonNull Long aLong) {
                        // The ad switch is read again at emit time, about 300 ms later, not when
                        // lazyLoad started.
                        if (MApp.getInstance().isCanAd(true)) {
                            flAd.setVisibility(View.VISIBLE);
                        } else {
                            flAd.setVisibility(View.GONE);
                        }

                    }

                    // Errors are swallowed, and flAd then keeps whatever visibility it already
                    // had.
                    @Override
                    public void onError(@NonNull Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                })
        );
        // Unlike the ad slot, the mini-program row is decided at once with no delay, and both
        // conditions must hold; for example, with ads allowed but WeChat missing, the row is GONE.
        if (MApp.getInstance().isCanAd(true) && MApp.getInstance().getWxapi().isWXAppInstalled()) {
            llMinapp.setVisibility(View.VISIBLE);
        } else {
            llMinapp.setVisibility(View.GONE);
        }
        // Marked loaded right after scheduling, before the 300 ms timer has delivered its value.
        isLoad = true;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters after super.onDestroy so the bus stops delivering to this fragment once it
        // is destroyed.
        RxBus.get().unregister(this);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * One handler for all nine tile ids; a click on any other view is never routed here, and the
     * switch has no default branch.
     */
    @OnClick({R.id.frag_index_n_bishua, R.id.frag_index_n_jiandan, R.id.frag_index_shixiang,
            R.id.frag_index_jizhang, R.id.frag_index_songzhufu, R.id.frag_index_music,
            R.id.frag_index_yundong, R.id.frag_index_n_gengtu, R.id.frag_index_n_xingzhuang})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.frag_index_jizhang: {
                // The install check runs before any request is built; without WeChat the user gets
                // a toast and nothing is sent.
                if (!MApp.getInstance().getWxapi().isWXAppInstalled()) {
                    ToastUtil.showMidleToast("请先安装微信客户端！");
                    return;
                }
                // A new IWXAPI is created per click from an app id string, separate from the
                // instance MApp returns for the install check.
                IWXAPI api = WXAPIFactory.createWXAPI(mContext, "YOUR_WECHAT_APP_ID");
                WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                // userName picks which mini program opens; it is the only field that differs
                // between the five WeChat tiles.
                req.userName = "YOUR_MINI_PROGRAM_ID_1"; // 填写原始ID
                req.path = ""; // 填带参数的路径
                // Selects the release build of the mini program.
                req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
                // Hands the request to WeChat; the boolean result of sendReq is not checked.
                api.sendReq(req);
                break;
            }
            case R.id.frag_index_music: {
                if (!MApp.getInstance().getWxapi().isWXAppInstalled()) {
                    ToastUtil.showMidleToast("请先安装微信客户端！");
                    return;
                }
                // Same launch sequence as the jizhang tile, aimed at a different mini program.
                IWXAPI api = WXAPIFactory.createWXAPI(mContext, "YOUR_WECHAT_APP_ID");
                WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                req.userName = "YOUR_MINI_PROGRAM_ID_2"; // 填写原始ID
                req.path = ""; // 填带参数的路径
                req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
                api.sendReq(req);
                break;
            }
            case R.id.frag_index_n_bishua: {
                // Below API 30, both read and write must already be granted. From API 30 on, only
                // read is checked, since the platform ignores WRITE_EXTERNAL_STORAGE there.
                boolean hasPermission=false;
                //文件存储权限判断
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                    hasPermission = ActivityCompat.checkSelfPermission(getActivity(),
                            Manifest.permission.READ_EXTERNAL_STORAGE)
                            == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(),
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            == PackageManager.PERMISSION_GRANTED;
                } else {
                    hasPermission = ActivityCompat.checkSelfPermission(getActivity(),
                            Manifest.permission.READ_EXTERNAL_STORAGE)
                            == PackageManager.PERMISSION_GRANTED;
                }
                // Not granted: explain first and request only after confirmation; cancelling does
                // nothing further.
                if (!hasPermission) {
                    DoubleTipsDialogView doubleTipsDialogView = new DoubleTipsDialogView(getActivity(),
                            "该功能将需要授权存储权限，开启手机存储的权限，是为了保存绘制的画，确定授权使用？",
                            false);
                    // Nothing is requested until the user presses submit in the dialog.
                    doubleTipsDialogView.setOnClickSubmitListener(new DoubleTipsDialogView.SubmitListener() {
                        @Override
                        public void onClickSubmit() {
                            //请求存储权限
                            RxPermissions rxPermissions = new RxPermissions((Activity) mContext);
                            rxPermissions.setLogging(true);
                            // The array mirrors the check above: on API 29 it holds read and
                            // write, and on API 30+ read alone. RxPermissions emits one Boolean
                            // that is true only if every listed permission is granted, so on API
                            // 29, granting read but denying write gives false.
                            rxPermissions.request(
                                    //文件存储权限判断
                                    (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) ?
                                            new String[]{
                                                    Manifest.permission.READ_EXTERNAL_STORAGE,
                                                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                                            } : new String[]{
                                            Manifest.permission.READ_EXTERNAL_STORAGE
                                    })
                                    .subscribe(new Consumer<Boolean>() {
                                        @Override
                                        public void accept(Boolean aBoolean) throws Exception {
                                            if (aBoolean) {
                                                // The dialog is dismissed only on success; on denial
                                                // it stays open with a toast, so the user can press
                                                // submit again.
                                                doubleTipsDialogView.toDismiss();
                                                startActivity(new Intent(requireContext(), DrawingBishuaActivity.class));
                                            } else {
                                                ToastUtil.showMidleToast("为了能够正常使用该功能，您需要先开启获取手机存储相关权限!");
                                            }
                                        }
                                    });
                        }

                        @Override
                        public void onClickCancel() {
                        }
                    });

                    // XPopup hosts the custom dialog view; the listener must be set before showing
                    // so submit is wired.
                    new XPopup.Builder(getActivity())
                            .asCustom(doubleTipsDialogView)
                            .show();

                } else {
                    //请求存储权限
                    RxPermissions rxPermissions = new RxPermissions((Activity) mContext);
                    rxPermissions.setLogging(true);
                    rxPermissions.request(
                            //文件存储权限判断
                            (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) ?
                                    new String[]{
                                            Manifest.permission.READ_EXTERNAL_STORAGE,
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                                    } : new String[]{
                                    Manifest.permission.READ_EXTERNAL_STORAGE
                            })
                            .subscribe(new Consumer<Boolean>() {
                                @Override
                                public void accept(Boolean aBoolean) throws Exception {
                                    if (aBoolean) {
                                        // Opens the drawing screen for the bishua tile directly,
                                        // with no dialog left to dismiss.
                                        startActivity(new Intent(requireContext(), DrawingBishuaActivity.class));
                                    } else {
                                        ToastUtil.showMidleToast("为了能够正常使用该功能，您需要先开启获取手机存储相关权限!");
                                    }
                                }
                            });
                }
                break;
            }
            //跟图
            case R.id.frag_index_n_gengtu: {
                //文件存储权限判断，为true时表示尚未授权
                boolean isLacksPermission = false;
                // Below API 30, a missing read or a missing write is enough to count as not
                // granted. From API 30 on, it counts as not granted only when both read and
                // MANAGE_EXTERNAL_STORAGE are missing, so holding either one skips the dialog.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                    // Below API 30, either a missing read or a missing write triggers the
                    // explanation dialog.
                    isLacksPermission = ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED;
                } else {
                    // Read and MANAGE_EXTERNAL_STORAGE are combined with && here, whereas the
                    // pre-30 branch joins read and write with ||.
                    isLacksPermission = ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.MANAGE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED;
                }

                // Same dialog-then-request flow as bishua, but the request goes through
                // PermissionUtil instead of RxPermissions.
                if (isLacksPermission) {
                    DoubleTipsDialogView doubleTipsDialogView = new DoubleTipsDialogView(getActivity(),
                            "该功能将需要授权存储权限，开启手机存储的权限，是为了保存绘制的画，确定授权使用？",
                            false);
                    doubleTipsDialogView.setOnClickSubmitListener(new DoubleTipsDialogView.SubmitListener() {
                        @Override
                        public void onClickSubmit() {
                            String[] perms;
                            // Request set: from API 29 on, XXPermissions is switched to
                            // scoped-storage mode and only MANAGE_EXTERNAL_STORAGE is asked for.
                            // Below 29, read and write are both requested.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                XXPermissions.setScopedStorage(true);
                                perms= new String[]{Manifest.permission.MANAGE_EXTERNAL_STORAGE};
                            }else {
                                perms= new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                            }
                            // The lambda is the success path. Dismissing the dialog and starting
                            // the screen happen only inside it, so if it never runs, the dialog
                            // stays up.
                            PermissionUtil.hasPermissions(requireContext(), perms, "此功能需要存储权限", () -> {
                                doubleTipsDialogView.toDismiss();
                                // Drawing3Activity is shared by the gengtu and xingzhuang tiles;
                                // the string argument is the only thing that tells the two modes
                                // apart.
                                Drawing3Activity.start(requireContext(), "跟踪");
                            });
                        }

                        @Override
                        public void onClickCancel() {
                        }
                    });

                    // Shows the explanation dialog; submit starts the permission flow built above.
                    new XPopup.Builder(getActivity())
                            .asCustom(doubleTipsDialogView)
                            .show();

                } else {
                    //请求存储权限
                    String[] perms;
                    // The permission set is chosen with the same API 29 split as in the dialog
                    // path, so both routes request the same permissions.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        XXPermissions.setScopedStorage(true);
                        perms= new String[]{Manifest.permission.MANAGE_EXTERNAL_STORAGE};
                    }else {
                        perms= new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                    }
                    // Already counted as granted, but the request still goes through
                    // PermissionUtil, which opens the screen in its callback.
                    PermissionUtil.hasPermissions(requireContext(), perms, "此功能需要存储权限", () -> {
                        Drawing3Activity.start(requireContext(), "跟踪");
                    });
                }
                break;
            }
            //形状
            case R.id.frag_index_n_xingzhuang: {
                //文件存储权限判断，为true时表示尚未授权
                boolean isLacksPermission = false;
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                    // Same check as the gengtu tile: below API 30, either a missing read or a
                    // missing write counts as lacking.
                    isLacksPermission = ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED;
                } else {
                    // From API 30, only lacking both read and MANAGE_EXTERNAL_STORAGE counts as
                    // missing.
                    isLacksPermission = ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.MANAGE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED;
                }

                // Mirrors the gengtu flow exactly, differing only in the mode string passed to
                // Drawing3Activity.
                if (isLacksPermission) {
                    DoubleTipsDialogView doubleTipsDialogView = new DoubleTipsDialogView(getActivity(),
                            "该功能将需要授权存储权限，开启手机存储的权限，是为了保存绘制的画，确定授权使用？",
                            false);
                    doubleTipsDialogView.setOnClickSubmitListener(new DoubleTipsDialogView.SubmitListener() {
                        @Override
                        public void onClickSubmit() {
                            String[] perms;
                            // API 29 and up ask only for MANAGE_EXTERNAL_STORAGE with scoped
                            // storage enabled in XXPermissions.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                XXPermissions.setScopedStorage(true);
                                perms= new String[]{Manifest.permission.MANAGE_EXTERNAL_STORAGE};
                            }else {
                                perms= new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                            }
                            // On success, the dialog closes and the shared drawing screen opens in
                            // the 形状 mode.
                            PermissionUtil.hasPermissions(requireContext(), perms, "此功能需要存储权限", () -> {
                                doubleTipsDialogView.toDismiss();
                                Drawing3Activity.start(requireContext(), "形状");
                            });
                        }

                        @Override
                        public void onClickCancel() {
                        }
                    });

                    // The dialog must be shown for the user to reach submit; without show nothing
                    // is requested.
                    new XPopup.Builder(getActivity())
                            .asCustom(doubleTipsDialogView)
                            .show();

                } else {
                    //请求存储权限
                    String[] perms;
                    // Same API 29 split as the dialog path above.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        XXPermissions.setScopedStorage(true);
                        perms= new String[]{Manifest.permission.MANAGE_EXTERNAL_STORAGE};
                    }else {
                        perms= new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                    }
                    // Launches the shape mode once PermissionUtil reports the permissions as held.
                    PermissionUtil.hasPermissions(requireContext(), perms, "此功能需要存储权限", () -> {
                        Drawing3Activity.start(requireContext(), "形状");
                    });
                }
                break;
            }
            case R.id.frag_index_n_jiandan: {
                //文件存储权限判断
                boolean hasPermission = false;
                // Same grant test as bishua: read plus write below API 30, read alone from 30 on.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                    hasPermission = ActivityCompat.checkSelfPermission(getActivity(),
                            Manifest.permission.READ_EXTERNAL_STORAGE)
                            == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(),
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            == PackageManager.PERMISSION_GRANTED;
                } else {
                    hasPermission = ActivityCompat.checkSelfPermission(getActivity(),
                            Manifest.permission.READ_EXTERNAL_STORAGE)
                            == PackageManager.PERMISSION_GRANTED;
                }

                // Not granted: shows the explanation first, the same as the bishua tile but
                // opening Drawing2Activity.
                if (!hasPermission) {
                    DoubleTipsDialogView doubleTipsDialogView = new DoubleTipsDialogView(getActivity(),
                            "该功能将需要授权存储权限，开启手机存储的权限，是为了保存绘制的画，确定授权使用？",
                            false);
                    // The request is started only from submit; cancel leaves the grant state
                    // unchanged.
                    doubleTipsDialogView.setOnClickSubmitListener(new DoubleTipsDialogView.SubmitListener() {
                        @Override
                        public void onClickSubmit() {
                            //请求存储权限
                            RxPermissions rxPermissions = new RxPermissions((Activity) mContext);
                            rxPermissions.setLogging(true);
                            // One combined Boolean covers every listed permission; a single denial
                            // yields false and the toast below.
                            rxPermissions.request(
                                    //文件存储权限判断
                                    (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) ?
                                            new String[]{
                                                    Manifest.permission.READ_EXTERNAL_STORAGE,
                                                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                                            } : new String[]{
                                            Manifest.permission.READ_EXTERNAL_STORAGE
                                    })
                                    .subscribe(new Consumer<Boolean>() {
                                        @Override
                                        public void accept(Boolean aBoolean) throws Exception {
                                            // The dialog is closed only after a full grant, then
                                            // Drawing2Activity opens.
                                            if (aBoolean) {
                                                doubleTipsDialogView.toDismiss();
                                                startActivity(new Intent(requireContext(), Drawing2Activity.class));
                                            } else {
                                                ToastUtil.showMidleToast("为了能够正常使用该功能，您需要先开启获取手机存储相关权限!");
                                            }
                                        }
                                    });
                        }

                        @Override
                        public void onClickCancel() {
                        }
                    });

                    // XPopup displays the dialog; the listener attached above decides what happens
                    // next.
                    new XPopup.Builder(getActivity())
                            .asCustom(doubleTipsDialogView)
                            .show();

                } else {
                    //请求存储权限
                    RxPermissions rxPermissions = new RxPermissions((Activity) mContext);
                    rxPermissions.setLogging(true);
                    rxPermissions.request(
                            //文件存储权限判断
                            (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) ?
                                    new String[]{
                                            Manifest.permission.READ_EXTERNAL_STORAGE,
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                                    } : new String[]{
                                    Manifest.permission.READ_EXTERNAL_STORAGE
                            })
                            .subscribe(new Consumer<Boolean>() {
                                @Override
                                public void accept(Boolean aBoolean) throws Exception {
                                    // A false result means at least one permission in the array
                                    // was refused, and the user sees the same toast as in the
                                    // dialog path.
                                    if (aBoolean) {
                                        startActivity(new Intent(requireContext(), Drawing2Activity.class));
                                    } else {
                                        ToastUtil.showMidleToast("为了能够正常使用该功能，您需要先开启获取手机存储相关权限!");
                                    }
                                }
                            });
                }
                break;
            }
            case R.id.frag_index_shixiang: {
                // Same install gate as the other mini-program tiles; without WeChat it returns
                // early.
                if (!MApp.getInstance().getWxapi().isWXAppInstalled()) {
                    ToastUtil.showMidleToast("请先安装微信客户端！");
                    return;
                }
                // Builds and sends a launch request whose userName is the only field differing
                // from the other WeChat tiles.
                IWXAPI api = WXAPIFactory.createWXAPI(mContext, "YOUR_WECHAT_APP_ID");
                WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                req.userName = "YOUR_MINI_PROGRAM_ID_3"; // 填写原始ID
                req.path = ""; // 填带参数的路径
                req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
                api.sendReq(req);
                break;
            }
            case R.id.frag_index_songzhufu: {
                // Without WeChat installed, shows the toast and returns without sending anything.
                if (!MApp.getInstance().getWxapi().isWXAppInstalled()) {
                    ToastUtil.showMidleToast("请先安装微信客户端！");
                    return;
                }
                // Same launch pattern, targeting its own mini program through userName.
                IWXAPI api = WXAPIFactory.createWXAPI(mContext, "YOUR_WECHAT_APP_ID");
                WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                req.userName = "YOUR_MINI_PROGRAM_ID_4"; // 填写原始ID
                req.path = ""; // 填带参数的路径
                req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
                api.sendReq(req);
                break;
            }
            case R.id.frag_index_yundong: {
                // Install gate is repeated per tile, since each case returns on its own.
                if (!MApp.getInstance().getWxapi().isWXAppInstalled()) {
                    ToastUtil.showMidleToast("请先安装微信客户端！");
                    return;
                }
                // Last of the five mini-program launches, again differing only in userName.
                IWXAPI api = WXAPIFactory.createWXAPI(mContext, "YOUR_WECHAT_APP_ID");
                WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                req.userName = "YOUR_MINI_PROGRAM_ID_5"; // 填写原始ID
                req.path = ""; // 填带参数的路径
                req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
                api.sendReq(req);
                break;
            }
        }
    }
}
