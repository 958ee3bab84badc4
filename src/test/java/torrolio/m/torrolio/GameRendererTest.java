/*
 * Robolectric tests for GameRenderer. open() goes through the loading screen to the game activity
 * and takes its renderer by reflection. The tests then call onSurfaceCreated, onSurfaceChanged and
 * onDrawFrame themselves, in the order GLSurfaceView would, and idle the main looper so that the
 * fps and level texts posted from frames reach the views. RecordingGLES20 turns draw and uniform
 * calls into counters and lists, used to check draw counts and skinning uniforms.
 * NoMultisamplingEgl implements EGL10 with only config choice given real behaviour, to test the
 * chooser's fallback.
 */
package torrolio.m.torrolio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * The game screen (job 8) opened from the loading screen, with its renderer driven through the
 * GLSurfaceView callbacks, then the renderer's own rules.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-mdpi", shadows = GameRendererTest.RecordingGLES20.class)
public class GameRendererTest {

    /** Counts draws and records the uniforms set for skinning: uAnimated values and joint matrix counts. */
    @Implements(GLES20.class)
    public static class RecordingGLES20 extends ShadowGLES20 {
        /**
         * Records every glUniform1i value at any location. The skinning test therefore clears the
         * list right before the calls it checks.
         */
        static final ArrayList<Integer> ints = new ArrayList<>();
        /**
         * Keeps the count argument of each glUniformMatrix4fv call, which is the number of 4x4
         * matrices sent.
         */
        static final ArrayList<Integer> matrixCounts = new ArrayList<>();
        /**
         * Static, so it is shared across tests; playOn resets it before counting.
         */
        static int draws;

        @Implementation
        protected static void glDrawArrays(int mode, int first, int count) {
            draws++;
        }

        @Implementation
        protected static void glUniform1i(int location, int x) {
            ints.add(x);
        }

        @Implementation
        protected static void glUniformMatrix4fv(int location, int count, boolean transpose, float[] value, int offset) {
            matrixCounts.add(count);
        }
    }

    private GameActivity game;
    private GameRenderer renderer;

    /** New game at state 0: the loading screen parses the level, builds the engine and opens the game. */
    private void open() throws Exception {
        LoadingScreenActivity loading = Robolectric.buildActivity(LoadingScreenActivity.class).setup().get();
        Intent next = null;
        // Up to 600 rounds of 50 ms. If nothing starts, next stays null and the game screen is
        // built without the loader's intent.
        for (int i = 0; i < 600 && next == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(loading).getNextStartedActivity();
        }
        game = Robolectric.buildActivity(GameActivity.class, next).setup().get();
        // The renderer is a private field of the activity, so it is read by reflection.
        renderer = ReflectionHelpers.getField(game, "gameRenderer");
    }

    private void frames(int n) {
        for (int i = 0; i < n; i++) {
            renderer.onDrawFrame(null);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void playOn(int width, int height) throws Exception {
        open();
        ViewGroup content = game.findViewById(android.R.id.content);
        // Children are looked up by their position in the content view, so these indices follow
        // the layout's order.
        ImageView dpad = (ImageView) content.getChildAt(6);
        // Only the 2340-wide screen gets its own pad image. A 1280x720 screen still expects the
        // 1920-wide bitmap.
        assertEquals(width == 2340 ? 2340 : 1920, ((BitmapDrawable) dpad.getDrawable()).getBitmap().getWidth());
        // The last child must be the ad banner, spanning the full width.
        assertTrue(content.getChildAt(content.getChildCount() - 1) instanceof AdView);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, content.getChildAt(content.getChildCount() - 1).getLayoutParams().width);

        // Surface creation comes before the size change, as GLSurfaceView calls them.
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, width, height);
        GameEngine engine = ((GameApplication) game.getApplication()).getGameEngine();
        RecordingGLES20.draws = 0;
        frames(1);
        // shadow pass: the opaque models and the 2 characters of state 0; scene pass: all of them
        assertEquals(2 * (engine.getModels().size() + 2) + engine.getTranparentModels().size(), RecordingGLES20.draws);
        frames(28);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // 1 + 28 + 1 = 30 frames fall within the second, which gives fps 30.0 shown in green.
        frames(1);

        TextView fps = (TextView) content.getChildAt(4);
        assertEquals("fps: 30.0", fps.getText().toString());
        assertEquals(Color.GREEN, fps.getCurrentTextColor());
        TextView level = (TextView) content.getChildAt(3);
        assertEquals("Lvl. 1", level.getText().toString());
    }

