package com.weltario.tuse;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import backend.BackendServer;

import com.weltario.tuse.activity.MainActivity;
import com.weltario.tuse.common.UserDataCacheManager;
import com.weltario.tuse.entity.UserInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Shared steps of the app's tests: the backend stand-in, a logged-in user, WeChat, the main looper. */
public final class TestSupport {

    /** Users of the backend stand-in, one per member tag (t0 is no member). */
    public static final String[] TAGS = {"", "打赏会员", "体验会员", "月费会员", "年费会员", "永久会员"};

    private TestSupport() {
    }

    public static BackendServer startBackend() throws Exception {
        StringBuilder users = new StringBuilder("{");
        for (int i = 0; i < TAGS.length; i++) {
            users.append(i == 0 ? "" : ",").append("\"t").append(i).append("\":{\"info\":{\"id\":\"10").append(i)
                    .append("\",\"nickname\":\"画家").append(i).append("\",\"province\":\"浙江\",\"city\":\"杭州\",")
                    .append("\"fansCount\":").append(10 + i).append(",\"likeCount\":20,\"focusCount\":30},")
                    .append("\"member\":{\"memberTag\":\"").append(TAGS[i]).append("\"}}");
        }
        File file = File.createTempFile("users", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), users.append('}').toString().getBytes(StandardCharsets.UTF_8));
        return new BackendServer(18080, file);
    }

    /** Caches a token and the user info the app had before, as a logged-in user leaves them. */
    public static void login(String token, String nickname) {
        RuntimeEnvironment.getApplication().getSharedPreferences("user_data", Context.MODE_PRIVATE)
                .edit().putString("token", token).commit();
        UserInfo info = new UserInfo();
        info.id = "cached";
        info.nickname = nickname;
        UserDataCacheManager.getInstance().saveUserInfo(info);
    }

    /** A stand-in WeChat app, signed as the served SDK expects WeChat to be. */
    public static void installWeChat() throws Exception {
        Field field = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        field.setAccessible(true);
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tencent.mm";
        info.signatures = new Signature[]{new Signature((String) field.get(null))};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    public static MainActivity launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    public static void showMineTab(Activity activity) {
        click(activity.findViewById(R.id.main_tv_mine));
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks once the main looper is idle, which ButterKnife's debouncing needs. */
    public static void click(View view) {
        idle();
        assertTrue(view.performClick());
        idle();
    }

    /** Runs the main looper until the condition holds, for answers that come from other threads. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(10);
        }
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    /** Answers the last runtime permission prompt as the system would. */
    public static void answerPermissions(FragmentActivity activity, boolean grant) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grant) {
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        idle();
    }
}
