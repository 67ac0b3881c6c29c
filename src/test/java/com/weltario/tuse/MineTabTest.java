/*
 * Robolectric tests of the launcher and the Mine tab, run against a local BackendServer on port
 * 18080 that setUp starts and tearDown stops for each test. A login is faked by storing a token
 * and a cached UserInfo. MainActivity is then launched, the tabs are switched, and the screen is
 * checked against what the server returns for that token, using waitFor for the asynchronous
 * requests. Membership follows the server's member tag. Payment is driven by posting WeChat pay
 * responses on RxBus and by marking orders paid directly on the server.
 */
package com.weltario.tuse;

import static com.weltario.tuse.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import backend.BackendServer;

import com.hwangjr.rxbus.RxBus;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.weltario.tuse.activity.MainActivity;
import com.weltario.tuse.activity.user.*;
import com.weltario.tuse.common.UserDataCacheManager;
import com.weltario.tuse.entity.UserInfo;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The start and the Mine tab. */
@RunWith(RobolectricTestRunner.class)
public class MineTabTest {

    /**
     * A new server for each test, re-reading the data file, so feedback, orders and changed
     * nicknames do not carry over between tests.
     */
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

    /**
     * Replaces the activity field, so text(int) reads from the most recently launched
     * MainActivity.
     */
    private void openMineTab() {
        activity = launch();
        showMineTab(activity);
    }

    private String text(int id) {
        return text(activity, id);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Logs in with a placeholder cached name and reruns the application's onCreate so that member
     * info is loaded again for the new token. It then waits until the loaded memberTag equals the
     * expected one. For example, startAs("t4", "年费会员") returns only once the app holds that tag.
     */
    private static void startAs(String token, String memberTag) throws Exception {
        login(token, "缓存的名字");
        app().onCreate();
        waitFor(() -> MApp.getInstance().getUserMemberInfo() != null
                && memberTag.equals(MApp.getInstance().getUserMemberInfo().memberTag));
    }

    /** The app's start (README): the launcher with both tabs, each rendered to target/. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void launcherShowsBothTabs() throws Exception {
        login("t1", "画家");
        activity = launch();
        View home = activity.findViewById(R.id.frag_index_n_bishua);
        assertTrue(home.isShown());
        render("target/start-home.png");
        showMineTab(activity);
        assertFalse(home.isShown());
        // The tab replaces the cached nickname with the server's nickname for t1.
        waitFor(() -> text(R.id.frag_n_mine_tv_name).equals("画家1"));
        render("target/start-mine.png");
    }

    /**
     * Draws the window's decor view into an ARGB_8888 bitmap of its current size and writes it as
     * a PNG at quality 100. FileOutputStream throws if the target directory does not exist, and
     * createBitmap throws if the view has zero width or height.
     */
    private void render(String path) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
    }

    @Test
    public void memberIsSparedAdsButNotTheMiniPrograms() throws Exception {
        // For a member with WeChat installed, ads on both tabs and the Home mini-program row are
        // hidden, but the Mine tab's mini-program row stays visible.
        startAs("t4", "年费会员");
        installWeChat();
        activity = launch();
        assertEquals(View.GONE, homeAdAfterDelay(activity));
        showMineTab(activity);
        for (int id : new int[]{R.id.frag_index_minapp, R.id.frag_n_mine_fl_ad}) {
            assertEquals(View.GONE, activity.findViewById(id).getVisibility());
        }
        assertEquals(View.VISIBLE, activity.findViewById(R.id.frag_mine_minapp).getVisibility());
    }

    @Test
    public void cachedUserIsReplacedByTheBackendsAndCached() throws Exception {
        login("t1", "缓存的名字");
        openMineTab();
        waitFor(() -> text(R.id.frag_n_mine_tv_name).equals("画家1"));
        // The account line and the fan count come from the server's user, and that user also
        // replaces the cached one in UserDataCacheManager.
        assertEquals("ID: 101 浙江 杭州", text(R.id.frag_n_mine_tv_account));
        assertEquals("11", text(R.id.frag_n_mine_tv_fansNumber));
        assertEquals("画家1", UserDataCacheManager.getInstance().getUserInfo().nickname);
    }

