/*
 * Hosts the VR game screen: a GvrView rendered by VrGameRenderer, with three HUD image overlays
 * stacked above it. Gamepad keys become movement and action flags on the shared GameEngine taken
 * from GameApplication. The activity registers itself with that engine, and the show and hide
 * methods swap overlay bitmaps on the UI thread. onResume pushes the application's stored game
 * state into the engine and loads it. onPause reads the engine's state back, stores it in the
 * application and writes it encrypted to a file in external storage.
 */
package torrolio.m.torrolio.vr;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.google.vr.sdk.audio.GvrAudioEngine;
import com.google.vr.sdk.base.AndroidCompat;
import com.google.vr.sdk.base.GvrActivity;
import com.google.vr.sdk.base.GvrView;

import torrolio.m.torrolio.GameApplication;
import torrolio.m.torrolio.GameEngine;
import torrolio.m.torrolio.MainMenuActivity;
import torrolio.m.torrolio.R;
import torrolio.m.torrolio.util.Cryptor;
import torrolio.m.torrolio.util.OBJFileParser;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;

public class VrGameActivity extends GvrActivity {
    private VrGameRenderer renderer;
    private GvrView gvrView;
    private GvrAudioEngine gvrAudioEngine;
    /**
     * Cast of the application context; the manifest must declare GameApplication as the
     * application class, or this cast and the one in initializeGvrView throw ClassCastException.
     */
    private GameApplication application;
    private GameEngine gameEngine;
    private OBJFileParser parser;
    private Cryptor cryptor;

    /**
     * Shows one of three bitmaps: dpadImage, dpadInactiveActionImage or the blank emptyImage.
     */
    private ImageView dpad;
    /**
     * Holds the current item picture, stretched with FIT_XY; every item hide method puts
     * emptyImage here instead of clearing the view.
     */
    private ImageView itemView;
    private Bitmap dpadImage;
    private Bitmap dpadInactiveActionImage;
    /**
     * A blank bitmap shared by every hide method, for both dpad and itemView.
     */
    private Bitmap emptyImage;
    private Bitmap shipWheelImage;
    private Bitmap fuseImage;
    private Bitmap coinImage;
    private Bitmap telescopeViewImage;
    private Bitmap codeImage;
    private Bitmap whiteTowerKeyImage;
    private Bitmap theEndImage;
    private ImageView hintView;

    private ProgressBar loadingBar;

    private boolean ready = false;
    /**
     * Gates both onKeyDown and onKeyUp; while false, every key is reported as unhandled.
     */
    private boolean enableInput = true;



    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        application = (GameApplication)getApplicationContext();
        cryptor = new Cryptor("ENCRYPTION_KEY16", "Dream Lambyrinth");

