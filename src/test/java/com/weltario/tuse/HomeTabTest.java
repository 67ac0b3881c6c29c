/*
 * Robolectric tests of the Home tab in MainActivity: the delayed ad slot, the ad switch, the
 * WeChat mini-program row, the prompts that guard each drawing entry, and saving drawings that
 * then appear in the works list. Each test launches its own activity through the TestSupport
 * helpers, which idle the main looper and read the next started intent. AdOffApp is swapped in
 * through @Config to turn the ad flag off.
 */
package com.weltario.tuse;

import static com.weltario.tuse.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Intent;
import android.content.res.Resources;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.taihuihuang.drawinglib.Drawing2Activity;
import com.taihuihuang.drawinglib.widget.Drawing3Activity;
import com.taihuihuang.drawinglib.widget.DrawingBishuaActivity;
import com.weltario.tuse.activity.MainActivity;
import com.weltario.tuse.activity.user.MineZuoPinctivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

/** Home tab and the drawing screens. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabTest {

    /**
     * Wraps the base resources so that R.bool.ad_switch reads false. Every other boolean id is
     * read from the base, and the rest of MApp is unchanged.
     */
    public static class AdOffApp extends MApp {
        @Override
        public Resources getResources() {
            Resources base = super.getResources();
            // A new wrapper is built on each call and shares the base assets, metrics and
            // configuration.
            return new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
                @Override
                public boolean getBoolean(int id) {
                    return id != R.bool.ad_switch && super.getBoolean(id);
                }
            };
        }
    }

    @Test
    public void adSlotShowsAfterTheDelay() throws Exception {
        View ad = launch().findViewById(R.id.frag_index_n_fl_ad);
        // The slot is not expected at once. waitFor idles and sleeps up to 500 times of 10 ms,
        // about five seconds, until the delayed show has run.
        waitFor(() -> ad.getVisibility() == View.VISIBLE);
    }

    @Test
    @Config(application = AdOffApp.class)
    public void adSwitchOffHidesAdsAndMiniPrograms() throws Exception {
        // WeChat is installed so that only the ad switch can explain the hidden mini-program rows.
        installWeChat();
        MainActivity activity = launch();
        assertEquals(View.GONE, homeAdAfterDelay(activity));
        showMineTab(activity);
        for (int id : new int[]{R.id.frag_index_minapp, R.id.frag_n_mine_fl_ad, R.id.frag_mine_minapp}) {
            assertEquals(View.GONE, activity.findViewById(id).getVisibility());
        }
    }

    @Test
    public void miniProgramRowAndEntriesNeedWeChat() throws Exception {
        // On the first pass, without WeChat, the row is GONE and each of the five clicks toasts.
        // On the second pass the row shows and the clicks reach the provider with these names in
        // order.
        assertMiniPrograms(R.id.frag_index_minapp, new int[]{R.id.frag_index_jizhang, R.id.frag_index_music, R.id.frag_index_shixiang,
                        R.id.frag_index_songzhufu, R.id.frag_index_yundong},
                "YOUR_MINI_PROGRAM_ID_1", "YOUR_MINI_PROGRAM_ID_2", "YOUR_MINI_PROGRAM_ID_3",
                "YOUR_MINI_PROGRAM_ID_4", "YOUR_MINI_PROGRAM_ID_5");
    }

    @Test
    public void bishuaExplainsThenAsksForStorage() {
        MainActivity activity = launch();
        click(activity, R.id.frag_index_n_bishua);
        // Cancelling the explanation closes it and requests no permission at all.
        click(activity, R.id.dialog_double_tips_tv_cancel);
        assertNull(activity.findViewById(R.id.dialog_double_tips_tv_cancel));
        assertNull(shadowOf(activity).getLastRequestedPermission());

        click(activity, R.id.frag_index_n_bishua);
        click(activity, R.id.dialog_double_tips_tv_submit);
        // A denial toasts the reason, keeps the dialog open for a retry and starts nothing.
        answerPermissions(activity, false);
        assertEquals("为了能够正常使用该功能，您需要先开启获取手机存储相关权限!", toast());
        assertNotNull(activity.findViewById(R.id.dialog_double_tips_tv_submit));
        assertNull(nextStarted());

        click(activity, R.id.dialog_double_tips_tv_submit);
        // Granting on the retry closes the dialog and starts the brush board.
        answerPermissions(activity, true);
        assertNull(activity.findViewById(R.id.dialog_double_tips_tv_submit));
        assertStarted(DrawingBishuaActivity.class);
    }

    @Test
    public void jiandanOpensTheSimpleBoardAtOnceWithPermission() {
        // With the read permission already granted, the click starts Drawing2Activity directly and
        // no answerPermissions step is needed.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        click(launch(), R.id.frag_index_n_jiandan);
        assertStarted(Drawing2Activity.class);
    }

    @Test
    public void gengtuAsksForAllFilesAccess() {
        // Access is refused before launch, so submit sends the user to the system settings screen
        // for all-files access.
        allFilesAccess(false);
        MainActivity activity = launch();
        click(activity, R.id.frag_index_n_gengtu);
        click(activity, R.id.dialog_double_tips_tv_submit);
        Intent settings = nextStarted();
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, settings.getAction());
        // Returning cancelled while access is still refused toasts and leaves the dialog in place.
        shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertEquals("此功能需要存储权限", toast());
        assertNotNull(activity.findViewById(R.id.dialog_double_tips_tv_submit));

        click(activity, R.id.dialog_double_tips_tv_submit);
        // Access is granted while settings is open. The result code stays RESULT_CANCELED, yet the
        // board opens, so the outcome depends on the access state, not the result code.
        allFilesAccess(true);
        shadowOf(activity).receiveResult(nextStarted(), Activity.RESULT_CANCELED, null);
        idle();
        assertNull(activity.findViewById(R.id.dialog_double_tips_tv_submit));
        assertEquals("跟踪", assertStarted(Drawing3Activity.class).getStringExtra("mode"));
    }

    @Test
    public void xingzhuangOpensAtOnceWithReadPermission() {
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // With both the read permission and all-files access set, no dialog appears before the
        // board starts.
        allFilesAccess(true);
        MainActivity activity = launch();
        click(activity, R.id.frag_index_n_xingzhuang);
        assertNull(activity.findViewById(R.id.dialog_double_tips_tv_submit));
        assertEquals("形状", assertStarted(Drawing3Activity.class).getStringExtra("mode"));
    }

    @Test
    public void savedDrawingsAreListedAsWorks() {
        // A fresh works screen shows its empty label before anything is saved.
        MineZuoPinctivity empty = Robolectric.buildActivity(MineZuoPinctivity.class).setup().get();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.act_mine_zuopin_tv_empty).getVisibility());

        Intent intent = new Intent(app(), Drawing3Activity.class).putExtra("mode", "形状");
        Drawing3Activity board = Robolectric.buildActivity(Drawing3Activity.class, intent).setup().get();
        assertEquals("形状", ((TextView) board.findViewById(R.id.act_drawing_tv_title)).getText().toString());
        View canvas = board.findViewById(R.id.act_drawing_view);
        // Each pass draws one stroke and saves it, the second stroke 50 px lower (y = 10, then
        // 60). Two saves are expected to give two grid entries.
        for (int i = 0; i < 2; i++) {
            stroke(canvas, 10 + i * 50);
            click(board, R.id.act_drawing_tv_save);
        }
        // A new activity is built so the saved files are listed again after both saves.
        MineZuoPinctivity works = Robolectric.buildActivity(MineZuoPinctivity.class).setup().get();
        assertEquals(2, ((GridView) works.findViewById(R.id.act_mine_zuopin_gv)).getAdapter().getCount());
        assertEquals(View.GONE, works.findViewById(R.id.act_mine_zuopin_tv_empty).getVisibility());
    }

    /**
     * A down at (10, y) and one move to (200, y + 40), both stamped with the same time, so y = 60
     * moves to (200, 100). No ACTION_UP is dispatched.
     */
    private static void stroke(View canvas, float y) {
        long now = SystemClock.uptimeMillis();
        canvas.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, y, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 200, y + 40, 0));
    }

    /**
     * Sets the app's AppOps mode for MANAGE_EXTERNAL_STORAGE: MODE_ALLOWED when allowed,
     * MODE_ERRORED otherwise. Before that it registers an external dir and maps the app's uid to
     * its package name. It may be called while an activity is running, as
     * gengtuAsksForAllFilesAccess does.
     */
    private static void allFilesAccess(boolean allowed) {
        int uid = app().getApplicationInfo().uid;
        ShadowEnvironment.addExternalDir("sdcard");
        shadowOf(app().getPackageManager()).setPackagesForUid(uid, app().getPackageName());
        app().getSystemService(AppOpsManager.class).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, uid,
                app().getPackageName(), allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }
}
