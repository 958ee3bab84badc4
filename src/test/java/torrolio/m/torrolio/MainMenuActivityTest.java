/*
 * Robolectric tests that drive the main menu the way a player does and check its side effects.
 * Opening the menu puts it full screen, asks for storage permission and makes sure an encrypted
 * save file exists. Each button then finishes the menu and starts the next screen, and some of
 * them also set state on GameApplication. The helpers share one save path and one Cryptor:
 * writeSave must run before open() or click(), because the menu reads the file during setup.
 * Settings and credits must start the menu again when they are destroyed, and quit must go home
 * and exit the process with status 0.
 */
package torrolio.m.torrolio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import torrolio.m.torrolio.util.Cryptor;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;

@RunWith(RobolectricTestRunner.class)
public class MainMenuActivityTest {

    /**
     * Decrypts what the menu writes and encrypts what writeSave plants, so it must use the same
     * key and IV as the menu; with any other pair the decrypted text would not match.
     */
    private final Cryptor cryptor = new Cryptor("KEY_PLACEHOLDER_", "IV_PLACEHOLDER__");
    /**
     * The menu reads and writes this file, and it is the only line of the file the tests read
     * back.
     */
    private final File save = new File(Environment.getExternalStorageDirectory(), "Dream2/gameState.txt");

    /**
     * setup() runs create, start and resume, so the save-file work and the permission request in
     * the menu's start-up are done before this returns.
     */
    private MainMenuActivity open() {
        return Robolectric.buildActivity(MainMenuActivity.class).setup().get();
    }

    /**
     * Every menu button is expected to finish the menu; the returned intent is the one it started,
     * so callers can check which screen comes next.
     */
    private Intent click(int id) {
        MainMenuActivity menu = open();
        menu.findViewById(id).performClick();
        assertTrue(menu.isFinishing());
        return shadowOf(menu).getNextStartedActivity();
    }

    private void writeSave(String text) throws Exception {
        // Creates Dream2 if it is missing; without it the write below would fail. Files.write
        // replaces any earlier content.
        save.getParentFile().mkdirs();
        Files.write(save.toPath(), text.getBytes());
    }

    @Test
    public void menuOpensFullScreenAsksForStorageAndCreatesTheSaveFile() throws Exception {
        MainMenuActivity menu = open();
        // Masks out the fullscreen bit of the decor view's flags; any other flags set alongside it
        // do not matter.
        assertTrue((menu.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(menu).getLastRequestedPermission().requestedPermissions[0]);
        // No save exists on a fresh run, so the menu writes a new one whose first line decrypts to
        // state 0.
        assertEquals("0", cryptor.decryptString(Files.readAllLines(save.toPath()).get(0)));
    }

    @Test
    public void anExistingSaveFileIsLeftAsItIs() throws Exception {
        // A state of 12 already on disk must survive the menu's start-up unchanged.
        writeSave(cryptor.encryptString("12"));
        open();
        assertEquals("12", cryptor.decryptString(Files.readAllLines(save.toPath()).get(0)));
    }

    @Test
    public void newGameResetsTheSaveAndOpensTheLoadingScreen() throws Exception {
        writeSave(cryptor.encryptString("25"));
        Intent next = click(R.id.startGameButton);
        assertEquals(LoadingScreenActivity.class.getName(), next.getComponent().getClassName());
        // New game overwrites an earlier state of 25 with 0, both on disk and in the application
        // object.
        assertEquals("0", cryptor.decryptString(Files.readAllLines(save.toPath()).get(0)));
        GameApplication application = (GameApplication) RuntimeEnvironment.getApplication();
        assertEquals(0, application.getGameState());
        assertTrue(application.isNewGame());
    }

    @Test
    public void continueUsesTheSavedStateOnThePlateosLayout() throws Exception {
        writeSave(cryptor.encryptString("12"));
        Intent next = click(R.id.continueButton);
        assertEquals(LoadingScreenActivity.class.getName(), next.getComponent().getClassName());
        GameApplication application = (GameApplication) RuntimeEnvironment.getApplication();
        assertEquals(12, application.getGameState());
        // Continue reads 12 from the save and asks for a full load.
        assertTrue(application.getFullLoading());
        // create() alone sets the content view, which is enough to tell which layout the loading
        // screen chose.
        LoadingScreenActivity loading = Robolectric.buildActivity(LoadingScreenActivity.class, next).create().get();
        View plateos = View.inflate(loading, R.layout.plati_train_station_loading_screen, null);
        View shown = ((ViewGroup) loading.findViewById(android.R.id.content)).getChildAt(0);
        // Layouts are told apart by background colour: the view shown must carry the same colour
        // as a freshly inflated Plateos layout, so state 12 maps to that layout.
        assertEquals(((ColorDrawable) plateos.getBackground()).getColor(), ((ColorDrawable) shown.getBackground()).getColor());
    }

    @Test
    public void continueWithUnreadableSaveStartsAtStateZero() throws Exception {
        GameApplication application = (GameApplication) RuntimeEnvironment.getApplication();
        // Starting from 7 shows the state is reset to 0 when the save cannot be read, not left at
        // its earlier value.
        application.setGameState(7);
        // Plain text, not ciphertext, so decrypting it fails inside the menu.
        writeSave("hello");
        click(R.id.continueButton);
        assertEquals(0, application.getGameState());
    }

    @Test
    public void settingsAndCreditsReopenTheMenuWhenClosed() {
        Intent settings = click(R.id.settingsButton);
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        ActivityController<SettingsActivity> s = Robolectric.buildActivity(SettingsActivity.class, settings).setup();
        // a configuration change only recreates the screen
        shadowOf(s.get()).clearNextStartedActivities();
        s.recreate();
        assertNull(shadowOf(s.get()).getNextStartedActivity());
        // Only a real teardown, unlike the recreate above, starts the menu again.
        s.pause().stop().destroy();
        assertEquals(MainMenuActivity.class.getName(), shadowOf(s.get()).getNextStartedActivity().getComponent().getClassName());

        Intent credits = click(R.id.creditsButton);
        assertEquals(CreditsActivity.class.getName(), credits.getComponent().getClassName());
        ActivityController<CreditsActivity> c = Robolectric.buildActivity(CreditsActivity.class, credits).setup();
        shadowOf(c.get()).clearNextStartedActivities();
        c.recreate();
        assertNull(shadowOf(c.get()).getNextStartedActivity());
        c.pause().stop().destroy();
        assertEquals(MainMenuActivity.class.getName(), shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void quitGoesHomeFinishesEveryActivityAndEndsTheProcess() {
        MainMenuActivity menu = open();
        SecurityManager previous = System.getSecurityManager();
        // An array so the anonymous class can write to it; -1 stays there if exit is never called.
        final int[] exitStatus = {-1};
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                exitStatus[0] = status;
                // Throwing here stops System.exit from ending the test JVM after the status has
                // been recorded.
                throw new SecurityException("exit");
            }
        });
        try {
            menu.findViewById(R.id.quitButton).performClick();
        } catch (SecurityException expected) {
        } finally {
            // Restores the previous manager even if the click throws something else, so later
            // tests can exit normally.
            System.setSecurityManager(previous);
        }
        assertEquals(0, exitStatus[0]);
        assertTrue(menu.isFinishing());
        // Quitting sends the player to the home screen as well as finishing the menu.
        assertTrue(shadowOf(menu).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }
}
