/*
 * Runs the launcher activity from start to finish in Robolectric's native graphics mode, getting
 * past the guide if it shows. It then renders the window to a PNG and prints every visible,
 * non-empty text. The 5 s idle covers the splash and the guide's fade-in. The guide branch jumps
 * to the last page, clicks the child that has a click listener, and idles 2 s for the handoff.
 */
package com.duowan.lol;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.duowan.lol.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * Starts the app the way a user does, with Robolectric as the host: the launcher activity, the
 * splash and the guide (a tap on its last page), then a screenshot (target/screenshot.png) and the
 * texts on screen. Run it with the README's start command; the test suite leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Five seconds covers the 3 s splash plus the guide's 1 s fade.
        shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
        ViewPager guide = (ViewPager) activity.findViewById(R.id.viewpager);
        // On a later start the guide stays hidden, so the tap sequence is skipped and the
        // screenshot shows the screen after the splash.
        if (guide != null && guide.isShown() && guide.getAdapter().getCount() > 0) {
            guide.setCurrentItem(guide.getAdapter().getCount() - 1, false);
            // Runs pending layout so the last page exists as a child before its listener is
            // searched for.
            shadowOf(Looper.getMainLooper()).idle();
            for (int i = 0; i < guide.getChildCount(); i++) {
                if (guide.getChildAt(i).hasOnClickListeners()) guide.getChildAt(i).performClick();
            }
            shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        }
        View root = activity.getWindow().getDecorView();
        // createBitmap throws on a zero width or height, so this needs the decor view to have been
        // measured during setup.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the stream throws if the target
        // directory does not exist.
        File file = new File("target/screenshot.png");
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screenshot: " + file.getAbsolutePath());
        printTexts(root);
    }

    private static void printTexts(View view) {
        // isShown also checks ancestors, so a hidden subtree is skipped at its root.
        if (!view.isShown()) return;
        // Empty texts are skipped, so the output holds only what a user could read.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("Text on screen: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
