/*
 * Static helpers for the Robolectric tests. They start the local BackendServer, fake a login
 * through SharedPreferences and UserDataCacheManager, fake an installed WeChat, launch
 * MainActivity, switch tabs and drive the main looper. Most steps idle the looper before and after
 * acting, so posted main-thread work has run when a step returns; waitFor adds real sleeps for
 * work that completes on other threads. WeChatProvider records the mini-program names the app asks
 * WeChat to launch.
 */
package com.weltario.tuse;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import backend.BackendServer;

import com.weltario.tuse.activity.MainActivity;
import com.weltario.tuse.common.UserDataCacheManager;
import com.weltario.tuse.entity.UserInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Steps the tests share: the backend stand-in, a logged-in user, WeChat, the main looper. */
final class TestSupport {

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * The port has to be the one the app calls, as MineTabTest expects 18080 in the toast when the
     * server is down. The data file maps tokens to users.
     */
    static BackendServer startBackend() throws Exception {
        return new BackendServer(18080, new File("src/test/resources/users.json"));
    }

    /**
     * Stores only a token and a cached UserInfo holding the nickname. commit writes synchronously,
     * so the token is readable by the next step; loading the full user is left to the app.
     */
    static void login(String token, String nickname) {
        app().getSharedPreferences("user_data", 0).edit().putString("token", token).commit();
        UserInfo info = new UserInfo();
        info.nickname = nickname;
        UserDataCacheManager.getInstance().saveUserInfo(info);
    }

    /**
     * Reads the SDK's private WX_APP_SIGNATURE by reflection and installs com.tencent.mm carrying
     * that signature, so checks comparing the installed package with that field match. It then
     * clears earlier queries and registers WeChatProvider under the authority given here.
     */
    static void installWeChat() throws Exception {
        Field field = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        field.setAccessible(true);
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tencent.mm";
        info.signatures = new Signature[]{new Signature((String) field.get(null))};
        shadowOf(app().getPackageManager()).installPackage(info);
        WeChatProvider.QUERIES.clear();
        Robolectric.setupContentProvider(WeChatProvider.class, "com.tencent.mm.sdk.comm.provider");
    }

    static MainActivity launch() {
        // setup runs create, start and resume and makes the window visible. The idle afterwards
        // runs the work those steps posted.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    static void showMineTab(Activity activity) {
        click(activity, R.id.main_tv_mine);
    }

    /** What the Home tab's delayed ad check leaves on a slot made VISIBLE before it. */
    static int homeAdAfterDelay(MainActivity activity) throws InterruptedException {
        // Waits 800 ms and idles so the first delayed check has run, then forces the slot VISIBLE.
        // Leaving for the Mine tab and returning to Home then gives the check another 800 ms, so
        // the returned visibility shows whether that check hid the slot again.
        View ad = activity.findViewById(R.id.frag_index_n_fl_ad);
        Thread.sleep(800);
        idle();
        ad.setVisibility(View.VISIBLE);
        showMineTab(activity);
        click(activity, R.id.main_tv_home);
        Thread.sleep(800);
        idle();
        return ad.getVisibility();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Searches the activity's decor view, which also holds popups added to it. A missing view
     * throws a NullPointerException, and a view with no click listener fails the assertion because
     * performClick returns false.
     */
    static void click(Activity activity, int id) {
        View view = activity.getWindow().getDecorView().findViewById(id);
        idle();
        assertTrue(view.performClick());
        idle();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static Intent nextStarted() {
        return shadowOf(app()).getNextStartedActivity();
    }

    static Intent assertStarted(Class<?> screen) {
        Intent intent = nextStarted();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Polls up to 500 times, idling the looper and sleeping 10 ms each round, so about five
     * seconds in all. The condition is checked once more after the loop, so one that becomes true
     * on the last round still passes.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(10);
        }
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    /**
     * Requires WeChat not installed before the call, with ids and userNames in the same order.
     * Pass 0 expects the row GONE and exactly one install toast per click, then installs WeChat.
     * Pass 1 expects the row VISIBLE, no toast, and the provider to have seen userNames in click
     * order. Installing clears QUERIES, so only pass 1's launches are compared.
     */
    static void assertMiniPrograms(int row, int[] ids, String... userNames) throws Exception {
        for (int pass = 0; pass < 2; pass++) {
            MainActivity activity = launch();
            showMineTab(activity);
            assertEquals(pass == 0 ? View.GONE : View.VISIBLE, activity.findViewById(row).getVisibility());
            ShadowToast.reset();
            for (int id : ids) {
                click(activity, id);
            }
            if (pass == 0) {
                assertEquals(ids.length, ShadowToast.shownToastCount());
                assertEquals("请先安装微信客户端！", toast());
                installWeChat();
            }
        }
        assertEquals(0, ShadowToast.shownToastCount());
        assertEquals(Arrays.asList(userNames), WeChatProvider.QUERIES);
    }

    /**
     * The next started intent must be the permission prompt. Every requested name gets the same
     * answer; when granting, the app is granted the permissions first so later checks agree. The
     * result is then handed back to the activity with the names and results extras the system
     * would put there.
     */
    static void answerPermissions(Activity activity, boolean grant) {
        Intent prompt = nextStarted();
        String[] names = prompt.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] results = new int[names.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grant) {
            shadowOf(app()).grantPermissions(names);
        }
        shadowOf(activity).receiveResult(prompt, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
        idle();
    }

    public static class WeChatProvider extends ContentProvider {
        static final List<String> QUERIES = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Only mini-program launch queries are recorded, with args[1] taken as the name.
            // Returning null gives the caller no cursor.
            if (uri.getPath().endsWith("launchWXMiniprogram")) {
                QUERIES.add(args[1]);
            }
            return null;
        }

        // the rest is never asked for
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }
}