    @Test
    public void gameScreenOn1920x1080DrawsTheLevel() throws Exception {
        playOn(1920, 1080);
    }

    @Test
    @Config(qualifiers = "w2340dp-h1080dp-land-mdpi")
    public void gameScreenOn2340x1080HasItsOwnHud() throws Exception {
        playOn(2340, 1080);
    }

    @Test
    @Config(qualifiers = "w1280dp-h720dp-land-mdpi")
    public void gameScreenOn1280x720() throws Exception {
        playOn(1280, 720);
    }

    /**
     * A device's EGL with no multisampled configs: eglChooseConfig finds one only when no sample
     * buffers are asked for. A class of its own, as a proxy would load EGL10's native statics.
     */
    static class NoMultisamplingEgl implements EGL10 {
        /**
         * chooseConfig returns this one instance, so the test can check the chosen config by
         * identity.
         */
        final EGLConfig plain = new EGLConfig() {};

        public boolean eglChooseConfig(EGLDisplay display, int[] attributes, EGLConfig[] configs, int size, int[] count) {
            boolean multisampled = false;
            // Attributes come as key/value pairs ending at EGL_NONE, so the loop steps by 2.
            // Asking for EGL_SAMPLE_BUFFERS with any value above 0 counts as multisampled.
            for (int i = 0; attributes[i] != EGL10.EGL_NONE; i += 2) {
                multisampled |= attributes[i] == EGL10.EGL_SAMPLE_BUFFERS && attributes[i + 1] > 0;
            }
            // A multisampled request finds no config: count 0 and a null entry, while the call
            // still returns true. The chooser must then retry without sample buffers to get plain.
            count[0] = multisampled ? 0 : 1;
            configs[0] = multisampled ? null : plain;
            return true;
        }

        public boolean eglCopyBuffers(EGLDisplay d, EGLSurface s, Object o) { return false; }
        public EGLContext eglCreateContext(EGLDisplay d, EGLConfig c, EGLContext s, int[] a) { return null; }
        public EGLSurface eglCreatePbufferSurface(EGLDisplay d, EGLConfig c, int[] a) { return null; }
        public EGLSurface eglCreatePixmapSurface(EGLDisplay d, EGLConfig c, Object o, int[] a) { return null; }
        public EGLSurface eglCreateWindowSurface(EGLDisplay d, EGLConfig c, Object o, int[] a) { return null; }
        public boolean eglDestroyContext(EGLDisplay d, EGLContext c) { return false; }
        public boolean eglDestroySurface(EGLDisplay d, EGLSurface s) { return false; }
        public boolean eglGetConfigAttrib(EGLDisplay d, EGLConfig c, int a, int[] v) { return false; }
        public boolean eglGetConfigs(EGLDisplay d, EGLConfig[] c, int n, int[] v) { return false; }
        public EGLContext eglGetCurrentContext() { return null; }
        public EGLDisplay eglGetCurrentDisplay() { return null; }
        public EGLSurface eglGetCurrentSurface(int r) { return null; }
        public EGLDisplay eglGetDisplay(Object o) { return null; }
        public int eglGetError() { return 0; }
        public boolean eglInitialize(EGLDisplay d, int[] v) { return false; }
        public boolean eglMakeCurrent(EGLDisplay d, EGLSurface r, EGLSurface w, EGLContext c) { return false; }
        public boolean eglQueryContext(EGLDisplay d, EGLContext c, int a, int[] v) { return false; }
        public String eglQueryString(EGLDisplay d, int n) { return null; }
        public boolean eglQuerySurface(EGLDisplay d, EGLSurface s, int a, int[] v) { return false; }
        public boolean eglReleaseThread() { return false; }
        public boolean eglSwapBuffers(EGLDisplay d, EGLSurface s) { return false; }
        public boolean eglTerminate(EGLDisplay d) { return false; }
        public boolean eglWaitGL() { return false; }
        public boolean eglWaitNative(int e, Object o) { return false; }
    }

