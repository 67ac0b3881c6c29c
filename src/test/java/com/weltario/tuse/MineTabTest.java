package com.weltario.tuse;

import static com.weltario.tuse.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import backend.BackendServer;

import com.hwangjr.rxbus.RxBus;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.weltario.tuse.activity.MainActivity;
import com.weltario.tuse.activity.user.MineZuoPinctivity;
import com.weltario.tuse.common.UserDataCacheManager;
import com.weltario.tuse.entity.UserInfo;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Mine tab jobs M1 to M7. */
@RunWith(RobolectricTestRunner.class)
public class MineTabTest {

    private BackendServer backend;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        backend = startBackend();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private void openMineTab() {
        activity = launch();
        showMineTab(activity);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The app starting with a logged-in user fetches the member info. */
    private static void startAs(String token, String memberTag) throws Exception {
        login(token, "缓存的名字");
        app().onCreate();
        waitFor(() -> MApp.getInstance().getUserMemberInfo() != null
                && memberTag.equals(MApp.getInstance().getUserMemberInfo().memberTag));
    }

    @Test
    public void memberIsSparedAdsButNotTheMiniPrograms() throws Exception {
        startAs("t4", "年费会员");
        installWeChat();
        openMineTab();
        Thread.sleep(400);
        idle();
        for (int id : new int[]{R.id.frag_index_n_fl_ad, R.id.frag_index_minapp, R.id.frag_n_mine_fl_ad}) {
            assertEquals(View.GONE, activity.findViewById(id).getVisibility());
        }
        assertEquals(View.VISIBLE, activity.findViewById(R.id.frag_mine_minapp).getVisibility());
    }

    @Test
    public void cachedUserIsReplacedByTheBackendsAndCached() throws Exception {
        login("t1", "缓存的名字");
        openMineTab();
        waitFor(() -> text(R.id.frag_n_mine_tv_name).equals("画家1"));
        assertEquals("ID: 101 浙江 杭州", text(R.id.frag_n_mine_tv_account));
        assertEquals("11", text(R.id.frag_n_mine_tv_fansNumber));
        assertEquals("画家1", UserDataCacheManager.getInstance().getUserInfo().nickname);
    }

    @Test
    public void failedLoadKeepsTheCachedUserAndSaysWhy() throws Exception {
        login("expired", "缓存的名字");
        openMineTab();
        assertEquals("缓存的名字", text(R.id.frag_n_mine_tv_name));
        waitFor(() -> "登录已失效，请重新登录".equals(toast()));
        backend.stop();
        openMineTab();
        waitFor(() -> toast().contains("18080"));
        assertEquals("缓存的名字", text(R.id.frag_n_mine_tv_name));
    }

    @Test
    public void crownFollowsTheMemberTag() throws Exception {
        String[] tags = {"打赏会员", "体验会员", "月费会员", "年费会员", "永久会员"};
        int[] crowns = {R.mipmap.icon_member_huangguang_dashang, R.mipmap.icon_member_huangguan_tiyan,
                R.mipmap.icon_member_huangguan_yue, R.mipmap.icon_member_huangguan_nian, R.mipmap.icon_member_huangguang_yongjiu};
        for (int i = 0; i < tags.length; i++) {
            startAs("t" + (i + 1), tags[i]);
            openMineTab();
            ImageView crown = activity.findViewById(R.id.frag_mine_iv_huangGuan);
            assertEquals(View.VISIBLE, crown.getVisibility());
            assertEquals(crowns[i], shadowOf(crown.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void pullStopsWithoutLoginAndReloadsWithOne() throws Exception {
        openMineTab();
        SmartRefreshLayout refresh = activity.findViewById(R.id.frag_n_mine_srl_view);
        refresh.autoRefresh();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(RefreshState.None, refresh.getState());
        login("t2", "缓存的名字");
        refresh.autoRefresh();
        waitFor(() -> text(R.id.frag_n_mine_tv_name).equals("画家2"));
    }

    @Test
    public void userDataUpdateIsShown() {
        openMineTab();
        UserInfo info = new UserInfo();
        info.nickname = "新名字";
        RxBus.get().post("USER_DATA_UPDATE", info);
        idle();
        assertEquals("新名字", text(R.id.frag_n_mine_tv_name));
    }

    @Test
    public void zuopinAsksForStorageThenOpensTheWorks() {
        openMineTab();
        click(activity, R.id.frag_n_mine_ll_zuopin);
        click(activity, R.id.dialog_double_tips_tv_submit);
        answerPermissions(activity, true);
        assertNull(activity.findViewById(R.id.dialog_double_tips_tv_submit));
        HomeTabTest.assertStarted(MineZuoPinctivity.class);
    }

    @Test
    public void miniProgramEntries() throws Exception {
        assertMiniPrograms(true, new int[]{R.id.frag_mine_jizhang, R.id.frag_mine_music, R.id.frag_mine_shixiang,
                        R.id.frag_mine_songzhufu, R.id.frag_mine_yundong},
                "YOUR_MINI_PROGRAM_ID_JIZHANG", "YOUR_MINI_PROGRAM_ID_MUSIC", "YOUR_MINI_PROGRAM_ID_SHIXIANG",
                "YOUR_MINI_PROGRAM_ID_SONGZHUFU", "YOUR_MINI_PROGRAM_ID_YUNDONG");
    }
}
