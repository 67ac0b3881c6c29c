/*
 * Hosts two tab fragments in one container and switches between them by show and hide instead of
 * replace, so both keep their state. onCreate reuses fragments the manager restored by tag, and
 * otherwise adds both with mine hidden. The tab text views' selected state mirrors which fragment
 * is shown.
 */
package com.weltario.tuse.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.weltario.tuse.R;
import com.weltario.tuse.fragment.IndexNFragment;
import com.weltario.tuse.fragment.NMineFragment;

/** 首页：首页和我的两个 tab */
public class MainActivity extends FragmentActivity {

    @BindView(R.id.main_tv_home)
    TextView tvHome;
    @BindView(R.id.main_tv_mine)
    TextView tvMine;

    private Fragment mHomeFragment;
    private Fragment mMineFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_main);
        ButterKnife.bind(this);
        FragmentManager manager = getSupportFragmentManager();
        // After recreation the manager has already restored the tagged fragments, so adding new
        // ones would duplicate them.
        mHomeFragment = manager.findFragmentByTag("home");
        mMineFragment = manager.findFragmentByTag("mine");
        if (mHomeFragment == null) {
            mHomeFragment = new IndexNFragment();
            mMineFragment = new NMineFragment();
            manager.beginTransaction()
                    .add(R.id.main_fl_content, mHomeFragment, "home")
                    .add(R.id.main_fl_content, mMineFragment, "mine")
                    .hide(mMineFragment)
                    .commitNow();
        }
        tvHome.setSelected(!mHomeFragment.isHidden());
        tvMine.setSelected(mHomeFragment.isHidden());
    }

    @OnClick({R.id.main_tv_home, R.id.main_tv_mine})
    public void onTabClicked(View view) {
        boolean isHome = view.getId() == R.id.main_tv_home;
        tvHome.setSelected(isHome);
        tvMine.setSelected(!isHome);
        // show and hide deliver onHiddenChanged to the two fragments.
        getSupportFragmentManager().beginTransaction()
                .show(isHome ? mHomeFragment : mMineFragment)
                .hide(isHome ? mMineFragment : mHomeFragment)
                .commit();
    }
}
