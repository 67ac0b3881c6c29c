/*
 * Base for fragments that load their content lazily. onCreateView inflates the subclass layout,
 * binds ButterKnife views and runs initData. onViewCreated and onHiddenChanged then record whether
 * the view exists and is shown, and call lazyLoad each time. Subscriptions collected in
 * mSubscriptions are cleared when the fragment is destroyed.
 */
package cn.frank.lib.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import io.reactivex.disposables.CompositeDisposable;

/**
 * 懒加载 fragment 基类：inflate 子布局、绑定 ButterKnife、执行 initData，
 * 视图就绪且可见时和每次显示时调用 lazyLoad。
 */
public abstract class BaseFragment extends Fragment {

    protected Context mContext;
    protected CompositeDisposable mSubscriptions = new CompositeDisposable();
    protected boolean isInit;
    protected boolean isVisible;
    protected boolean isLoad;
    protected Dialog mLoadDialog;
    private Unbinder mUnbinder;

    protected abstract int getChildViewLayoutRes();

    protected abstract void initData(Bundle savedInstanceState);

    /**
     * Called on every view creation and on every hide/show change with no check here, so the
     * subclass decides from isInit, isVisible and isLoad whether work is due.
     */
    protected abstract void lazyLoad();

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getChildViewLayoutRes(), container, false);
        mUnbinder = ButterKnife.bind(this, view);
        // initData runs after binding, so bound view fields are already set inside it.
        initData(savedInstanceState);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        isInit = true;
        // A fragment added hidden, as with hide in the same transaction, starts with isVisible
        // false.
        isVisible = !isHidden();
        lazyLoad();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        isVisible = !hidden;
        lazyLoad();
    }

    protected void hideLoadDialog() {
        if (mLoadDialog != null && mLoadDialog.isShowing()) {
            mLoadDialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // clear disposes pending work but leaves the container usable.
        mSubscriptions.clear();
        isInit = false;
        if (mUnbinder != null) {
            mUnbinder.unbind();
        }
    }
}
