package com.weltario.tuse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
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

    /** The backend stand-in on the port of the app's base URL, with the users of users.json. */
    static BackendServer startBackend() throws Exception {
        return new BackendServer(18080, new File("src/test/resources/users.json"));
    }

    /** What a login leaves: the token and the user's info, cached. */
    static void login(String token, String nickname) {
        app().getSharedPreferences("user_data", 0).edit().putString("token", token).commit();
        UserInfo info = new UserInfo();
        info.nickname = nickname;
        UserDataCacheManager.getInstance().saveUserInfo(info);
    }

    /** A stand-in WeChat app, signed as the served SDK checks, whose provider records what it is sent. */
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
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    static void showMineTab(Activity activity) {
        click(activity, R.id.main_tv_mine);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks once the main looper is idle, which ButterKnife's debouncing needs. */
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

    /** Runs the main looper until the condition holds, for answers that come from other threads. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(10);
        }
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    /** Five mini-program entries: without WeChat each asks for it, with WeChat each launches its mini program. */
    static void assertMiniPrograms(boolean onMineTab, int[] ids, String... userNames) throws Exception {
        for (int pass = 0; pass < 2; pass++) {
            MainActivity activity = launch();
            if (onMineTab) {
                showMineTab(activity);
            }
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

    /** Answers the runtime permission prompt the activity started, as the system would. */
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

    /** The WeChat app's provider: keeps the mini-program user names it is asked to launch. */
    public static class WeChatProvider extends ContentProvider {
        static final List<String> QUERIES = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            if (uri.getPath().endsWith("launchWXMiniprogram")) {
                QUERIES.add(args[1]);
            }
            return null;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
