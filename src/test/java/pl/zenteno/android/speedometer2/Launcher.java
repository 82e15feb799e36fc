/*
 * Renders the launch path for inspection rather than checking it. It builds MainActivity, and if
 * that activity asked for a result it runs RodoActivity with that request, accepts, and feeds the
 * result back before showing the main screen. show prints the visible texts through the recursive
 * print and draws the decor view into a bitmap saved as a PNG.
 */
package pl.zenteno.android.speedometer2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

import pl.obsalix.rodo.R;
import pl.obsalix.rodo.RodoActivity;
import pl.zenteno.android.speedometer2.activities.MainActivity;

/**
 * Starts the app as Android does (App, then MainActivity from the launcher), prints the texts on
 * screen and saves a PNG of each window to target/. On a fresh install the consent screen comes
 * first; the launcher accepts it and shows the main screen.
 * Run: mvn -q test -Dtest=Launcher -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
    @Test
    public void launch() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Null when MainActivity asked for no result, in which case the main screen shows
        // directly.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        if (request != null) {
            RodoActivity consent = Robolectric.buildActivity(RodoActivity.class, request.intent).setup().get();
            show(consent, "consent");
            consent.findViewById(R.id.rodo_accept).performClick();
            // The consent screen's own result code is handed back, so the main screen reacts as it
            // would to a real accept.
            shadowOf(main).receiveResult(request.intent, shadowOf(consent).getResultCode(), null);
        }
        ShadowLooper.idleMainLooper();
        show(main, "main");
    }

    private static void show(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + name + " ==");
        print(root);
        // Bitmap.createBitmap rejects a zero width or height, so a window that was never measured
        // still gets a 1 by 1 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target directory must already exist, as it does after a Maven build.
        try (FileOutputStream out = new FileOutputStream("target/screen-" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void print(View view) {
        // A hidden view hides its whole subtree, so its children are skipped as well.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
