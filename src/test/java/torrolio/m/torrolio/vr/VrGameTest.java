package torrolio.m.torrolio.vr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.google.vr.sdk.base.Eye;
import com.google.vr.sdk.base.HeadTransform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import torrolio.m.torrolio.GameApplication;
import torrolio.m.torrolio.GameEngine;
import torrolio.m.torrolio.MainMenuActivity;
import torrolio.m.torrolio.R;
import torrolio.m.torrolio.util.Cryptor;

import java.io.File;
import java.nio.file.Files;

/**
 * The VR start (job 14) through the VR device stand-in, then the VR steps' own rules.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-mdpi")
public class VrGameTest {

    private ActivityController<VrGameActivity> vr;
    private GameEngine engine;
    private GLSurfaceView.Renderer surface;

    /** The loading screen parses paralia9.obj, builds the engine and opens the VR game; its GvrView gets a surface. */
    private void start(int state) throws Exception {
        GameApplication application = (GameApplication) RuntimeEnvironment.getApplication();
        application.setGameState(state);
        VrLoadingScreenActivity loading = Robolectric.buildActivity(VrLoadingScreenActivity.class).setup().get();
        Intent next = null;
        for (int i = 0; i < 600 && next == null; i++) {
            Thread.sleep(50);
            next = shadowOf(loading).getNextStartedActivity();
        }
        assertEquals(VrGameActivity.class.getName(), next.getComponent().getClassName());
        vr = Robolectric.buildActivity(VrGameActivity.class, next).setup();
        engine = application.getGameEngine();
        surface = ReflectionHelpers.getField(vr.get().findViewById(R.id.gvr_view), "mRenderer");
        surface.onSurfaceCreated(null, null);
        surface.onSurfaceChanged(null, 1920, 1080);
    }

    /** Frames as the GvrView draws them: the head, then both eyes. */
    private void frames(int n) {
        for (int i = 0; i < n; i++) {
            surface.onDrawFrame(null);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Object shown(String view) {
        return ((BitmapDrawable) ((ImageView) ReflectionHelpers.getField(vr.get(), view)).getDrawable()).getBitmap();
    }

    @Test
    public void vrStartWalksTakesTheCoinSavesAndLeavesToTheMenu() throws Exception {
        start(0);
        vr.get().onKeyDown(KeyEvent.KEYCODE_DPAD_UP, null);
        // each eye's frame walks a step: 20 steps from z 8 take the player beside the coin at z 5
        frames(10);
        vr.get().onKeyUp(KeyEvent.KEYCODE_DPAD_UP, null);
        frames(1);
        assertEquals(6, (float) ReflectionHelpers.getField(engine, "playerZ"), 0.01f);
        assertSame(ReflectionHelpers.getField(vr.get(), "dpadImage"), shown("dpad"));
        vr.get().onKeyDown(KeyEvent.KEYCODE_BUTTON_A, null);
        frames(1);
        assertEquals(1, engine.getGameState());
        assertSame(ReflectionHelpers.getField(vr.get(), "coinImage"), shown("itemView"));

        vr.pause();
        File save = new File(Environment.getExternalStorageDirectory(), "Dream1/gameState.txt");
        Cryptor cryptor = new Cryptor("ENCRYPTION_KEY16", "Dream Lambyrinth");
        assertEquals("1", cryptor.decryptString(Files.readAllLines(save.toPath()).get(0)));

        vr.stop().destroy();
        assertEquals(MainMenuActivity.class.getName(), shadowOf(vr.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void eachVrStepShowsItsImageInOrderThenInputStops() throws Exception {
        start(0);
        float[][] targets = {{0, 5}, {-4, 2}, {4, 2}, {-4, -2}, {4, -2}, {0, -4}};
        String[] images = {"coinImage", "telescopeViewImage", "codeImage", "fuseImage", "shipWheelImage", "theEndImage"};
        for (int i = 0; i < targets.length; i++) {
            ReflectionHelpers.setField(engine, "playerX", targets[i][0]);
            ReflectionHelpers.setField(engine, "playerZ", targets[i][1]);
            vr.get().onKeyDown(KeyEvent.KEYCODE_BUTTON_A, null);
            frames(1);
            assertEquals(i + 1, engine.getGameState());
            assertSame(ReflectionHelpers.getField(vr.get(), images[i]), shown("itemView"));
        }
        assertFalse(vr.get().onKeyDown(KeyEvent.KEYCODE_DPAD_UP, null));
    }

    @Test
    public void theHeadTurnedRightSteersTheCameraAndTheWalk() throws Exception {
        start(0);
        VrGameRenderer renderer = ReflectionHelpers.getField(vr.get(), "renderer");
        HeadTransform turnedRight = new HeadTransform() {
            @Override
            public void getForwardVector(float[] forward, int offset) {
                forward[offset] = 1;
            }

            @Override
            public void getRightVector(float[] right, int offset) {
                right[offset + 2] = 1;
            }
        };
        vr.get().onKeyDown(KeyEvent.KEYCODE_DPAD_UP, null);
        renderer.onNewFrame(turnedRight);
        renderer.onDrawEye(new Eye(1));
        assertEquals(0.1f, (float) ReflectionHelpers.getField(engine, "playerX"), 0.001f);
        assertEquals(8, (float) ReflectionHelpers.getField(engine, "playerZ"), 0.001f);
        // the camera looks along the head: +x in the world is straight ahead (-z) in view space
        float[] ahead = new float[4];
        Matrix.multiplyMV(ahead, 0, ReflectionHelpers.getField(renderer, "mViewMatrix"), 0, new float[]{1, 0, 0, 0}, 0);
        assertEquals(-1, ahead[2], 0.001f);
    }
}
