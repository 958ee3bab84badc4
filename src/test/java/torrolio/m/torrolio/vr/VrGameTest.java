/*
 * Tests the VR path end to end. The loading screen runs at a chosen game state, the VR activity is
 * built from the intent it starts, and the GvrView's renderer is taken out by reflection and
 * driven by hand with surface and frame calls. RecordingGLES20 replaces the draw and float-uniform
 * GL calls, so draws can be counted and uniforms checked without a GL context. Its counters are
 * static and shared by all tests; a test that measures them resets them first. Engine and activity
 * internals such as player position and the shown bitmaps are read and set through
 * ReflectionHelpers.
 */
package torrolio.m.torrolio.vr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.opengl.GLES20;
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
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;
import org.robolectric.util.ReflectionHelpers;

import torrolio.m.torrolio.GameApplication;
import torrolio.m.torrolio.GameEngine;
import torrolio.m.torrolio.MainMenuActivity;
import torrolio.m.torrolio.R;
import torrolio.m.torrolio.util.Cryptor;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

/**
 * The VR start (job 14) through the VR device stand-in, then the VR steps' own rules.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-mdpi", shadows = VrGameTest.RecordingGLES20.class)
public class VrGameTest {

    /** Counts draws and records the float uniforms. */
    @Implements(GLES20.class)
    public static class RecordingGLES20 extends ShadowGLES20 {
        /**
         * Static because shadow methods are static; the list persists between tests until it is
         * cleared.
         */
        static final ArrayList<Float> floats = new ArrayList<>();
        static int draws;

        @Implementation
        protected static void glDrawArrays(int mode, int first, int count) {
            // Only counts; no real drawing happens.
            draws++;
        }

        @Implementation
        protected static void glUniform1f(int location, float x) {
            floats.add(x);
        }
    }

    private ActivityController<VrGameActivity> vr;
    private GameEngine engine;
    private GLSurfaceView.Renderer surface;

    /**
     * The loading screen parses paralia9.obj, builds the engine and opens the VR game, once though
     * paused and resumed; its GvrView gets a surface.
     */
    private void start(int state) throws Exception {
        GameApplication application = (GameApplication) RuntimeEnvironment.getApplication();
        // Set before the loading screen is built, so loading starts from this state.
        application.setGameState(state);
        ActivityController<VrLoadingScreenActivity> controller = Robolectric.buildActivity(VrLoadingScreenActivity.class).setup();
        VrLoadingScreenActivity loading = controller.get();
        // Kept from before pause and resume; the assertSame below shows that resuming does not
        // start a second loader.
        Thread loader = ReflectionHelpers.getField(loading, "loadingThread");
        controller.pause().resume();
        assertSame(loader, ReflectionHelpers.getField(loading, "loadingThread"));
        Intent next = null;
        // Polls every 50 ms, for up to 30 s, until the loader opens the game.
        for (int i = 0; i < 600 && next == null; i++) {
            Thread.sleep(50);
            next = shadowOf(loading).getNextStartedActivity();
        }
        assertEquals(VrGameActivity.class.getName(), next.getComponent().getClassName());
        loader.join();
        // Once the loader has ended, a second started intent here would mean the game was opened
        // twice.
        assertNull(shadowOf(loading).getNextStartedActivity());
        vr = Robolectric.buildActivity(VrGameActivity.class, next).setup();
        engine = application.getGameEngine();
        // Robolectric has no GL thread, so the renderer's surface callbacks are called here
        // directly, at the full 1920×1080 size.
        surface = ReflectionHelpers.getField(vr.get().findViewById(R.id.gvr_view), "mRenderer");
        surface.onSurfaceCreated(null, null);
        surface.onSurfaceChanged(null, 1920, 1080);
    }

    /** Frames as the GvrView draws them: the head, then both eyes. */
    private void frames(int n) {
        for (int i = 0; i < n; i++) {
            surface.onDrawFrame(null);
        }
        // Lets the view changes that frames posted to the main thread take effect before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Object shown(String view) {
        // Returns the ImageView's bitmap, so tests can compare it by identity with the activity's
        // image fields.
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
        // 10 frames × 2 eyes = 20 steps of 0.1 take z from 8 to 6; the frame after key-up adds no
        // step.
        assertEquals(6, (float) ReflectionHelpers.getField(engine, "playerZ"), 0.01f);
        assertSame(ReflectionHelpers.getField(vr.get(), "dpadImage"), shown("dpad"));
        // At z 6 the player is close enough to the coin at z 5 to pick it up, which moves the
        // state to 1.
        vr.get().onKeyDown(KeyEvent.KEYCODE_BUTTON_A, null);
        frames(1);
        assertEquals(1, engine.getGameState());
        assertSame(ReflectionHelpers.getField(vr.get(), "coinImage"), shown("itemView"));

        // Pausing writes the save, which is encrypted with this key pair under Dream1.
        vr.pause();
        File save = new File(Environment.getExternalStorageDirectory(), "Dream1/gameState.txt");
        Cryptor cryptor = new Cryptor("ENCRYPTION_KEY16", "Dream Lambyrinth");
        assertEquals("1", cryptor.decryptString(Files.readAllLines(save.toPath()).get(0)));

        vr.stop().destroy();
        // Destroying the VR game starts the main menu.
        assertEquals(MainMenuActivity.class.getName(), shadowOf(vr.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void eachVrStepShowsItsImageInOrderThenInputStops() throws Exception {
        start(0);
        // Where each step's item is: the player is placed on each in turn and presses A, moving
        // the state from i to i+1 and showing that step's image.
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
        // After the last step the activity no longer handles keys, so DPAD_UP returns false.
        assertFalse(vr.get().onKeyDown(KeyEvent.KEYCODE_DPAD_UP, null));
    }

    @Test
    public void eachEyeSeesFromItsOwnPlaceOverTheShadowMap() throws Exception {
        start(0);
        VrGameRenderer renderer = ReflectionHelpers.getField(vr.get(), "renderer");
        RecordingGLES20.draws = 0;
        // Baseline: the draws for one scene pass plus one shadow pass, called straight on the
        // engine.
        engine.renderAllModels(null, null, false, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        engine.renderAllShadows(null, null, true, 0);
        int sceneAndShadow = RecordingGLES20.draws;
        RecordingGLES20.draws = 0;
        RecordingGLES20.floats.clear();
        // A HeadTransform at rest, so only each eye's own offset changes the view.
        renderer.onNewFrame(new HeadTransform());
        renderer.onDrawEye(ReflectionHelpers.getField(surface, "leftEye"));
        assertEquals(sceneAndShadow, RecordingGLES20.draws);
        // Cloned because the renderer reuses the array and the right eye overwrites it.
        float[] left = ((float[]) ReflectionHelpers.getField(renderer, "mViewMatrix")).clone();
        renderer.onDrawEye(ReflectionHelpers.getField(surface, "rightEye"));
        float[] right = ReflectionHelpers.getField(renderer, "mViewMatrix");
        // the world is seen 64 mm further left by the right eye
        assertEquals(-0.064f, right[12] - left[12], 1e-5f);
        // the shadow map's texel offsets
        for (float value : RecordingGLES20.floats) {
            // Each recorded float uniform must be finite.
            assertTrue(Float.isFinite(value));
        }
    }

    @Test
    public void theHeadTurnedRightSteersTheCameraAndTheWalk() throws Exception {
        start(0);
        VrGameRenderer renderer = ReflectionHelpers.getField(vr.get(), "renderer");
        // Forward +x with right +z: the head is turned to face +x.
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
        // Aspect 1, placed at the head's centre, so the view follows the head alone.
        renderer.onDrawEye(new Eye(1, 0));
        // One step of 0.1 along the head's forward x; z stays at its starting 8.
        assertEquals(0.1f, (float) ReflectionHelpers.getField(engine, "playerX"), 0.001f);
        assertEquals(8, (float) ReflectionHelpers.getField(engine, "playerZ"), 0.001f);
        // the camera looks along the head: +x in the world is straight ahead (-z) in view space
        float[] ahead = new float[4];
        // w = 0 makes this a direction, so the view's translation does not affect it.
        Matrix.multiplyMV(ahead, 0, ReflectionHelpers.getField(renderer, "mViewMatrix"), 0, new float[]{1, 0, 0, 0}, 0);
        assertEquals(-1, ahead[2], 0.001f);
    }
}
