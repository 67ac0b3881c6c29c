/*
 * Edits the nickname: the field is prefilled from the cached UserInfo, and save sends the trimmed
 * name to the backend. The returned UserInfo replaces the cached one and is posted on RxBus under
 * USER_DATA_UPDATE for other screens; errors go to CustomerToast.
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

import com.hwangjr.rxbus.RxBus;
import com.weltario.tuse.R;
import com.weltario.tuse.common.UserDataCacheManager;
import com.weltario.tuse.entity.UserInfo;
import com.weltario.tuse.net.ESRetrofitUtil;
import com.weltario.tuse.net.EnpcryptionRetrofitWrapper;
import com.weltario.tuse.widget.view.CustomerToast;

import io.reactivex.disposables.CompositeDisposable;

/** 个人资料：修改昵称 */
public class UserSetActivity extends FragmentActivity {

    @BindView(R.id.act_user_set_et_name)
    EditText etName;

    private final CompositeDisposable mSubscriptions = new CompositeDisposable();

    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, UserSetActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_user_set);
        ButterKnife.bind(this);
        UserInfo info = UserDataCacheManager.getInstance().getUserInfo();
        // With no cached info, the field stays empty.
        if (info != null) {
            etName.setText(info.nickname);
        }
    }

    @OnClick(R.id.act_user_set_tv_save)
    public void onSaveClicked() {
        String nickname = etName.getText().toString().trim();
        // Blank names are rejected locally without a request.
        if (TextUtils.isEmpty(nickname)) {
            ToastUtil.showMidleToast("昵称不能为空");
            return;
        }
        mSubscriptions.add(EnpcryptionRetrofitWrapper.getInstance().updateNickname(nickname).subscribe(info -> {
            // Cached before posting, so a subscriber that reads UserDataCacheManager sees the new
            // name.
            UserDataCacheManager.getInstance().saveUserInfo(info);
            RxBus.get().post("USER_DATA_UPDATE", info);
            ToastUtil.showMidleToast("保存成功");
        }, e -> CustomerToast.showToast(this, ESRetrofitUtil.getErrorMessage(e), false)));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposes a pending request so its callbacks do not run after the screen is gone.
        mSubscriptions.clear();
    }
}
