/*
 * Runs an activity through Robolectric's real-graphics mode on a 1920×1080 landscape mdpi screen,
 * then has show() lay out its window and report it. The view tree is printed depth first, giving
 * text views with their text and leaf views by class name, and the drawn window is saved as a PNG.
 * The vr run waits for the loading screen to start the game before it shows the game.
 */
package torrolio.m.torrolio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import torrolio.m.torrolio.vr.VrGameActivity;
import torrolio.m.torrolio.vr.VrLoadingScreenActivity;

import java.io.FileOutputStream;

/**
 * Starts the program in its host, Robolectric, the way a player does from the launcher, and
 * shows what the screen holds: its texts on the console and a picture under target/.
 * mvn -q test -Dtest=Start#menu (the game) or -Dtest=Start#vr (the VR start).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1920dp-h1080dp-land-mdpi")
public class Start {

    @Test
    public void menu() throws Exception {
        show(Robolectric.buildActivity(MainMenuActivity.class).setup().get(), "main_menu");
    }

    @Test
    public void vr() throws Exception {
        Activity loading = Robolectric.buildActivity(VrLoadingScreenActivity.class).setup().get();
        show(loading, "vr_loading_screen");
        Intent next = null;
        // Polls every 100 ms, giving up after 600 tries (60 s), for the loading screen to start
        // its next activity.
        for (int i = 0; i < 600 && next == null; i++) {
            Thread.sleep(100);
            next = shadowOf(loading).getNextStartedActivity();
        }
        show(Robolectric.buildActivity(VrGameActivity.class, next).setup().get(), "vr_game");
    }

    private void show(Activity activity, String name) throws Exception {
        // Runs work that was posted to the main thread first, so the screen shows its settled
        // state.
        shadowOf(Looper.getMainLooper()).idle();
        View screen = activity.getWindow().getDecorView();
        // EXACTLY specs pin the window to the configured 1920×1080 size; at mdpi one dp is one
        // pixel.
        screen.measure(View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 1920, 1080);
        System.out.println("== " + activity.getClass().getSimpleName() + " shows:");
        print(screen);
        Bitmap bitmap = Bitmap.createBitmap(1920, 1080, Bitmap.Config.ARGB_8888);
        // The native graphics mode makes this draw real pixels into the bitmap.
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so target/ must already exist there.
        FileOutputStream out = new FileOutputStream("target/" + name + ".png");
        // PNG is lossless, so the quality value 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("== picture: target/" + name + ".png");
    }

    /**
     * View groups print nothing of their own and are only walked into, so the output lists just
     * the leaves, in layout order.
     */
    private void print(View view) {
        if (view instanceof TextView) {
            System.out.println(view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        } else if (!(view instanceof ViewGroup)) {
            System.out.println(view.getClass().getSimpleName());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
