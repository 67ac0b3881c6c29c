/*
 * Sends trimmed feedback text to the backend. Success shows a thanks toast and closes the screen;
 * failure shows the backend message, or the error's own message, via CustomerToast.
 */
package com.weltario.tuse.activity.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.frank.lib.utils.ToastUtil;

import com.weltario.tuse.R;
import com.weltario.tuse.net.ESRetrofitUtil;
import com.weltario.tuse.net.EnpcryptionRetrofitWrapper;
import com.weltario.tuse.widget.view.CustomerToast;

import io.reactivex.disposables.CompositeDisposable;

public class FeedbackActivity extends FragmentActivity {

    @BindView(R.id.act_feedback_et_content)
    EditText etContent;

    private final CompositeDisposable mSubscriptions = new CompositeDisposable();

    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, FeedbackActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_feedback);
        ButterKnife.bind(this);
    }

    @OnClick(R.id.act_feedback_tv_submit)
    public void onSubmitClicked() {
        String content = etContent.getText().toString().trim();
        // Whitespace-only input counts as empty after trim, so nothing is sent.
        if (TextUtils.isEmpty(content)) {
            ToastUtil.showMidleToast("请输入反馈内容");
            return;
        }
        // handleResult delivers on the main thread, so the toast and finish run on the UI thread.
        mSubscriptions.add(EnpcryptionRetrofitWrapper.getInstance().feedback(content).subscribe(result -> {
            ToastUtil.showMidleToast("感谢您的反馈");
            finish();
        }, e -> CustomerToast.showToast(this, ESRetrofitUtil.getErrorMessage(e), false)));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing here drops a reply that arrives after the screen is gone, so its callbacks
        // never run.
        mSubscriptions.clear();
    }
}
