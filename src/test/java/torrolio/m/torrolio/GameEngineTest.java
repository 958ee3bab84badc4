/*
 * Robolectric tests that run GameEngine through the real game screens. load() stores a saved state
 * on the application, builds a loading screen and polls the main looper until that screen starts
 * the next activity; by then the application holds the level's engine, and open or openVr builds
 * the game screen from that intent. Tests then call processPerFrame directly, set private fields
 * such as playerX and playerZ by reflection, send touches, and check the HUD by comparing an
 * ImageView's bitmap with the screen's stored image by identity. CountingGLES20 replaces
 * glDrawArrays so that draws are counted instead of issued. Every test calls open or openVr first,
 * because engine and screen are set only there.
 */
package torrolio.m.torrolio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import torrolio.m.torrolio.Sentinels.Rovio;
import torrolio.m.torrolio.util.Cryptor;
import torrolio.m.torrolio.vr.VrGameActivity;
import torrolio.m.torrolio.vr.VrLoadingScreenActivity;

/**
 * The story through the game screen (job 10), then the engine's own rules.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-mdpi", shadows = {GameEngineTest.CountingGLES20.class})
public class GameEngineTest {

    /** Counts the draws. */
    @Implements(GLES20.class)
    public static class CountingGLES20 extends ShadowGLES20 {
        /**
         * Static, so it is shared by every test and outlives each one. The test that counts draws
         * resets it to 0 just before rendering.
         */
        static int draws;

        @Implementation
        protected static void glDrawArrays(int mode, int first, int count) {
            // Nothing reaches GL. Each glDrawArrays call only adds one to the count.
            draws++;
        }
    }

    private GameApplication application;
    private GameEngine engine;
    private ActivityController<GameActivity> game;
    // Holds either a GameActivity or a VrGameActivity. shown and image read their fields from
    // whichever screen the test opened.
    private Object screen;

    /** Continue at a state: the loading screen builds that level's engine and opens its game screen. */
    private Intent load(Class<? extends Activity> loadingScreen, int state) throws Exception {
        application = (GameApplication) RuntimeEnvironment.getApplication();
        // Set before the loading screen is built, so that the screen loads this state's level.
        application.setGameState(state);
        Activity loading = Robolectric.buildActivity(loadingScreen).setup().get();
        Intent next = null;
        // Waits at most 600 rounds of 50 ms, about 30 seconds. The sleep gives the loading thread
        // time to work, and idle runs what it posted to the main thread. If no activity starts in
        // that time, next stays null.
        for (int i = 0; i < 600 && next == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(loading).getNextStartedActivity();
        }
        // Read only after the loop, because the loading screen is what builds the engine.
        engine = application.getGameEngine();
        return next;
    }

    private void open(int state) throws Exception {
        game = Robolectric.buildActivity(GameActivity.class, load(LoadingScreenActivity.class, state)).setup();
        screen = game.get();
    }

    private VrGameActivity openVr(int state) throws Exception {
        VrGameActivity vr = Robolectric.buildActivity(VrGameActivity.class, load(VrLoadingScreenActivity.class, state)).setup().get();
        screen = vr;
        return vr;
    }

    private void frames(int n) {
        for (int i = 0; i < n; i++) {
            // Zero-filled matrices are enough here, because the tests check positions, state and
            // HUD images, not what is drawn.
            engine.processPerFrame(new float[16], new float[16], 1.7f);
        }
        // Runs the UI updates the frames posted, so the views show them before any assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // The down time and event time are the same and the meta state is 0.
        game.get().onTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private void act(float x, float z) {
        ReflectionHelpers.setField(engine, "playerX", x);
        ReflectionHelpers.setField(engine, "playerZ", z);
        // This is the touch that takes the coin in the first test, so it works as the action
        // button.
        touch(MotionEvent.ACTION_DOWN, 1150, 1000);
        frames(1);
    }

    private Object shown(String view) {
        // Returns the exact Bitmap object the view holds. assertSame against image(...) therefore
        // passes only when the view shows that very stored image.
        return ((BitmapDrawable) ((ImageView) ReflectionHelpers.getField(screen, view)).getDrawable()).getBitmap();
    }

    private Object image(String name) {
        return ReflectionHelpers.getField(screen, name);
    }

    @Test
    public void newGameTouchesWalkToTheCoinAndTakeIt() throws Exception {
        open(0);
        frames(1);
        assertSame(image("dpadInactiveActionImage"), shown("dpad"));
        // Holding the pad at (220, 700) for 20 frames walks the player from the start to within
        // reach of the coin.
        touch(MotionEvent.ACTION_DOWN, 220, 700);
        frames(20);
        touch(MotionEvent.ACTION_UP, 220, 700);
        frames(1);
        assertSame(image("dpadImage"), shown("dpad"));
        touch(MotionEvent.ACTION_DOWN, 1150, 1000);
        frames(2);
        // Taking the coin raises the state from 0 to 1 within two frames.
        assertEquals(1, engine.getGameState());
        assertSame(image("coinImage"), shown("itemView"));
        // the ticket seller, the next target, is far
        assertSame(image("dpadInactiveActionImage"), shown("dpad"));
    }

    @Test
    public void thePlayerWalksWhereHeLooksUntilSomethingBlocks() throws Exception {
        open(0);
        engine.setMoveForward(true);
        frames(200);
        // the train's side is at z -5, the coin at z 5 is too low to block
        assertEquals(-4.7f, (float) ReflectionHelpers.getField(engine, "playerZ"), 0.11f);
        engine.setMoveX(360);
        frames(10);
        assertEquals(1.0f, (float) ReflectionHelpers.getField(engine, "playerX"), 0.01f);
    }

    @Test
    public void aLockedTargetShowsItsRefusalUntilItsItemIsHeld() throws Exception {
        open(0);
        // At (4, 3.2) the action at state 0 leaves the state unchanged and shows the refusal hint.
        act(4, 3.2f);
        assertEquals(0, engine.getGameState());
        assertSame(image("itIsInactiveImage"), shown("hintView"));
        engine.setGameState(1);
        act(4, 3.2f);
        // The state stays 1, so this step checks only that holding the item clears the hint, not
        // that the story advances.
        assertEquals(1, engine.getGameState());
        assertSame(image("emptyImage"), shown("hintView"));
    }

    @Test
    public void boardingTheTrainOpensTheNextLevelsLoadingScreen() throws Exception {
        open(5);
        act(0, -4.2f);
        // The new state is checked on the application rather than the engine. That application
        // state is what the next loading screen reads.
        assertEquals(6, application.getGameState());
        assertEquals(LoadingScreenActivity.class.getName(), shadowOf(game.get()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(game.get().isFinishing());
    }

    @Test
    public void theLastStepShowsTheEndAndInputStops() throws Exception {
        open(35);
        act(2, -5);
        assertEquals(36, engine.getGameState());
        assertSame(image("theEndImage"), shown("itemView"));
        assertFalse(game.get().getEnableInput());
        touch(MotionEvent.ACTION_DOWN, 220, 700);
        frames(5);
        // A delta of 0 requires z to be exactly unchanged: the five frames with the pad held move
        // nothing.
        assertEquals(-5, (float) ReflectionHelpers.getField(engine, "playerZ"), 0);
    }

    @Test
    public void continueMidLevelHoldsTheItemAndHidesTakenObjects() throws Exception {
        open(13);
        frames(1);
        assertSame(image("nightVisionGoglesImage"), shown("itemView"));
        assertEquals("Lvl. 2", ((TextView) ReflectionHelpers.getField(game.get(), "levelView")).getText().toString());
        // The counter is reset just before the call, so only this render's draws are counted.
        CountingGLES20.draws = 0;
        // Null matrices and zeros suffice, because the GL calls are shadowed and only the draw
        // count is checked.
        engine.renderAllModels(null, null, false, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        // the floor and eleven objects, four of them taken
        assertEquals(8, CountingGLES20.draws);
        // where the storage door stood
        ReflectionHelpers.setField(engine, "playerX", 6f);
        ReflectionHelpers.setField(engine, "playerZ", 1f);
        engine.setMoveForward(true);
        frames(20);
        // Going from z 1 to -1 in 20 frames shows that nothing blocks the player there at this
        // state.
        assertEquals(-1f, (float) ReflectionHelpers.getField(engine, "playerZ"), 0.01f);
        // action 2 puts the goggles on and off
        touch(MotionEvent.ACTION_DOWN, 1400, 1000);
        frames(1);
        assertSame(image("nightVisionViewImage"), shown("itemView"));
        touch(MotionEvent.ACTION_DOWN, 1400, 1000);
        frames(1);
        assertSame(image("nightVisionGoglesImage"), shown("itemView"));
    }

    @Test
    public void muteAndPausePauseTheMusicAndTheSea() throws Exception {
        // Every data source reports a 1000 ms length and no preparation delay. This lets the
        // players prepare and play under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        open(34);
        MediaPlayer music = ReflectionHelpers.getField(engine, "music");
        MediaPlayer sea = ReflectionHelpers.getField(engine, "sea");
        assertTrue(music.isPlaying() && sea.isPlaying());
        // The touch at (45, 260) mutes only the music; the sea keeps playing.
        touch(MotionEvent.ACTION_DOWN, 45, 260);
        assertTrue(engine.isPauseMusic());
        assertTrue(!music.isPlaying() && sea.isPlaying());
        // Pausing the activity stops the sea as well.
        game.pause();
        assertFalse(sea.isPlaying());
        game.resume();
        assertTrue(music.isPlaying() && sea.isPlaying());
    }

    @Test
    public void pauseSavesTheStateResumeRestoresItAndBackOpensTheMenu() throws Exception {
        // the menu makes the save folder at the program's start
        Robolectric.buildActivity(MainMenuActivity.class).setup();
        open(12);
        engine.setGameState(13);
        game.pause();
        // The pause is expected to write the save at this path, encrypted, with the state as its
        // first line.
        File save = new File(Environment.getExternalStorageDirectory(), "Dream2/gameState.txt");
        Cryptor cryptor = new Cryptor("KEY_PLACEHOLDER_", "IV_PLACEHOLDER__");
        assertEquals("13", cryptor.decryptString(Files.readAllLines(save.toPath()).get(0)));
        // The engine is cleared to 0 so that the 13 read back after resume must come from the
        // save.
        engine.setGameState(0);
        game.resume();
        frames(1);
        assertEquals(13, engine.getGameState());
        assertSame(image("nightVisionGoglesImage"), shown("itemView"));
        // Clears the starts made during setup, so the next assertion sees only what back starts.
        shadowOf(game.get()).clearNextStartedActivities();
        // Both the down and the up are sent, as for a real key press.
        game.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        game.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(MainMenuActivity.class.getName(), shadowOf(game.get()).getNextStartedActivity().getComponent().getClassName());
        // Back must start exactly one activity.
        assertNull(shadowOf(game.get()).getNextStartedActivity());
        assertTrue(game.get().isFinishing());
    }

    @Test
    public void aSaveThatCannotBeWrittenStillKeepsTheStateForResume() throws Exception {
        // no menu has made the save folder
        open(12);
        engine.setGameState(13);
        game.pause();
        assertFalse(new File(Environment.getExternalStorageDirectory(), "Dream2/gameState.txt").exists());
        engine.setGameState(0);
        game.resume();
        // Resume still brings back 13 even though no file was written.
        assertEquals(13, engine.getGameState());
    }

    @Test
    public void theVrLevelsRovioRunsItsScript() throws Exception {
        openVr(0);
        // 46 ticks turning the wheels in place, 7 backwards, then turning
        frames(60);
        Rovio rovio = ReflectionHelpers.getField(engine, "rovio");
        // After the seven backward ticks the body sits at z -7.
        assertEquals(-7, rovio.getRovioMain().getPosition()[2], 0.001f);
        // The expected value works out to 46 * 20 = 920.
        assertEquals((46 - 7 + 7) * 20, rovio.getRovioFrontLeftWheel().getRotation()[0], 0.001f);
        // through the turn and the last moves the wheels keep their distance from the body
        float before = distance(rovio.getRovioMain(), rovio.getRovioBackRightWheel());
        // Fifty more frames run the turn and the last moves, 110 frames in all.
        frames(50);
        assertEquals(46, rovio.getRovioBackRightWheel().getRotation2()[0], 0.001f);
        // The distance must stay within 0.001 of its value before the turn.
        assertEquals(before, distance(rovio.getRovioMain(), rovio.getRovioBackRightWheel()), 0.001f);
    }

    /** Between the centres of two models where Model.render places them. */
    private float distance(Model a, Model b) {
        // One homogeneous centre per model, in world space.
        float[][] centres = new float[2][4];
        Model[] models = {a, b};
        for (int i = 0; i < 2; i++) {
            // The volume centre is refreshed before it is read, so it matches the model's current
            // data.
            models[i].updateVolumeCenter();
            float[] c = models[i].getVolumeCenter();
            // Rendering with a null program is done for its side effect: it updates modelMatrix,
            // which the next line reads.
            models[i].render(null, null, true, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
            // The centre is taken with w = 1, so the matrix's translation applies along with its
            // rotation.
            Matrix.multiplyMV(centres[i], 0, ReflectionHelpers.getField(models[i], "modelMatrix"), 0, new float[]{c[0], c[1], c[2], 1}, 0);
        }
        // Nested hypot gives the 3D distance. For example, centres (0,0,0) and (3,4,12) give
        // hypot(hypot(3,4), 12) = hypot(5, 12) = 13.
        return (float) Math.hypot(Math.hypot(centres[0][0] - centres[1][0], centres[0][1] - centres[1][1]), centres[0][2] - centres[1][2]);
    }

    @Test
    public void vrLastStepShowsTheEndThenShutsDown() throws Exception {
        VrGameActivity vr = openVr(5);
        // Places the player where button A completes the last step of state 5.
        ReflectionHelpers.setField(engine, "playerZ", -3f);
        vr.onKeyDown(KeyEvent.KEYCODE_BUTTON_A, null);
        frames(1);
        assertSame(image("theEndImage"), shown("itemView"));
        assertFalse(vr.getEnableInput());
        // Together with the frame above, the screen must still be open after 300 frames.
        frames(299);
        assertFalse(vr.isFinishing());
        frames(1);
        // It finishes on exactly the next frame, the 301st since the action.
        assertTrue(vr.isFinishing());
    }
}
