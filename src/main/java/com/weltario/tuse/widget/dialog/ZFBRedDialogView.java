/*
 * Shows a centred popup whose code text comes from the R.string.zfb_red_code resource. The copy
 * button puts that text on the clipboard, shows a toast and tries to open the app named by
 * ALIPAY_PACKAGE; the popup stays open afterwards. The close button calls the optional
 * ClickListener's exit and then dismisses the popup. Both handlers depend on the ButterKnife
 * binding done in onCreate.
 */
package com.weltario.tuse.widget.dialog;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.frank.lib.utils.ToastUtil;

import com.lxj.xpopup.core.CenterPopupView;
import com.weltario.tuse.R;

/** 支付宝红包：展示红包码，复制后打开支付宝 */
public class ZFBRedDialogView extends CenterPopupView {

    private static final String ALIPAY_PACKAGE = "com.eg.android.AlipayGphone";

    @BindView(R.id.dialog_zfb_red_tv_code)
    TextView tvCode;

    private ClickListener mClickListener;

    public ZFBRedDialogView(@NonNull Context context) {
        super(context);
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.dialog_zfb_red;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        // Binding must come before tvCode is touched, because the field stays null until this
        // call. The same call also wires the @OnClick handler.
        ButterKnife.bind(this);
        tvCode.setText(R.string.zfb_red_code);
    }

    @OnClick({R.id.dialog_zfb_red_tv_copy, R.id.dialog_zfb_red_tv_close})
    public void onViewClicked(View view) {
        if (view.getId() == R.id.dialog_zfb_red_tv_copy) {
            ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setPrimaryClip(ClipData.newPlainText("zfb_red_code", tvCode.getText()));
            ToastUtil.showMidleToast("红包码已复制，请在支付宝搜索框粘贴领取");
            // getLaunchIntentForPackage gives null when that package is not installed or has no
            // launcher activity. In that case the code is still copied and nothing is started.
            Intent intent = getContext().getPackageManager().getLaunchIntentForPackage(ALIPAY_PACKAGE);
            if (intent != null) {
                getContext().startActivity(intent);
            }
        } else {
            // The listener is optional. exit runs before dismiss, so it is called while the popup
            // is still showing.
            if (mClickListener != null) {
                mClickListener.exit();
            }
            dismiss();
        }
    }

    public void setOnClickListener(ClickListener listener) {
        mClickListener = listener;
    }

    public interface ClickListener {
        void exit();
    }
}