        // The order matters: initializeGvrView sets the content view and fetches gameEngine.
        // initiateViews then relies on both, through addContentView and
        // gameEngine.setVRGameActivity.
        initializeGvrView();
        initiateViews();
    }


    @Override
    protected void onStart() {
        super.onStart();
        System.out.println("VrGameActivity: onStart");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        System.out.println("VrGameActivity: onRestart");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Check game state
        setGameState(application.getGameState());

        // Load saved state
        loadGameState(application.getFullLoading());
        // Cleared after one use, so later resumes pass false to loadGameState unless something
        // sets the flag again.
        application.setFullLoading(false);
    }

    @Override
    protected void  onPause() {
        super.onPause();
        System.out.println("VRGameActivity: onPause");

        // Persist game state
        File sdCard = Environment.getExternalStorageDirectory();
        // The state file lives in a Dream1 folder under external storage and is overwritten on
        // every pause.
        String fileName = sdCard.toString() + "/Dream1/gameState.txt";

        int state = getGameState();
        // Kept in the application as well, so onResume in the same process can restore it without
        // reading the file.
        application.setGameState(state);

        // Creates the folder if missing; the boolean result is ignored, so an existing folder is
        // fine.
        new File(sdCard, "Dream1").mkdirs();
        try (BufferedWriter writer = new BufferedWriter(new FileWriter(fileName))) {
            // Stores the encrypted decimal text of the state number; for example, state 3 is
            // written as the encryption of "3".
            writer.write(cryptor.encryptString(String.valueOf(state)));
            writer.flush();
            // Asks the media scanner to index the file, with no MIME types and no completion
            // callback.
            MediaScannerConnection.scanFile(getBaseContext(), new String[]{fileName},null, null);
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.out.println("VRGameActivity: onDestroy");
        // isChangingConfigurations is true when the activity is rebuilt, for example on rotation;
        // the main menu is only launched on a real teardown, such as after shutdown.
        if (!isChangingConfigurations()) {
            Intent intent = new Intent(VrGameActivity.this, MainMenuActivity.class);
            startActivity(intent);
        }
    }

    private void initializeGvrView()
    {
        setContentView(R.layout.vr_ui);

        gvrView = findViewById(R.id.gvr_view);

        gvrView.setTransitionViewEnabled(false);

        // Requests an OpenGL ES 2 context with 8-bit RGBA channels, a 16-bit depth buffer and no
        // stencil buffer.
        gvrView.setEGLContextClientVersion(2);
        gvrView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        gvrView.setMultisampling(2);
        // Renders at 70% of full resolution; for example, a 1000-pixel-wide target is drawn 700
        // pixels wide and then scaled up.
        gvrView.setRenderTargetScale(0.7F);
        gvrView.setNeckModelEnabled(true);

        gameEngine = ((GameApplication)getApplicationContext()).getGameEngine();
        renderer = new VrGameRenderer(this, gameEngine);
        // The renderer shares the same engine instance that key handling writes to.
        gvrView.setRenderer(renderer);

        // Returns true only where async reprojection is supported; sustained performance mode is
        // turned on only in that case.
        if (gvrView.setAsyncReprojectionEnabled(true)) {
            // Async reprojection decouples the app framerate from the display framerate,
            // allowing immersive interaction even at the throttled clockrates set by
            // sustained performance mode.
            AndroidCompat.setSustainedPerformanceMode(this, true);
        }

        // Hands the view to GvrActivity, which forwards the activity lifecycle to it.
        setGvrView(gvrView);
    }


    private void initiateViews()
    {
        dpad = new ImageView(getBaseContext());
        itemView = new ImageView(getBaseContext());
        itemView.setScaleType(ImageView.ScaleType.FIT_XY);
        hintView = new ImageView(getBaseContext());

        // Each HUD asset is decoded once here and kept for the activity's lifetime, so show and
        // hide only swap references.
        InputStream inputStream = null;
        try {
            inputStream = getAssets().open("Dream2/images/hud1_1080_active_vr.png");
        } catch (IOException e) {
            e.printStackTrace();
        }

        dpadImage = BitmapFactory.decodeStream(inputStream);

        try {
            inputStream = getAssets().open("Dream2/images/hud1_1080_inactive_vr.png");
        } catch (IOException e) {
            e.printStackTrace();
        }

        dpadInactiveActionImage = BitmapFactory.decodeStream(inputStream);

        // emptyImage
        try {
            inputStream = getAssets().open("Dream2/images/empty_1080.png");
        } catch (IOException e) {
            e.printStackTrace();
        }

        emptyImage = BitmapFactory.decodeStream(inputStream);

        // shipWheelImage
        try {
            inputStream = getAssets().open("Dream2/images/ship_wheel_1080_vr.png");
        } catch (IOException e) {
            e.printStackTrace();
        }

        shipWheelImage = BitmapFactory.decodeStream(inputStream);

        // fuseImage
        try {
            inputStream = getAssets().open("Dream2/images/fuse_1080_vr.png");
        } catch (IOException e) {
            e.printStackTrace();
        }

        fuseImage = BitmapFactory.decodeStream(inputStream);

        // coinImage
        try {
            inputStream = getAssets().open("Dream2/images/coin_1080_vr.png");
        } catch (IOException e) {
            e.printStackTrace();
        }

        coinImage = BitmapFactory.decodeStream(inputStream);

        // telescopeViewImage
        try {
            inputStream = getAssets().open("Dream2/images/teleskopeView_1080.png");
        } catch (IOException e) {
            e.printStackTrace();
        }

        telescopeViewImage = BitmapFactory.decodeStream(inputStream);

        // codeImage
        try {
            inputStream = getAssets().open("Dream2/images/code_1080_vr.png");
        } catch (IOException e) {
            e.printStackTrace();
        }

        codeImage = BitmapFactory.decodeStream(inputStream);

        // whiteTowerKeyImage
        try{
            inputStream = getAssets().open("Dream2/images/white_tower_key_1080_vr.png");
        } catch (IOException e) {
            e.printStackTrace();
        }

        whiteTowerKeyImage = BitmapFactory.decodeStream(inputStream);


        // theEndImage
        try {
            inputStream = getAssets().open("Dream2/images/the_end.png");
        } catch (IOException e) {
            e.printStackTrace();
        }

        theEndImage = BitmapFactory.decodeStream(inputStream);

        // The dpad starts in its inactive look until the engine calls showActivedpad.
        dpad.setImageBitmap(dpadInactiveActionImage);

        // Each addContentView adds a layer over the VR view; dpad is added first and hintView
        // last, so hintView draws on top.
        this.addContentView(dpad, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        this.addContentView(itemView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        this.addContentView(hintView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Registering here lets the engine call the show, hide and input methods below.
        gameEngine.setVRGameActivity(this);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Each direction sets its own flag and clears the other three, so only one movement is
        // active. For example, holding UP and then pressing LEFT switches to moving left only.
        // Returning true consumes the event.
        if(enableInput) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                gameEngine.setMoveForward(true);
                gameEngine.setMoveBackward(false);
                gameEngine.setMoveLeft(false);
                gameEngine.setMoveRight(false);
                return true;
            }

            if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                gameEngine.setMoveForward(false);
                gameEngine.setMoveBackward(true);
                gameEngine.setMoveLeft(false);
                gameEngine.setMoveRight(false);
                return true;
            }

            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                gameEngine.setMoveForward(false);
                gameEngine.setMoveBackward(false);
                gameEngine.setMoveLeft(true);
                gameEngine.setMoveRight(false);
                return true;
            }

            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                gameEngine.setMoveForward(false);
                gameEngine.setMoveBackward(false);
                gameEngine.setMoveLeft(false);
                gameEngine.setMoveRight(true);
                return true;
            }

            // The action buttons only set their flags to true; onKeyUp never resets them.
            if( keyCode == KeyEvent.KEYCODE_BUTTON_A ) {
                gameEngine.setAction1(true);
                return true;
            }

            if( keyCode == KeyEvent.KEYCODE_BUTTON_B ) {
                gameEngine.setAction2(true);
                return true;
            }
        }

        // Reached for any other key, or for any key while input is disabled, so the event stays
        // unhandled.
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        if(enableInput) {
            // Releasing any direction key clears all four movement flags at once.
            if ((keyCode == KeyEvent.KEYCODE_DPAD_UP) ||
                    (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) ||
                    (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) ||
                    (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)) {
                gameEngine.setMoveForward(false);
                gameEngine.setMoveBackward(false);
                gameEngine.setMoveLeft(false);
                gameEngine.setMoveRight(false);

                return true;
            }
        }

        return false;
    }


    /**
     * Turning input off blocks new key presses and releases; movement flags that are already set
     * are left as they are.
     */
    public void setEnableInput(boolean status)
    {
        enableInput = status;
    }


    public boolean getEnableInput()
    {
        return enableInput;
    }

    /**
     * The engine may call these from a non-UI thread; runOnUiThread posts the bitmap change to the
     * main thread, or runs it at once if already on it.
     */
    public void showInactivedpad(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() { dpad.setImageBitmap(dpadInactiveActionImage); }
        });
    }

    public void hideInactivedpad() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() { dpad.setImageBitmap(emptyImage); }
        });
    }

    public void showActivedpad(){

        runOnUiThread(new Runnable() {
            @Override
            public void run() { dpad.setImageBitmap(dpadImage); }
        });
    }

    public void hideActivedpad() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() { dpad.setImageBitmap(emptyImage); }
        });
    }

    /**
     * All item images share itemView, so showing one replaces whatever was there. Any hide method
     * blanks the view no matter which item is shown; for example, hideCoinImage while the fuse is
     * shown removes the fuse.
     */
    public void showShipWheelImage(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() { itemView.setImageBitmap(shipWheelImage); }
        });
    }

    public void hideShipWheelImage() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() { itemView.setImageBitmap(emptyImage); }
        });
    }

    public void showFuseImage(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() { itemView.setImageBitmap(fuseImage); }
        });
    }

    public void hideFuseImage() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() { itemView.setImageBitmap(emptyImage); }
        });
    }

    public void showCoinImage(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() { itemView.setImageBitmap(coinImage); }
        });
    }

    public void hideCoinImage() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                itemView.setImageBitmap(emptyImage);
            }
        });
    }

    public void showTelescopeViewImage(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                itemView.setImageBitmap(telescopeViewImage);
            }
        });
    }

    public void hideTelescopeViewImage() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() { itemView.setImageBitmap(emptyImage); }
        });
    }

    public void showCodeImage(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() { itemView.setImageBitmap(codeImage); }
        });
    }

    public void hideCodeImage() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() { itemView.setImageBitmap(emptyImage); }
        });
    }

    public void showWhiteTowerKeyImage(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() { itemView.setImageBitmap(whiteTowerKeyImage); }
        });
    }

    public void hideWhiteTowerKeyImage() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() { itemView.setImageBitmap(emptyImage); }
        });
    }

    /**
     * The ending image reuses itemView, so a later item show or hide call replaces it.
     */
    public void showTheEndImage(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                itemView.setImageBitmap(theEndImage);
            }
        });
    }

    public void hideTheEndImage() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                itemView.setImageBitmap(emptyImage);
            }
        });
    }

    public void shutdown()
    {
        // finish leads to onDestroy, which starts MainMenuActivity because this is not a
        // configuration change.
        finish();
    }

    public void loadGameState(boolean completeLoading)
    {
        // Called from onResume with the application's full-loading flag; the meaning of the flag
        // is decided by GameEngine.
        gameEngine.loadGameState(completeLoading);
    }

    public void setGameState(int number)
    {
        // Used by onResume to restore the number kept in the application.
        gameEngine.setGameState(number);
    }

    public int getGameState()
    {
        // Read by onPause before the value is saved and encrypted.
        return gameEngine.getGameState();
    }

}
