/*
 * Starts MainActivity under Robolectric with the local school server running. It prints every
 * shown button and non-empty text in view-tree order, then draws the window into a PNG file.
 * GraphicsMode NATIVE makes the draw produce real pixels. The qualifiers fix the screen at 360 by
 * 640 dp at mdpi, where one dp is one pixel.
 */
package hk.dravevia.android.eschool;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.SchoolServer;

/**
 * The app's start command (see README): MainActivity under Robolectric, with the stand-in school
 * server running. Prints what the screen shows and saves it as target/home-screen.png. Run with
 * mvn -B test -Dtest=StartApp; the default test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // Starts the server only if this JVM has not already started it, and does not reset its
        // data.
        SchoolServer.start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // 500 ms of looper time so the home screen's first network answers arrive before it is
        // printed.
        Screens.idle(500);

        View screen = activity.getWindow().getDecorView();
        System.out.println("== eSchool: " + activity.getTitle());
        print(screen);

        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory. FileOutputStream throws if the target
        // folder does not exist.
        File png = new File("target/home-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so Android ignores the quality value of 100.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screen saved as " + png.getAbsolutePath());
    }

    /**
     * Returns at once for a view that is not shown, so a hidden group's whole subtree is skipped.
     * Buttons get a "[button]" prefix.
     */
    private static void print(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof Button) {
            System.out.println("[button] " + ((Button) view).getText());
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
