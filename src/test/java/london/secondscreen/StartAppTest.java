/*
 * Runs the app's launch path as a Robolectric test. Screens.start reseeds the stub server and
 * binds PostingService, then SplashActivity opens from a launcher intent. The main looper runs
 * until the splash finishes, and the activity it requested is built by hand. Its visible texts are
 * printed, its view is drawn to a PNG, and it must be StartActivity.
 */
package london.secondscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): the launcher opens SplashActivity, which fetches the settings
 * and menu from the stub server and opens the first screen. It prints that screen's activity and
 * visible texts and writes its picture to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest {

    @Test
    public void launcherOpensTheStartScreen() throws Exception {
        Screens.start();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(Screens.context(), SplashActivity.class);
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // Idles the main looper so the splash screen's callbacks can run; it fails after twenty
        // seconds if the splash never finishes.
        Screens.await(splash::isFinishing);

        // Robolectric records a requested activity instead of starting it, so the test builds it
        // from the recorded intent's class name.
        Intent next = shadowOf(splash).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        // The condition holds at once, so this is one twenty-millisecond looper idle that lets
        // work posted during setup run.
        Screens.await(() -> true);
        View root = screen.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        System.out.println("On screen: " + screen.getClass().getName());
        for (String text : texts) {
            System.out.println("  " + text);
        }
        writePicture(root, new File("target/start-screen.png"));

        assertEquals(StartActivity.class, screen.getClass());
        // Each button must be visible with non-empty text, because collectTexts drops hidden
        // subtrees and empty strings.
        for (int button : new int[]{R.id.btn_log_in, R.id.btn_sign_up, R.id.btn_preview}) {
            assertTrue(texts.contains(((TextView) screen.findViewById(button)).getText().toString()));
        }
    }

    private static void collectTexts(View view, List<String> texts) {
        // A hidden view returns before its children, so its whole subtree is skipped.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static void writePicture(View root, File file) throws Exception {
        // createBitmap rejects a zero size, so a view that was never laid out still gets a
        // one-by-one picture.
        Bitmap picture = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