    @Test
    public void failedLoadKeepsTheCachedUserAndSaysWhy() throws Exception {
        // The server answers code 401 with its message for this token. The app toasts that message
        // and keeps the cached name on screen.
        login("expired", "缓存的名字");
        openMineTab();
        assertEquals("缓存的名字", text(R.id.frag_n_mine_tv_name));
        waitFor(() -> "登录已失效，请重新登录".equals(toast()));
        // With the server stopped, the toast is only required to contain the port number.
        backend.stop();
        openMineTab();
        waitFor(() -> toast().contains("18080"));
        assertEquals("缓存的名字", text(R.id.frag_n_mine_tv_name));
    }

    @Test
    public void crownFollowsTheMemberTag() throws Exception {
        // Tags and crown drawables pair by index, and tokens t1 to t5 are expected to carry the
        // tags in order. For example, i = 2 logs in as t3, waits for 月费会员 and expects
        // icon_member_huangguan_yue.
        String[] tags = {"打赏会员", "体验会员", "月费会员", "年费会员", "永久会员"};
        int[] crowns = {R.mipmap.icon_member_huangguang_dashang, R.mipmap.icon_member_huangguan_tiyan,
                R.mipmap.icon_member_huangguan_yue, R.mipmap.icon_member_huangguan_nian, R.mipmap.icon_member_huangguang_yongjiu};
        for (int i = 0; i < tags.length; i++) {
            // startAs runs before each launch, so every pass opens a new MainActivity after the
            // new member info is loaded.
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
        // With no token stored, the refresh must end by itself: after three seconds of looper time
        // the layout is back at RefreshState.None.
        refresh.autoRefresh();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(RefreshState.None, refresh.getState());
        login("t2", "缓存的名字");
        // Once a token exists, the same pull loads t2's user.
        refresh.autoRefresh();
        waitFor(() -> text(R.id.frag_n_mine_tv_name).equals("画家2"));
    }

    @Test
    public void userDataUpdateIsShown() {
        openMineTab();
        UserInfo info = new UserInfo();
        info.nickname = "新名字";
        // A UserInfo posted on the USER_DATA_UPDATE tag is shown after one idle, with no waiting.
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
        assertStarted(MineZuoPinctivity.class);
    }

    @Test
    public void miniProgramRowAndEntriesNeedWeChat() throws Exception {
        // Uses the same two passes as the Home tab, but with the Mine tab's entries and their
        // names.
        assertMiniPrograms(R.id.frag_mine_minapp, new int[]{R.id.frag_mine_jizhang, R.id.frag_mine_music, R.id.frag_mine_shixiang,
                        R.id.frag_mine_songzhufu, R.id.frag_mine_yundong},
                "YOUR_MINI_PROGRAM_ID_JIZHANG", "YOUR_MINI_PROGRAM_ID_MUSIC", "YOUR_MINI_PROGRAM_ID_SHIXIANG",
                "YOUR_MINI_PROGRAM_ID_SONGZHUFU", "YOUR_MINI_PROGRAM_ID_YUNDONG");
    }

    /**
     * Clicks an entry, asserts that it started the given activity, and builds that activity from
     * the same intent so its extras reach it. The returned screen has been fully set up.
     */
    private <T extends Activity> T open(int entry, Class<T> screen) {
        click(activity, entry);
        return Robolectric.buildActivity(screen, assertStarted(screen)).setup().get();
    }

    @Test
    public void profileNeedsLoginThenSavesTheNickname() throws Exception {
        openMineTab();
        int[] entries = {R.id.frag_n_mine_iv_headImg, R.id.frag_n_mine_ll_name, R.id.frag_n_mine_tv_edit,
                R.id.frag_n_mine_iv_setting, R.id.frag_n_mine_ll_feelback};
        // While logged out, each of these entries must only toast 请先登录 and start nothing.
        for (int entry : entries) {
            click(activity, entry);
            assertEquals("请先登录", toast());
            assertNull(nextStarted());
        }
        login("t1", "画家1");
        // assertStarted consumes this intent, so the check inside open sees the one started by the
        // settings entry.
        click(activity, R.id.frag_n_mine_iv_headImg);
        assertStarted(UserSetActivity.class);
        UserSetActivity screen = open(R.id.frag_n_mine_iv_setting, UserSetActivity.class);
        EditText name = screen.findViewById(R.id.act_user_set_et_name);
        assertEquals("画家1", name.getText().toString());
        // A nickname of one space is rejected like an empty one.
        name.setText(" ");
        click(screen, R.id.act_user_set_tv_save);
        assertEquals("昵称不能为空", toast());
        name.setText("新昵称");
        click(screen, R.id.act_user_set_tv_save);
        // The saved nickname has to reach both the Mine tab and the user cache.
        waitFor(() -> text(R.id.frag_n_mine_tv_name).equals("新昵称"));
        assertEquals("新昵称", UserDataCacheManager.getInstance().getUserInfo().nickname);
    }

    @Test
    public void aboutShowsNameAndVersion() {
        openMineTab();
        AboutActivity screen = open(R.id.frag_n_mine_ll_about, AboutActivity.class);
        assertEquals("画画", text(screen, R.id.act_about_tv_name));
        assertEquals("版本 1.0.0", text(screen, R.id.act_about_tv_version));
    }

    @Test
    public void feedbackReachesTheBackend() throws Exception {
        openMineTab();
        login("t1", "画家1");
        FeedbackActivity screen = open(R.id.frag_n_mine_ll_feelback, FeedbackActivity.class);
        // An empty submit only toasts. A real entry finishes the screen, and the server's first
        // feedback must be exactly that text.
        click(screen, R.id.act_feedback_tv_submit);
        assertEquals("请输入反馈内容", toast());
        ((EditText) screen.findViewById(R.id.act_feedback_et_content)).setText("希望多些笔刷");
        click(screen, R.id.act_feedback_tv_submit);
        waitFor(screen::isFinishing);
        assertEquals("希望多些笔刷", backend.getFeedbacks().get(0));
    }

    @Test
    public void memberTipIsPaidOnlyWhenBillingSaysSo() throws Exception {
        openMineTab();
        login("t0", "画家0");
        installWeChat();
        MemberActivity screen = open(R.id.frag_n_mine_ll_reward, MemberActivity.class);
        assertEquals("非会员", text(screen, R.id.act_member_tv_tag));
        click(screen, R.id.act_member_tv_reward);
        // Tapping reward has to create exactly one order on the server before any pay response is
        // faked.
        waitFor(() -> backend.getOrders().size() == 1);
        PayResp resp = new PayResp();
        // errCode -2 is a cancelled payment: the app toasts and the tag stays 非会员.
        resp.errCode = -2;
        RxBus.get().post("WX_PAY_CALLBACK", resp);
        idle();
        assertEquals("支付未完成", toast());
        assertEquals("非会员", text(screen, R.id.act_member_tv_tag));
        // Only after the order is marked paid does a success response, whose errCode defaults to
        // 0, lead to 打赏会员.
        backend.payOrder(backend.getOrders().get(0));
        RxBus.get().post("WX_PAY_CALLBACK", new PayResp());
        waitFor(() -> text(screen, R.id.act_member_tv_tag).equals("打赏会员"));
    }

    @Test
    public void redPacketCopiesItsCodeAndCloses() {
        openMineTab();
        click(activity, R.id.frag_n_mine_ll_zfbred);
        // The code shown is the string resource set in onCreate. No package named ALIPAY_PACKAGE
        // is installed here, so copying starts nothing.
        assertEquals("528931746", text(R.id.dialog_zfb_red_tv_code));
        click(activity, R.id.dialog_zfb_red_tv_copy);
        ClipboardManager clipboard = app().getSystemService(ClipboardManager.class);
        assertEquals("528931746", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        click(activity, R.id.dialog_zfb_red_tv_close);
        // Close dismisses the popup, which removes the code view from the hierarchy while the Mine
        // entry is still shown.
        assertNull(activity.findViewById(R.id.dialog_zfb_red_tv_code));
        assertTrue(activity.findViewById(R.id.frag_n_mine_ll_zfbred).isShown());
    }
}
