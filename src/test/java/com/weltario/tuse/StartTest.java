package com.weltario.tuse;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import backend.BackendServer;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The app's start: the launcher with both tabs, each rendered to target/. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void launcherShowsBothTabs() throws Exception {
        BackendServer backend = TestSupport.startBackend();
        try {
            TestSupport.login("t4", "画家");
            Activity activity = TestSupport.launch();
            View home = activity.findViewById(R.id.frag_index_n_bishua);
            assertTrue(home.isShown());
            render(activity, "target/start-home.png");

            TestSupport.showMineTab(activity);
            assertFalse(home.isShown());
            TextView name = activity.findViewById(R.id.frag_n_mine_tv_name);
            TestSupport.waitFor(() -> "画家4".contentEquals(name.getText()));
            render(activity, "target/start-mine.png");
        } finally {
            backend.stop();
        }
    }

    private static void render(Activity activity, String path) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
    }
}
