/*
 * Centered popup with a content text and cancel and submit buttons that report to an optional
 * SubmitListener. Cancel always closes the popup; submit closes it only when isDismissOnSubmit was
 * passed as true.
 */
package com.weltario.tuse.widget.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lxj.xpopup.core.CenterPopupView;
import com.weltario.tuse.R;

/** 提示对话框：内容、取消和确定 */
public class DoubleTipsDialogView extends CenterPopupView {

    @BindView(R.id.dialog_double_tips_tv_content)
    TextView tvContent;

    private final String mContent;
    /** 点击确定后是否自动关闭 */
    private final boolean isDismissOnSubmit;
    private SubmitListener mSubmitListener;

    public DoubleTipsDialogView(@NonNull Context context, String content, boolean isDismissOnSubmit) {
        super(context);
        mContent = content;
        this.isDismissOnSubmit = isDismissOnSubmit;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.dialog_double_tips;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        // Binds after super.onCreate, once the layout from getImplLayoutId is in place.
        ButterKnife.bind(this);
        tvContent.setText(mContent);
    }

    @OnClick({R.id.dialog_double_tips_tv_cancel, R.id.dialog_double_tips_tv_submit})
    public void onViewClicked(View view) {
        // Any click other than cancel is treated as submit; only the two ids are bound.
        if (view.getId() == R.id.dialog_double_tips_tv_cancel) {
            toDismiss();
            if (mSubmitListener != null) {
                mSubmitListener.onClickCancel();
            }
        } else {
            // When false, the popup stays open and the listener or caller has to call toDismiss.
            if (isDismissOnSubmit) {
                toDismiss();
            }
            // The listener runs after dismiss has been requested, and is skipped when none was
            // set.
            if (mSubmitListener != null) {
                mSubmitListener.onClickSubmit();
            }
        }
    }

    public void setOnClickSubmitListener(SubmitListener listener) {
        mSubmitListener = listener;
    }

    public void toDismiss() {
        dismiss();
    }

    public interface SubmitListener {
        void onClickSubmit();

        void onClickCancel();
    }
}