    @Test
    public void aDeviceWithoutMultisamplingGetsAPlainConfig() throws Exception {
        open();
        // GLSurfaceView keeps the installed chooser in this private field.
        GLSurfaceView.EGLConfigChooser chooser = ReflectionHelpers.getField(game.findViewById(R.id.gl_view), "mEGLConfigChooser");
        NoMultisamplingEgl egl = new NoMultisamplingEgl();
        // The display is passed as null, since this EGL ignores it.
        assertSame(egl.plain, chooser.chooseConfig(egl, null));
    }

    @Test
    public void eachDistinctTextureIsLoadedOnceAndSharedByItsModels() throws Exception {
        open();
        // Surface creation is where the textures get loaded, so ids are read only after it.
        renderer.onSurfaceCreated(null, null);
        HashMap<String, Integer> ids = new HashMap<>();
        GameEngine engine = ((GameApplication) game.getApplication()).getGameEngine();
        ArrayList<Model> models = new ArrayList<>(engine.getModels());
        models.addAll(engine.getTranparentModels());
        for (Model model : models) {
            String name = model.getMaterial().getTextureName();
            // A model without a texture keeps -1.
            if (name == null) {
                assertEquals(-1, model.getTextureID());
            } else if (ids.containsKey(name)) {
                assertEquals((int) ids.get(name), model.getTextureID());
            } else {
                assertNotEquals(0, model.getTextureID());
                // A new name must get a fresh id, not one already given to another name.
                assertTrue(!ids.containsValue(model.getTextureID()));
                ids.put(name, model.getTextureID());
            }
        }
        // Requires at least two distinct textures, so the sharing checks cannot pass with only
        // one.
        assertTrue(ids.size() > 1);
    }

    @Test
    public void theFrameRateIsHandedOnceASecondCountingFromTheLast() throws Exception {
        open();
        TextView fps = ReflectionHelpers.getField(game, "fpsView");
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 1920, 1080);
        frames(9);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
        frames(1);
        // After 999 ms no rate has been handed over yet, so the text is still only the prefix.
        assertEquals("fps: ", fps.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        frames(1);
        // At 1000 ms the 11 frames drawn so far give 11.0, shown in yellow.
        assertEquals("fps: 11.0", fps.getText().toString());
        assertEquals(Color.YELLOW, fps.getCurrentTextColor());
        // Counting restarts from the last handover, so the next rate covers only the frames after
        // it.
        long start = SystemClock.uptimeMillis();
        frames(4);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        frames(1);
        // 5 frames over about 1000 ms gives about 5.0, shown in red.
        assertEquals("fps: " + 5 * 1000f / (SystemClock.uptimeMillis() - start), fps.getText().toString());
        assertEquals(Color.RED, fps.getCurrentTextColor());
    }

    @Test
    public void jointTransformsTurnSkinningOnAndNullTurnsItOff() throws Exception {
        // Built with null arguments and no surface, because setting joint transforms needs only
        // the GL calls.
        GameRenderer renderer = new GameRenderer(null, null);
        RecordingGLES20.ints.clear();
        RecordingGLES20.matrixCounts.clear();
        // 32 floats are two 4x4 matrices, so one upload of count 2 is expected, together with a
        // uniform of 1.
        renderer.setJointTransforms(new float[32]);
        renderer.setJointTransforms(null);
        assertEquals("[1, 0]", RecordingGLES20.ints.toString());
        // Null sends 0 for the int uniform and no matrices at all.
        assertEquals("[2]", RecordingGLES20.matrixCounts.toString());
    }
}
