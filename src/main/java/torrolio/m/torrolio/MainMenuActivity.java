/*
 * Main menu that leads to a new game, a continued game, settings, credits or quit, and keeps the
 * save file Dream2/gameState.txt on external storage. The file holds one line, the game state
 * encrypted by the Cryptor built in onCreate. Each resume makes sure the directory and the file
 * exist. New game overwrites the line with an encrypted 0, and continue decrypts it into the
 * application's game state before the loading screen starts. Each choice except quit finishes this
 * activity after starting the next screen.
 */
package torrolio.m.torrolio;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import torrolio.m.torrolio.util.Cryptor;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class MainMenuActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Request code sent with the storage permission request.
     */
    private static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 1;

    private GameApplication application;
    private Button startGame;
    private Button continueGame;
    private Button settings;
    private Button options;
    private Button credits;
    private Button quit;

    /**
     * Used for every read and write of the save file in this class.
     */
    private Cryptor cryptor;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        setContentView(R.layout.main_menu);
        startGame = findViewById(R.id.startGameButton);
        startGame.setAllCaps(false);
        startGame.setOnClickListener(this);
        continueGame = findViewById(R.id.continueButton);
        continueGame.setAllCaps(false);
        continueGame.setOnClickListener(this);
        settings = findViewById(R.id.settingsButton);
        settings.setAllCaps(false);
        settings.setOnClickListener(this);
        credits = findViewById(R.id.creditsButton);
        credits.setAllCaps(false);
        credits.setOnClickListener(this);
        quit = findViewById(R.id.quitButton);
        quit.setAllCaps(false);
        quit.setOnClickListener(this);


        application = (GameApplication) getApplicationContext();
        cryptor = new Cryptor("KEY_PLACEHOLDER_", "IV_PLACEHOLDER__");
        // Storage permission is asked for at runtime only above API 22, since earlier versions
        // grant it at install time.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            grantPermissions();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        // Runs on every resume, so it also runs again after the permission dialog closes and can
        // then create the file that the first attempt could not.
        checkCreateGameStateFile();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        if (view == startGame) {
            // Resets both the in-memory state and the saved line to 0, so a later continue also
            // starts from 0.
            application.setNewGame(true);
            application.setGameState(0);
            String path = Environment.getExternalStorageDirectory().toString() + "/Dream2/gameState.txt";
            try (BufferedWriter writer = new BufferedWriter(new FileWriter(path))) {
                writer.write(cryptor.encryptString(String.valueOf(0)));
                writer.flush();
                MediaScannerConnection.scanFile(getBaseContext(), new String[]{path}, null, null);
            } catch (IOException e) {
                e.printStackTrace();
                // An old save that cannot be reset must not be continued later.
                new File(path).delete();
            }
            startActivity(new Intent(MainMenuActivity.this, LoadingScreenActivity.class));
            finish();
        } else if (view == continueGame) {
            application.setNewGame(false);
            String path;
            BufferedReader br;
            // -1 means no value was read. After the inner try it stays -1 only if the decrypted
            // line is itself "-1", because a failed parse sets 0.
            int gameState = -1;
            try {
                path = Environment.getExternalStorageDirectory().toString() + "/Dream2/gameState.txt";
                MediaScannerConnection.scanFile(getBaseContext(), new String[]{path}, null, null);
                br = new BufferedReader(new FileReader(path));
                try{
                    // Only the first line is read. A decrypted value that is not an int makes
                    // parseInt throw NumberFormatException, which is an IllegalArgumentException,
                    // and falls back to state 0, as does a NullPointerException.
                    gameState = Integer.parseInt(cryptor.decryptString(br.readLine()));
                }catch (IllegalArgumentException | NullPointerException e){
                    application.setGameState(0);
                    gameState = 0;
                }finally {
                    br.close();
                }
                // Example: a save that decrypts to "20" sets state 20 and full loading, and the
                // loading screen then takes its 19 to 33 branch.
                if(gameState == -1){
                    application.setGameState(0);
                }else{
                    application.setGameState(gameState);
                    application.setFullLoading(true);
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            startActivity(new Intent(MainMenuActivity.this, LoadingScreenActivity.class));
            finish();
        } else if (view == settings) {
            startActivity(new Intent(MainMenuActivity.this, SettingsActivity.class));
            finish();
        } else if (view == credits) {
            startActivity(new Intent(MainMenuActivity.this, CreditsActivity.class));
            finish();
        } else if (view == quit) {
            // The home screen is requested and the task's activities are finished before quit()
            // ends the process with System.exit.
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            this.finishAffinity();
            application.quit();
        }
    }

    private void grantPermissions() {
        // Asks only while the permission is not yet granted. The answer comes back asynchronously,
        // so the file work in checkCreateGameStateFile does not wait for it.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(MainMenuActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
        }
    }

    private void checkCreateGameStateFile() {
        File directory = new File(Environment.getExternalStorageDirectory().toString() + "/Dream2");
        if (!directory.exists()) {
            // mkdir creates a single level, Dream2, directly under the external storage root.
            directory.mkdir();
            System.out.println("Directory created");
        } else {
            System.out.println("Directory exists");
        }

        File gameStateFile = new File(Environment.getExternalStorageDirectory().toString() + "/Dream2/gameState.txt");
        // An existing save is left untouched. Only a missing file is created and given an
        // encrypted 0, and the in-memory state is reset to 0 with it.
        if (!gameStateFile.exists()) {
            try {
                gameStateFile.createNewFile();
                application.setGameState(0);
                String path = Environment.getExternalStorageDirectory().toString() + "/Dream2/gameState.txt";
                try (BufferedWriter writer = new BufferedWriter(new FileWriter(path))) {
                    writer.write(cryptor.encryptString(String.valueOf(0)));
                    writer.flush();
                }
                MediaScannerConnection.scanFile(getBaseContext(), new String[]{path}, null, null);
                System.out.println("File created");
            } catch (IOException e1) {
                // A failure to create or write the file is only logged, and the menu stays usable.
                System.out.println("File NOT created" + e1.getMessage());
            }
        } else {
            System.out.println("File exists");
        }
    }
}
