/*
 * Tests LoadingScreenActivity. The first test holds the screen's monitor so that loading cannot
 * finish while the screen is resumed, paused, resumed and recreated, then checks that exactly one
 * GameActivity start comes from the replacing screen. The second test loads four saved states in
 * turn and checks each one's background colour, the full progress bar and text, the floor texture,
 * and the characters in the engine with their paths and animation.
 */
package torrolio.m.torrolio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import torrolio.m.torrolio.animation.animatedModel.AnimatedModel;

import java.lang.reflect.Field;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class LoadingScreenActivityTest {

    @Test
    public void pausedResumedOrRecreatedWhileLoadingItOpensTheGameOnce() throws Exception {
        ((GameApplication) RuntimeEnvironment.getApplication()).setGameState(0);
        // Only created and started here, so that resume happens inside the lock below.
        ActivityController<LoadingScreenActivity> controller = Robolectric.buildActivity(LoadingScreenActivity.class).create().start();
        LoadingScreenActivity loading = controller.get();
        Thread loader;
        // the loading steps wait on the screen's lock, so this all happens while it loads
        synchronized (loading) {
            controller.resume().visible();
            loader = ReflectionHelpers.getField(loading, "loadingThread");
            controller.pause().resume();
            // The same thread object after pause and resume means no second loader was started.
            assertSame(loader, ReflectionHelpers.getField(loading, "loadingThread"));
            controller.recreate();
        }
        LoadingScreenActivity recreated = controller.get();
        // Both loaders are joined before idling, so everything they posted is already queued when
        // the looper runs.
        loader.join();
        ((Thread) ReflectionHelpers.getField(recreated, "loadingThread")).join();
        shadowOf(Looper.getMainLooper()).idle();
        // the destroyed screen leaves the start to the one that replaced it
        assertTrue(loading.isDestroyed());
        assertEquals(GameActivity.class.getName(), shadowOf(recreated).getNextStartedActivity().getComponent().getClassName());
        // A second start would show up here, so null proves the game opened only once.
        assertNull(shadowOf(recreated).getNextStartedActivity());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void eachStateShowsItsLayoutLoadsItsLevelAndCharactersThenOpensTheGame() throws Exception {
        GameApplication application = (GameApplication) RuntimeEnvironment.getApplication();
        // The four arrays below are matched by index to these states.
        int[] states = {0, 12, 25, 40};
        int[] backgrounds = {0xFF203060, 0xFF306020, 0xFF602030, 0xFFC08020};
        String[] floorTextures = {"thess_floor.png", "plateos_floor.png", "thess_floor.png", "sand.png"};
        // the mystery woman and the graffiti guy walk their paths; Zitiana stands
        String[][] characters = {{"MysteryWoman", "Zitiana"}, {}, {"Zitiana", "GraffitiGuy"}, {}};
        for (int s = 0; s < states.length; s++) {
            application.setGameState(states[s]);
            LoadingScreenActivity loading = Robolectric.buildActivity(LoadingScreenActivity.class).setup().get();
            ViewGroup content = loading.findViewById(android.R.id.content);
            assertEquals(backgrounds[s], ((ColorDrawable) content.getChildAt(0).getBackground()).getColor());
            Intent next = null;
            // Waits at most 2000 rounds of 10 ms, about 20 seconds.
            for (int t = 0; t < 2000 && next == null; t++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
                next = shadowOf(loading).getNextStartedActivity();
            }
            assertEquals(GameActivity.class.getName(), next.getComponent().getClassName());
            // Idles again so the last progress updates, posted around the start, reach the views.
            shadowOf(Looper.getMainLooper()).idle();
            ProgressBar bar = loading.findViewById(R.id.progressBar);
            assertEquals(bar.getMax(), bar.getProgress());
            assertEquals("100%", ((TextView) loading.findViewById(R.id.textView)).getText().toString());

            GameEngine engine = application.getGameEngine();
            Model floor = null;
            // If several models are named Floor, the last one wins. With none, floor stays null
            // and the next assertion throws.
            for (Model model : engine.getModels()) {
                if (model.getName().equals("Floor")) {
                    floor = model;
                }
            }
            assertEquals(floorTextures[s], floor.getMaterial().getTextureName());
            // GameEngine has no getter for its characters
            Field field = GameEngine.class.getDeclaredField("animatedModels");
            field.setAccessible(true);
            ArrayList<AnimatedModel> animatedModels = (ArrayList<AnimatedModel>) field.get(engine);
            assertEquals(characters[s].length, animatedModels.size());
            for (int c = 0; c < characters[s].length; c++) {
                AnimatedModel character = animatedModels.get(c);
                assertEquals(characters[s][c], character.getModel().getName());
                boolean walks = !characters[s][c].equals("Zitiana");
                // A character with no path counts as 0, so a standing character expects a null or
                // empty path.
                assertEquals(walks ? 4 : 0, character.getPath() == null ? 0 : character.getPath().size());
                assertEquals(walks, character.isMoving());
                // its animation moves the second joint away from the bind pose
                character.update(0, 250, 1);
                // Element (0, 0) of joint 1 must differ from 1 by more than 1e-3.
                assertNotEquals(1f, character.getJointTransforms()[1].get(0, 0), 1e-3f);
            }
        }
    }
}
