/*
 * Runs the in-game screen. It builds an OpenGL ES 3 surface that a GameRenderer draws
 * continuously, stacks HUD image views, text views and an ad banner over it, and then hands itself
 * to the shared GameEngine. From then on the engine drives the HUD through the public show, hide
 * and set methods, each of which posts its view change to the UI thread. Touches are routed by
 * exact screen size to a hit-test routine that turns dpad, action-button and drag input into
 * engine flags and camera deltas. Game state is kept in the GameApplication between activities:
 * onResume pushes it into the engine, and onPause copies it back and writes it encrypted to a
 * file.
 */
package torrolio.m.torrolio;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.media.MediaScannerConnection;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Environment;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import torrolio.m.torrolio.util.Cryptor;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Every HUD bitmap is decoded once, during onCreate. After that, the show and hide methods only
 * swap which decoded bitmap a view holds, so no image is read from assets during play.
 */
public class GameActivity extends AppCompatActivity {

    private GLSurfaceView glSurfaceView;
    /**
     * Built with this activity and the engine. GLSurfaceView calls it on its own render thread,
     * separate from the UI thread that handles touches and views.
     */
    private GameRenderer gameRenderer;
    /**
     * Taken from the application, so the same engine instance outlives this activity. It is passed
     * to the renderer and later receives this activity through setGameActivity.
     */
    private GameEngine gameEngine;
    /**
     * Holds the game state, music volume, full-loading flag and antialiasing sample count, which
     * live longer than any one activity.
     */
    private GameApplication application;
    private AdView adView;
    /**
     * Shows ixeioImage or ixeioMutedImage. Only the 1920x1080 and 2340x1080 touch handlers toggle
     * between the two on a tap.
     */
    private ImageView ixeioView;
    /**
     * One shared slot for item pictures. Each item show method replaces whatever item was
     * displayed. Each item hide method blanks the slot, whichever item it currently holds, so
     * hiding the coin after the coffee was shown clears the coffee.
     */
    private ImageView itemView;
    /**
     * One shared slot for hint pictures, used the same way as itemView: a new hint replaces the
     * old one, and any hint's hide clears the slot.
     */
    private ImageView hintView;
    /**
     * Holds the active dpad image, the inactive one, or emptyImage. Which one is set depends on
     * the engine calling the dpad show and hide methods.
     */
    private ImageView dpad;
    /**
     * Written only through setFpsText, which also colours it by frame rate.
     */
    private TextView fpsView;
    /**
     * Written only through setLevelText; -1 blanks it.
     */
    private TextView levelView;
    /**
     * Chosen by screen size in initiateViews: the 1080 files by default, or the 2340 files on a
     * 2340x1080 display.
     */
    private Bitmap dpadImage;
    private Bitmap dpadInactiveActionImage;
    /**
     * Used for hiding. Views are never made invisible; they are given this bitmap instead, so a
     * hidden view keeps its place in the layout.
     */
    private Bitmap emptyImage;
    private Bitmap coinImage;
    private Bitmap giveMeFoodImage;
    private Bitmap idLikeCoffeelImage;
    private Bitmap moreWineImage;
    private Bitmap itsLockedImage;
    private Bitmap coffeeImage;
    private Bitmap ticketImage;
    private Bitmap takeTicketImage;
    private Bitmap iNeedTicketImage;
    private Bitmap wrongTicketImage;
    private Bitmap tooDarkImage;
    private Bitmap itIsInactiveImage;
    private Bitmap suitcaseImage;
    private Bitmap nightVisionGoglesImage;
    private Bitmap nightVisionViewImage;
    private Bitmap terezinaKeyImage;
    private Bitmap apothikiIlikonCardlImage;
    private Bitmap wineBotleImage;
    private Bitmap takeFoodImage;
    private Bitmap spagetiPlateImage;
    private Bitmap takeKeyImage;
    private Bitmap rugHouseKeyImage;
    private Bitmap uvLampImage;
    private Bitmap mixanostasioPinCodeImage;
    private Bitmap line1TicketImage;
    private Bitmap wrongPinImage;
    /**
     * The pair behind the music icon; which one shows is kept in step with the engine's music
     * pause flag by the touch handlers and onResume.
     */
    private Bitmap ixeioImage;
    private Bitmap ixeioMutedImage;
    private Bitmap herouliTouloumpasImage;
    private Bitmap weightImage;
    private Bitmap getInTheBoatImage;
    private Bitmap theEndImage;
    /**
     * The last position of a pointer inside the look area. It is shared by every pointer and every
     * touch handler. A MOVE inside that area adds the difference from this point to the engine's
     * camera values.
     */
    private float mPreviousX = 0;
    private float mPreviousY = 0;
    /**
     * Set by the engine through setEnableInput. While it is false, onTouchEvent ignores every
     * touch but still reports it as consumed.
     */
    private boolean enableInput = true;
    /**
     * Set by showInactivedpad and cleared only by showActivedpad. It keeps repeated
     * showInactivedpad calls from each posting a UI task.
     */
    private boolean inactiveActionImageShown = false;
    /**
     * The real pixel size, including system bars, read once in onCreate. It picks both the HUD
     * images and the touch handler; a size matching none of the handler cases gets no touch
     * handling at all.
     */
    private int displayWidth;
    private int displayHeight;
    /**
     * Used only by onPause, to encrypt the saved state text.
     */
    private Cryptor cryptor;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Hides the status and navigation bars. With IMMERSIVE_STICKY, a swipe shows the bars
        // briefly and they hide again on their own. The LAYOUT flags lay the content out at full
        // size, so it does not shift when the bars appear.
        int UI_OPTIONS = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        getWindow().getDecorView().setSystemUiVisibility(UI_OPTIONS);
        // The cast throws ClassCastException unless the application object is a GameApplication.
        application = (GameApplication) getApplicationContext();
        gameEngine = application.getGameEngine();
        // getRealSize, unlike getSize, counts the area taken by system bars. The stored values are
        // therefore the full panel size that the exact-size checks in initiateViews and
        // onTouchEvent compare against.
        Display display = ((WindowManager)getBaseContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point point = new Point();
        display.getRealSize(point);
        displayWidth = point.x;
        displayHeight = point.y;
        this.cryptor = new Cryptor("KEY_PLACEHOLDER_","IV_PLACEHOLDER__");
        // Must run before initiateViews. It calls setContentView, and the addContentView calls
        // there layer the HUD on top of that content.
        initializeGLSurfaceView();
        //Add AdMob
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        // The banner is created and configured here but added and loaded in initiateViews, so it
        // has to exist before that call.
        adView = new AdView(this);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        initiateViews();
    }

    /**
     * Builds the GL surface from the layout. The client version and the config chooser are set
     * before setRenderer, because GLSurfaceView accepts them only until a renderer is set.
     * Continuous mode redraws every frame without needing requestRender calls.
     */
    private void initializeGLSurfaceView(){

        setContentView(R.layout.game_ui);
        glSurfaceView = findViewById(R.id.gl_view);
        glSurfaceView.setEGLContextClientVersion(3);
        // The chooser reads the sample count from the application when the surface is created, so
        // the antialiasing setting takes effect each time this activity builds its surface.
        glSurfaceView.setEGLConfigChooser(new MyConfigChooser());
        gameRenderer = new GameRenderer(this,gameEngine);
        glSurfaceView.setRenderer(gameRenderer);
        glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
    }

    /**
     * Creates the HUD views, decodes every bitmap from assets, layers the views over the GL
     * surface, starts the ad request and finally registers with the engine. Each asset is opened
     * in its own try, so a failed open only prints a stack trace and loading moves on to the next
     * file.
     */
    private void initiateViews(){

        dpad = new ImageView(getBaseContext());
        itemView = new ImageView(getBaseContext());
        // FIT_XY stretches item and hint bitmaps to the view's size, ignoring their aspect ratio.
        itemView.setScaleType(ImageView.ScaleType.FIT_XY);
        hintView = new ImageView(getBaseContext());
        hintView.setScaleType(ImageView.ScaleType.FIT_XY);
        ixeioView = new ImageView(getBaseContext());
        ixeioView.setScaleType(ImageView.ScaleType.FIT_XY);

        fpsView =  new TextView(getBaseContext());
        fpsView.setTextColor(Color.RED);
        fpsView.setText("fps: ");

        // Moves the fps text 300 pixels down from the top-left corner, so it does not sit on the
        // level text, which stays at the top.
        fpsView.setTranslationY(300f);

        levelView =  new TextView(getBaseContext());
        levelView.setTextColor(Color.MAGENTA);
        levelView.setText("Lvl. ");
        levelView.setTextSize(20f);

        InputStream inputStream = null;
        try
        {
            // The 1080 HUD files are the default for every screen size, including the smaller
            // heights that have their own touch layouts.
            inputStream=getAssets().open("Dream2/images/hud1_1080_active.png");

        } catch (IOException e){
            e.printStackTrace();
        }
        dpadImage = BitmapFactory.decodeStream(inputStream);

        try
        {
            inputStream=getAssets().open("Dream2/images/hud1_1080_inactive.png");

        } catch (IOException e){
            e.printStackTrace();
        }
        dpadInactiveActionImage = BitmapFactory.decodeStream(inputStream);

        // 2340x1080 screens have their own HUD images
        if(displayWidth==2340&&displayHeight==1080){

            // Replaces the pair decoded above. Any other size keeps the 1080 pair.
            try
            {
                inputStream=getAssets().open("Dream2/images/hud1_2340_active.png");

            } catch (IOException e){
                e.printStackTrace();
            }
            dpadImage = BitmapFactory.decodeStream(inputStream);

            try
            {
                inputStream=getAssets().open("Dream2/images/hud1_2340_inactive.png");

            } catch (IOException e){
                e.printStackTrace();
            }
            dpadInactiveActionImage = BitmapFactory.decodeStream(inputStream);
        }

        try
        {
            // Every hide method sets this bitmap, so it is loaded before any of the images it
            // replaces.
            inputStream=getAssets().open("Dream2/images/empty_1080.png");

        } catch (IOException e){
            e.printStackTrace();
        }
        emptyImage = BitmapFactory.decodeStream(inputStream);

        try
        {
            inputStream=getAssets().open("Dream2/images/hi_id_like_a_coffee.png");

        } catch (IOException e){
            e.printStackTrace();
        }
        idLikeCoffeelImage = BitmapFactory.decodeStream(inputStream);

        try
        {
            inputStream=getAssets().open("Dream2/images/give_me_food.png");

        } catch (IOException e){
            e.printStackTrace();
        }
        giveMeFoodImage = BitmapFactory.decodeStream(inputStream);

        try
        {
            inputStream=getAssets().open("Dream2/images/coin_1080.png");

        } catch (IOException e){
            e.printStackTrace();
        }
        coinImage = BitmapFactory.decodeStream(inputStream);

        try
        {
            inputStream=getAssets().open("Dream2/images/more_wine.png");

        } catch (IOException e){
            e.printStackTrace();
        }
        moreWineImage = BitmapFactory.decodeStream(inputStream);

        try
        {
            inputStream=getAssets().open("Dream2/images/its_locked.png");

        } catch (IOException e){
            e.printStackTrace();
        }
        itsLockedImage = BitmapFactory.decodeStream(inputStream);

        try
        {
            inputStream=getAssets().open("Dream2/images/coffee_1080.png");

        } catch (IOException e){
            e.printStackTrace();
        }
        coffeeImage = BitmapFactory.decodeStream(inputStream);

        try
        {
            inputStream=getAssets().open("Dream2/images/train_ticket_1080.png");

        } catch (IOException e){
            e.printStackTrace();
        }
        ticketImage = BitmapFactory.decodeStream(inputStream);

        try
        {
            inputStream=getAssets().open("Dream2/images/take_that_ticket.png");

        } catch (IOException e){
            e.printStackTrace();
        }
        takeTicketImage = BitmapFactory.decodeStream(inputStream);

        try
        {
            inputStream=getAssets().open("Dream2/images/needs_ticket.png");

        } catch (IOException e){
            e.printStackTrace();
        }
        iNeedTicketImage = BitmapFactory.decodeStream(inputStream);

        try
        {
            inputStream=getAssets().open("Dream2/images/wrong_ticket.png");

        } catch (IOException e){
            e.printStackTrace();
        }
        wrongTicketImage = BitmapFactory.decodeStream(inputStream);

        try
        {
            inputStream=getAssets().open("Dream2/images/too_dark.png");

        } catch (IOException e){
            e.printStackTrace();
        }
        tooDarkImage = BitmapFactory.decodeStream(inputStream);

        try
        {
            inputStream=getAssets().open("Dream2/images/it_is_inactive.png");

        } catch (IOException e){
            e.printStackTrace();
        }
        itIsInactiveImage = BitmapFactory.decodeStream(inputStream);

        try
        {
            inputStream=getAssets().open("Dream2/images/suitcase.png");

        } catch (IOException e){
            e.printStackTrace();
        }
        suitcaseImage = BitmapFactory.decodeStream(inputStream);

        try
        {
            inputStream=getAssets().open("Dream2/images/nightVisionGogles.png");

        } catch (IOException e){
            e.printStackTrace();
        }
        nightVisionGoglesImage = BitmapFactory.decodeStream(inputStream);

        try
        {
            inputStream=getAssets().open("Dream2/images/nightVisionView.png");

        } catch (IOException e){
            e.printStackTrace();
        }
        nightVisionViewImage = BitmapFactory.decodeStream(inputStream);

        try
        {
            inputStream=getAssets().open("Dream2/images/terezinaKeyImage.png");

        } catch (IOException e){
            e.printStackTrace();
        }
        terezinaKeyImage = BitmapFactory.decodeStream(inputStream);

        try
        {
            inputStream=getAssets().open("Dream2/images/apothiki_ilikon_card.png");

        } catch (IOException e){
            e.printStackTrace();
        }
        apothikiIlikonCardlImage = BitmapFactory.decodeStream(inputStream);

        try
        {
            inputStream=getAssets().open("Dream2/images/wine_botle.png");

        } catch (IOException e){
            e.printStackTrace();
        }
        wineBotleImage = BitmapFactory.decodeStream(inputStream);

        try
        {
            inputStream=getAssets().open("Dream2/images/take_some_food.png");

        } catch (IOException e){
            e.printStackTrace();
        }
        takeFoodImage = BitmapFactory.decodeStream(inputStream);

        try
        {
            inputStream=getAssets().open("Dream2/images/spageti_plate_image.png");

        } catch (IOException e){
            e.printStackTrace();
        }
        spagetiPlateImage = BitmapFactory.decodeStream(inputStream);

        try
        {
            inputStream=getAssets().open("Dream2/images/take_that_key.png");

        } catch (IOException e){
            e.printStackTrace();
        }
        takeKeyImage = BitmapFactory.decodeStream(inputStream);

        try
        {
            inputStream=getAssets().open("Dream2/images/rug_house_key.png");

        } catch (IOException e){
            e.printStackTrace();
        }
        rugHouseKeyImage = BitmapFactory.decodeStream(inputStream);

        try
        {
            inputStream=getAssets().open("Dream2/images/uvLamp.png");

        } catch (IOException e){
            e.printStackTrace();
        }
        uvLampImage = BitmapFactory.decodeStream(inputStream);

        try
        {
            inputStream=getAssets().open("Dream2/images/mixanostasioPinCode.png");

        } catch (IOException e){
            e.printStackTrace();
        }
        mixanostasioPinCodeImage = BitmapFactory.decodeStream(inputStream);

        try
        {
            inputStream=getAssets().open("Dream2/images/train_ticket_line1.png");

        } catch (IOException e){
            e.printStackTrace();
        }
        line1TicketImage = BitmapFactory.decodeStream(inputStream);

        try
        {
            inputStream=getAssets().open("Dream2/images/wrongPin.png");

        } catch (IOException e){
            e.printStackTrace();
        }
        wrongPinImage = BitmapFactory.decodeStream(inputStream);

        try
        {
            inputStream=getAssets().open("Dream2/images/herouli_touloumpas.png");

        } catch (IOException e){
            e.printStackTrace();
        }
        herouliTouloumpasImage = BitmapFactory.decodeStream(inputStream);

        try
        {
            inputStream=getAssets().open("Dream2/images/weight.png");

        } catch (IOException e){
            e.printStackTrace();
        }
        weightImage = BitmapFactory.decodeStream(inputStream);

        try
        {
            inputStream=getAssets().open("Dream2/images/getInTheBoatImage.png");

        } catch (IOException e){
            e.printStackTrace();
        }
        getInTheBoatImage = BitmapFactory.decodeStream(inputStream);

        try
        {
            inputStream=getAssets().open("Dream2/images/the_end.png");

        } catch (IOException e){
            e.printStackTrace();
        }
        theEndImage = BitmapFactory.decodeStream(inputStream);

        try
        {
            inputStream=getAssets().open("Dream2/images/ixeio.png");

        } catch (IOException e){
            e.printStackTrace();
        }
        ixeioImage = BitmapFactory.decodeStream(inputStream);

        try
        {
            inputStream=getAssets().open("Dream2/images/ixeio_muted.png");

        } catch (IOException e){
            e.printStackTrace();
        }
        ixeioMutedImage = BitmapFactory.decodeStream(inputStream);

        // The dpad starts on the inactive image while inactiveActionImageShown is still false. The
        // first showInactivedpad call therefore still posts its update.
        dpad.setImageBitmap(dpadInactiveActionImage);
        // The icon starts unmuted; onResume sets it the same way along with unpausing the music.
        ixeioView.setImageBitmap(ixeioImage);
        // Views added later are drawn above earlier ones. The order gives itemView at the bottom,
        // then hintView, levelView, fpsView, the mute icon and the dpad, with the ad banner added
        // last and drawn on top.
        addContentView(itemView,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        // Hints sit above items, so a hint covers an item picture where their areas overlap.
        addContentView(hintView,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        addContentView(levelView,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        addContentView(fpsView,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        addContentView(ixeioView,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        addContentView(dpad,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));

        // The banner fills the width and is only as tall as the ad.
        RelativeLayout.LayoutParams relativeParams =
        new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, // width
                RelativeLayout.LayoutParams.WRAP_CONTENT // height
        );
        relativeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        relativeParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        addContentView(adView, relativeParams);

        adView.loadAd(new AdRequest.Builder().build());
        // Only clicking, leaving the app and closing are acted on. The load, load-failure and open
        // callbacks are left empty.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClicked() {
                // Runs this activity's onPause logic directly. That pauses the music and writes
                // the current state to the save file while the ad takes the player's attention.
                onPause();
            }

            @Override
            public void onAdLeftApplication() {
                // Same handling as a click, for when the ad opens another app.
                onPause();
            }

            @Override
            public void onAdClosed() {
                // Runs the onResume logic, which reloads the engine from the application's state
                // and unpauses the music after the ad is closed.
                onResume();
            }
        });

        // Done last, once every view and bitmap is set, so engine calls to the show and hide
        // methods find them initialised.
        gameEngine.setGameActivity(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * Each time the activity comes to the foreground, pushes the application's stored values into
     * the engine in this order: state, volume, then loadGameState.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Applied again so fullscreen is requested each time the activity returns to the
        // foreground, not only at creation.
        int UI_OPTIONS = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        getWindow().getDecorView().setSystemUiVisibility(UI_OPTIONS);

        gameEngine.setGameState(application.getGameState());
        gameEngine.setMusicVolume(application.getMusicVolume());
        // The flag is passed once and then cleared. Only the first resume after it is set gets
        // true; later resumes, such as after an ad, pass false.
        gameEngine.loadGameState(application.getFullLoading());
        application.setFullLoading(false);
        // Resets the icon to unmuted to match setPauseMusic(false) below, even if the player had
        // muted before pausing.
        ixeioView.setImageBitmap(ixeioImage);
        gameEngine.setPauseMusic(false);

        // States from 34 up get prepareSunnyBeach(false) here and prepareSunnyBeach(true) in
        // onPause; both sides use the same threshold.
        if(application.getGameState()>=34){

            gameEngine.prepareSunnyBeach(false);
        }
    }

    /**
     * Pauses the music and saves the game state: first into the application for the next onResume,
     * then into a file.
     */
    @Override
    protected void onPause() {
        super.onPause();
        gameEngine.setPauseMusic(true);
        if(application.getGameState()>=34){

            // The mirror of the onResume call, with true, for the same range of states.
            gameEngine.prepareSunnyBeach(true);
        }
        // The engine is the source of truth. Its state is copied into the application before
        // writing, so onResume gets the same value even when the file cannot be written.
        int state = this.gameEngine.getGameState();
        application.setGameState(state);
        ///Save GameState
        // A fixed file under external storage. FileWriter without append replaces the whole
        // file each time, so it only ever holds the latest state.
        String filePath = Environment.getExternalStorageDirectory().toString() + "/Dream2/gameState.txt";
        // try-with-resources closes the writer and the file even when writing fails. If the Dream2
        // folder is missing or storage cannot be written, the FileWriter constructor throws, the
        // stack trace is printed, and the copy in the application is the only saved state.
        try (BufferedWriter writer = new BufferedWriter(new FileWriter(filePath))) {
            // Only the state number is stored; for example, state 12 is written as the encryption
            // of the text "12".
            writer.write(cryptor.encryptString(String.valueOf(state)));
            writer.flush();
            // Asks the media scanner to index the file, so it shows up to file browsers. The two
            // nulls mean no MIME type hint and no completion callback.
            MediaScannerConnection.scanFile(getBaseContext(), new String[]{filePath}, null, null);
        }
        catch (IOException e){e.printStackTrace();}

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Routes every touch to the handler whose layout matches the exact screen size. The checks are
     * separate ifs, but the sizes are distinct, so at most one handler runs. A 1080-high screen of
     * any width other than 1920 or 2340, or any height not listed, gets no handling; the event is
     * still reported as consumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent e) {

        if(enableInput){

            // Heights 600 through 810 match on height alone, whatever the width.
            if(displayHeight==600){

                multiTouchProcess_600(e);
            }

            if(displayHeight==720){

                multiTouchProcess_720(e);
            }

            if(displayHeight==752){

                multiTouchProcess_752(e);
            }

            if(displayHeight==800){

                multiTouchProcess_800(e);
            }

            if(displayHeight==810){

                multiTouchProcess_810(e);
            }

            if(displayHeight==1080&&displayWidth==1920){

                multiTouchProcess_1920_1080(e);
            }

            if(displayHeight==1080&&displayWidth==2340){

                multiTouchProcess_2340_1080(e);
            }
        }
    return true;
    }

    /**
     * Hit-tests every pointer in the event against the layout for 600-pixel-high screens. The
     * action is the same for all pointers, so on a DOWN every finger already on the screen is
     * tested again, not only the new one. Dpad keys set one direction and clear the other three,
     * action keys set a flag, and drags in the look area feed camera deltas.
     */
    private void multiTouchProcess_600(MotionEvent e) {

        int pointerCount = e.getPointerCount();

        int action = e.getActionMasked();

        // Pointers are tested in index order. When two fingers rest on different dpad keys, the
        // direction of the higher index is the one left set.
        for (int p = 0; p < pointerCount; p++) {
            final float x = e.getX(p);
            final float y = e.getY(p);

            switch (action){
                // For this layout: forward x 77–150, y 322–399; back y 474–549; left x 0–77, y
                // 400–474; right x 151–228. The centre square, for example (100,430), matches no
                // key and changes nothing.
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_DOWN: {
                    if (x >= 77 && x <= 150 && y >= 322 && y <= 399) {

                        gameEngine.setMoveForward(true);
                        gameEngine.setMoveBackward(false);
                        gameEngine.setMoveLeft(false);
                        gameEngine.setMoveRight(false);
                    }
                    else if(x >= 77 && x <= 150 && y >= 474 && y <= 549){

                        gameEngine.setMoveForward(false);
                        gameEngine.setMoveBackward(true);
                        gameEngine.setMoveLeft(false);
                        gameEngine.setMoveRight(false);
                    }
                    else if(x >= 0 && x <= 77 && y >= 400 && y <= 474){

                        gameEngine.setMoveForward(false);
                        gameEngine.setMoveBackward(false);
                        gameEngine.setMoveLeft(true);
                        gameEngine.setMoveRight(false);
                    }
                    else if(x > 150 && x <= 228 && y >= 400 && y <= 474){

                        gameEngine.setMoveForward(false);
                        gameEngine.setMoveBackward(false);
                        gameEngine.setMoveLeft(false);
                        gameEngine.setMoveRight(true);
                    }
                    else if(x > 595 && x <= 646 && y >= 480 && y < 530){

                        // Action keys only ever set their flags to true here; nothing in this
                        // class sets them back to false.
                        gameEngine.setAction1(true);
                    }
                    else if(x > 700 && x <= 780 && y >= 480 && y < 530){

                        gameEngine.setAction2(true);
                    }
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    // On a MOVE, every pointer is tested again. One on a key sets that direction.
                    // For a MOVE, getActionIndex is 0, so the clearing branch matches only pointer
                    // 0, or another pointer at exactly its coordinates; other pointers outside the
                    // keys leave the flags alone.
                    if (x >= 77 && x <= 150 && y >= 322 && y <= 399) {

                        gameEngine.setMoveForward(true);
                        gameEngine.setMoveBackward(false);
                        gameEngine.setMoveLeft(false);
                        gameEngine.setMoveRight(false);
                    }
                    else if(x >= 77 && x <= 150 && y >= 474 && y <= 549){

                        gameEngine.setMoveForward(false);
                        gameEngine.setMoveBackward(true);
                        gameEngine.setMoveLeft(false);
                        gameEngine.setMoveRight(false);
                    }
                    else if(x >= 0 && x <= 77 && y >= 400 && y <= 474){

                        gameEngine.setMoveForward(false);
                        gameEngine.setMoveBackward(false);
                        gameEngine.setMoveLeft(true);
                        gameEngine.setMoveRight(false);
                    }
                    else if(x > 150 && x <= 228 && y >= 400 && y <= 474){

                        gameEngine.setMoveForward(false);
                        gameEngine.setMoveBackward(false);
                        gameEngine.setMoveLeft(false);
                        gameEngine.setMoveRight(true);
                    }
                    else if(x == e.getX(e.getActionIndex()) && y == e.getY(e.getActionIndex())){

                        // the primary pointer moved off the dpad
                        gameEngine.setMoveForward(false);
                        gameEngine.setMoveBackward(false);
                        gameEngine.setMoveLeft(false);
                        gameEngine.setMoveRight(false);
                    }

                    // Look area x 259–1024, y 0–440, right of the dpad and above the action keys,
                    // which start at y 480. Example: the stored point is (500,200) and the pointer
                    // is now at (512,194), so dx is 12 and dy is -6, and both are added to the
                    // engine's moveX and moveY.
                    if (x > 258 && x <= 1024 && y >= 0 && y <= 440) {
                        float dx = x - mPreviousX;
                        float dy = y - mPreviousY;
                        gameEngine.setMoveX(gameEngine.getMoveX() + dx);
                        gameEngine.setMoveY(gameEngine.getMoveY() + dy);
                    }
                    break;
                }
                case MotionEvent.ACTION_POINTER_UP:
                case MotionEvent.ACTION_UP:{
                    // getActionIndex gives the pointer that went up, so only that pointer is
                    // tested. Lifting it inside any dpad key clears all four directions; lifting
                    // it anywhere else leaves them as they are.
                    if (x == e.getX(e.getActionIndex()) && y == e.getY(e.getActionIndex())) {
                        if (x >= 77 && x <= 150 && y >= 322 && y <= 399) {

                            gameEngine.setMoveForward(false);
                            gameEngine.setMoveBackward(false);
                            gameEngine.setMoveLeft(false);
                            gameEngine.setMoveRight(false);
                        } else if (x >= 77 && x <= 150 && y >= 474 && y <= 549) {

                            gameEngine.setMoveForward(false);
                            gameEngine.setMoveBackward(false);
                            gameEngine.setMoveLeft(false);
                            gameEngine.setMoveRight(false);
                        } else if (x >= 0 && x <= 77 && y >= 400 && y <= 474) {

                            gameEngine.setMoveForward(false);
                            gameEngine.setMoveBackward(false);
                            gameEngine.setMoveLeft(false);
                            gameEngine.setMoveRight(false);
                        } else if (x > 150 && x <= 228 && y >= 400 && y <= 474) {

                            gameEngine.setMoveForward(false);
                            gameEngine.setMoveBackward(false);
                            gameEngine.setMoveLeft(false);
                            gameEngine.setMoveRight(false);
                        }
                    }
                    break;
                }

            }

            // Stored after the switch so the next MOVE measures from this point. A DOWN inside the
            // area also stores it, so the first drag step starts from where the finger landed, not
            // from an older position.
            if (x > 258 && x <= 1024 && y >= 0 && y <= 440) {

                mPreviousX = x;
                mPreviousY = y;
            }
        }
    }

    /**
     * Same flow as the 600 handler, with coordinates for 720-pixel-high screens; only the
     * rectangles and the look area differ.
     */
    private void multiTouchProcess_720(MotionEvent e) {

        int pointerCount = e.getPointerCount();

        int action = e.getActionMasked();

        for (int p = 0; p < pointerCount; p++) {
            final float x = e.getX(p);
            final float y = e.getY(p);

            switch (action){
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_DOWN: {
                    // Forward x 100–200, y 420–520; back y 620–720; left x 0–100, y 520–620; right
                    // x 201–300. Shared edges go to the earlier test, so (100,520) counts as
                    // forward, not left.
                    if (x >= 100 && x <= 200 && y >= 420 && y <= 520) {

                        gameEngine.setMoveForward(true);
                        gameEngine.setMoveBackward(false);
                        gameEngine.setMoveLeft(false);
                        gameEngine.setMoveRight(false);
                    }
                    else if(x >= 100 && x <= 200 && y >= 620 && y <= 720){

                        gameEngine.setMoveForward(false);
                        gameEngine.setMoveBackward(true);
                        gameEngine.setMoveLeft(false);
                        gameEngine.setMoveRight(false);
                    }
                    else if(x >= 0 && x <= 100 && y >= 520 && y <= 620){

                        gameEngine.setMoveForward(false);
                        gameEngine.setMoveBackward(false);
                        gameEngine.setMoveLeft(true);
                        gameEngine.setMoveRight(false);
                    }
                    else if(x > 200 && x <= 300 && y >= 520 && y <= 620){

                        gameEngine.setMoveForward(false);
                        gameEngine.setMoveBackward(false);
                        gameEngine.setMoveLeft(false);
                        gameEngine.setMoveRight(true);
                    }
                    else if(x > 756 && x <= 832 && y >= 625 && y < 706){

                        gameEngine.setAction1(true);
                    }
                    else if(x > 904 && x <= 980 && y >= 625 && y < 706){

                        gameEngine.setAction2(true);
                    }
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    if (x >= 100 && x <= 200 && y >= 420 && y <= 520) {

                        gameEngine.setMoveForward(true);
                        gameEngine.setMoveBackward(false);
                        gameEngine.setMoveLeft(false);
                        gameEngine.setMoveRight(false);
                    }
                    else if(x >= 100 && x <= 200 && y >= 620 && y <= 720){

                        gameEngine.setMoveForward(false);
                        gameEngine.setMoveBackward(true);
                        gameEngine.setMoveLeft(false);
                        gameEngine.setMoveRight(false);
                    }
                    else if(x >= 0 && x <= 100 && y >= 520 && y <= 620){

                        gameEngine.setMoveForward(false);
                        gameEngine.setMoveBackward(false);
                        gameEngine.setMoveLeft(true);
                        gameEngine.setMoveRight(false);
                    }
                    else if(x > 200 && x <= 300 && y >= 520 && y <= 620){

                        gameEngine.setMoveForward(false);
                        gameEngine.setMoveBackward(false);
                        gameEngine.setMoveLeft(false);
                        gameEngine.setMoveRight(true);
                    }
                    else if(x == e.getX(e.getActionIndex()) && y == e.getY(e.getActionIndex())){

                        // the primary pointer moved off the dpad
                        gameEngine.setMoveForward(false);
                        gameEngine.setMoveBackward(false);
                        gameEngine.setMoveLeft(false);
                        gameEngine.setMoveRight(false);
                    }

                    // Look area x 341–1194, y 0–570. It lies clear of the dpad, which ends at x
                    // 300, and of the action keys, which start at y 625, so a drag cannot also
                    // press a key.
                    if (x > 340 && x <= 1194 && y >= 0 && y <= 570) {
                        float dx = x - mPreviousX;
                        float dy = y - mPreviousY;
                        gameEngine.setMoveX(gameEngine.getMoveX() + dx);
                        gameEngine.setMoveY(gameEngine.getMoveY() + dy);
                    }
                    break;
                }
                case MotionEvent.ACTION_POINTER_UP:
                case MotionEvent.ACTION_UP:{
                    // Only the lifted pointer is checked, against the same four keys as the DOWN
                    // case.
                    if (x == e.getX(e.getActionIndex()) && y == e.getY(e.getActionIndex())) {
                        if (x >= 100 && x <= 200 && y >= 420 && y <= 520) {

                            gameEngine.setMoveForward(false);
                            gameEngine.setMoveBackward(false);
                            gameEngine.setMoveLeft(false);
                            gameEngine.setMoveRight(false);
                        } else if (x >= 100 && x <= 200 && y >= 620 && y <= 720) {

                            gameEngine.setMoveForward(false);
                            gameEngine.setMoveBackward(false);
                            gameEngine.setMoveLeft(false);
                            gameEngine.setMoveRight(false);
                        } else if (x >= 0 && x <= 100 && y >= 520 && y <= 620) {

                            gameEngine.setMoveForward(false);
                            gameEngine.setMoveBackward(false);
                            gameEngine.setMoveLeft(false);
                            gameEngine.setMoveRight(false);
                        } else if (x > 200 && x <= 300 && y >= 520 && y <= 620) {

                            gameEngine.setMoveForward(false);
                            gameEngine.setMoveBackward(false);
                            gameEngine.setMoveLeft(false);
                            gameEngine.setMoveRight(false);
                        }
                    }
                    break;
                }

            }

            // Keeps the drag origin for the next MOVE, using the same look area as the delta test
            // above.
            if (x > 340 && x <= 1194 && y >= 0 && y <= 570) {

                mPreviousX = x;
                mPreviousY = y;
            }
        }
    }

    /**
     * The 752-pixel layout. Its keys overlap at some corners, so the order of the tests decides
     * which one wins.
     */
    private void multiTouchProcess_752(MotionEvent e) {

        int pointerCount = e.getPointerCount();

        int action = e.getActionMasked();

        for (int p = 0; p < pointerCount; p++) {
            final float x = e.getX(p);
            final float y = e.getY(p);

            switch (action){
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_DOWN: {
                    // Forward x 105–210, y 438–556; back y 633–748; left x 0–114, y 540–638; right
                    // x 205–316. Left and right overlap forward at y 540–556: a touch at (110,545)
                    // is inside both forward and left, and forward wins because it is tested
                    // first.
                    if (x >= 105 && x <= 210 && y >= 438 && y <= 556) {

                        gameEngine.setMoveForward(true);
                        gameEngine.setMoveBackward(false);
                        gameEngine.setMoveLeft(false);
                        gameEngine.setMoveRight(false);
                    }
                    else if(x >= 105 && x <= 210 && y >= 633 && y <= 748){

                        gameEngine.setMoveForward(false);
                        gameEngine.setMoveBackward(true);
                        gameEngine.setMoveLeft(false);
                        gameEngine.setMoveRight(false);
                    }
                    else if(x >= 0 && x <= 114 && y >= 540 && y <= 638){

                        gameEngine.setMoveForward(false);
                        gameEngine.setMoveBackward(false);
                        gameEngine.setMoveLeft(true);
                        gameEngine.setMoveRight(false);
                    }
                    else if(x > 204 && x <= 316 && y >= 540 && y <= 638){

                        gameEngine.setMoveForward(false);
                        gameEngine.setMoveBackward(false);
                        gameEngine.setMoveLeft(false);
                        gameEngine.setMoveRight(true);
                    }
                    else if(x > 812 && x <= 890 && y >= 646 && y < 726){

                        gameEngine.setAction1(true);
                    }
                    else if(x > 968 && x <= 1044 && y >= 646 && y < 726){

                        gameEngine.setAction2(true);
                    }
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    if (x >= 105 && x <= 210 && y >= 438 && y <= 556) {

                        gameEngine.setMoveForward(true);
                        gameEngine.setMoveBackward(false);
                        gameEngine.setMoveLeft(false);
                        gameEngine.setMoveRight(false);
                    }
                    else if(x >= 105 && x <= 210 && y >= 633 && y <= 748){

                        gameEngine.setMoveForward(false);
                        gameEngine.setMoveBackward(true);
                        gameEngine.setMoveLeft(false);
                        gameEngine.setMoveRight(false);
                    }
                    else if(x >= 0 && x <= 114 && y >= 540 && y <= 638){

                        gameEngine.setMoveForward(false);
                        gameEngine.setMoveBackward(false);
                        gameEngine.setMoveLeft(true);
                        gameEngine.setMoveRight(false);
                    }
                    else if(x > 204 && x <= 316 && y >= 540 && y <= 638){

                        gameEngine.setMoveForward(false);
                        gameEngine.setMoveBackward(false);
                        gameEngine.setMoveLeft(false);
                        gameEngine.setMoveRight(true);
                    }
                    else if(x == e.getX(e.getActionIndex()) && y == e.getY(e.getActionIndex())){

                        // the primary pointer moved off the dpad
                        gameEngine.setMoveForward(false);
                        gameEngine.setMoveBackward(false);
                        gameEngine.setMoveLeft(false);
                        gameEngine.setMoveRight(false);
                    }

                    // Look area x 381–1270, y 0–570. Example: a finger at (700,300) with the
                    // stored point at (690,310) adds 10 to moveX and -10 to moveY.
                    if (x > 380 && x <= 1270 && y >= 0 && y <= 570) {
                        float dx = x - mPreviousX;
                        float dy = y - mPreviousY;
                        gameEngine.setMoveX(gameEngine.getMoveX() + dx);
                        gameEngine.setMoveY(gameEngine.getMoveY() + dy);
                    }
                    break;
                }
                case MotionEvent.ACTION_POINTER_UP:
                case MotionEvent.ACTION_UP:{
                    // The lifted pointer is tested against the four keys, including the
                    // overlapping corners; a release in any of them clears every direction.
                    if (x == e.getX(e.getActionIndex()) && y == e.getY(e.getActionIndex())) {
                        if (x >= 105 && x <= 210 && y >= 438 && y <= 556) {

                            gameEngine.setMoveForward(false);
                            gameEngine.setMoveBackward(false);
                            gameEngine.setMoveLeft(false);
                            gameEngine.setMoveRight(false);
                        } else if (x >= 105 && x <= 210 && y >= 633 && y <= 748) {

                            gameEngine.setMoveForward(false);
                            gameEngine.setMoveBackward(false);
                            gameEngine.setMoveLeft(false);
                            gameEngine.setMoveRight(false);
                        } else if (x >= 0 && x <= 114 && y >= 540 && y <= 638) {

                            gameEngine.setMoveForward(false);
                            gameEngine.setMoveBackward(false);
                            gameEngine.setMoveLeft(false);
                            gameEngine.setMoveRight(false);
                        } else if (x > 204 && x <= 316 && y >= 540 && y <= 638) {

                            gameEngine.setMoveForward(false);
                            gameEngine.setMoveBackward(false);
                            gameEngine.setMoveLeft(false);
                            gameEngine.setMoveRight(false);
                        }
                    }
                    break;
                }

            }

            // The drag origin is updated only inside the look area, so a finger sliding out and
            // back in measures its next step from where it last was inside.
            if (x > 380 && x <= 1270 && y >= 0 && y <= 570) {

                mPreviousX = x;
                mPreviousY = y;
            }
        }
    }

    /**
     * The 800-pixel layout; flow and flag rules are the same as in the other handlers.
     */
    private void multiTouchProcess_800(MotionEvent e) {

        int pointerCount = e.getPointerCount();

        int action = e.getActionMasked();

        for (int p = 0; p < pointerCount; p++) {
            final float x = e.getX(p);
            final float y = e.getY(p);

            switch (action){
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_DOWN: {
                    // Forward x 110–205, y 470–575; back y 680–785; left x 0–110, y 580–675; right
                    // x 206–320. Rows 576–579 and 676–679 fall between keys, so a touch at
                    // (150,578) sets nothing.
                    if (x >= 110 && x <= 205 && y >= 470 && y <= 575) {

                        gameEngine.setMoveForward(true);
                        gameEngine.setMoveBackward(false);
                        gameEngine.setMoveLeft(false);
                        gameEngine.setMoveRight(false);
                    }
                    else if(x >= 110 && x <= 205 && y >= 680 && y <= 785){

                        gameEngine.setMoveForward(false);
                        gameEngine.setMoveBackward(true);
                        gameEngine.setMoveLeft(false);
                        gameEngine.setMoveRight(false);
                    }
                    else if(x >= 0 && x <= 110 && y >= 580 && y <= 675){

                        gameEngine.setMoveForward(false);
                        gameEngine.setMoveBackward(false);
                        gameEngine.setMoveLeft(true);
                        gameEngine.setMoveRight(false);
                    }
                    else if(x > 205 && x <= 320 && y >= 580 && y <= 675){

                        gameEngine.setMoveForward(false);
                        gameEngine.setMoveBackward(false);
                        gameEngine.setMoveLeft(false);
                        gameEngine.setMoveRight(true);
                    }
                    else if(x > 810 && x <= 890 && y >= 685 && y < 775){

                        gameEngine.setAction1(true);
                    }
                    else if(x > 965 && x <= 1050 && y >= 685 && y < 775){

                        gameEngine.setAction2(true);
                    }
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    if (x >= 110 && x <= 205 && y >= 470 && y <= 575) {

                        gameEngine.setMoveForward(true);
                        gameEngine.setMoveBackward(false);
                        gameEngine.setMoveLeft(false);
                        gameEngine.setMoveRight(false);
                    }
                    else if(x >= 110 && x <= 205 && y >= 680 && y <= 785){

                        gameEngine.setMoveForward(false);
                        gameEngine.setMoveBackward(true);
                        gameEngine.setMoveLeft(false);
                        gameEngine.setMoveRight(false);
                    }
                    else if(x >= 0 && x <= 110 && y >= 580 && y <= 675){

                        gameEngine.setMoveForward(false);
                        gameEngine.setMoveBackward(false);
                        gameEngine.setMoveLeft(true);
                        gameEngine.setMoveRight(false);
                    }
                    else if(x > 205 && x <= 320 && y >= 580 && y <= 675){

                        gameEngine.setMoveForward(false);
                        gameEngine.setMoveBackward(false);
                        gameEngine.setMoveLeft(false);
                        gameEngine.setMoveRight(true);
                    }
                    else if(x == e.getX(e.getActionIndex()) && y == e.getY(e.getActionIndex())){

                        // the primary pointer moved off the dpad
                        gameEngine.setMoveForward(false);
                        gameEngine.setMoveBackward(false);
                        gameEngine.setMoveLeft(false);
                        gameEngine.setMoveRight(false);
                    }

                    // Look area x 471–1280, y 0–670. It ends above the action keys at 685 and
                    // right of the dpad's 320, leaving a strip from x 321 to 470 that neither
                    // moves nor looks.
                    if (x > 470 && x <= 1280 && y >= 0 && y <= 670) {
                        float dx = x - mPreviousX;
                        float dy = y - mPreviousY;
                        gameEngine.setMoveX(gameEngine.getMoveX() + dx);
                        gameEngine.setMoveY(gameEngine.getMoveY() + dy);
                    }
                    break;
                }
                case MotionEvent.ACTION_POINTER_UP:
                case MotionEvent.ACTION_UP:{
                    // A release in a key gap such as y 576–579 is in no key, so the directions are
                    // left set.
                    if (x == e.getX(e.getActionIndex()) && y == e.getY(e.getActionIndex())) {
                        if (x >= 110 && x <= 205 && y >= 470 && y <= 575) {

                            gameEngine.setMoveForward(false);
                            gameEngine.setMoveBackward(false);
                            gameEngine.setMoveLeft(false);
                            gameEngine.setMoveRight(false);
                        } else if (x >= 110 && x <= 205 && y >= 680 && y <= 785) {

                            gameEngine.setMoveForward(false);
                            gameEngine.setMoveBackward(false);
                            gameEngine.setMoveLeft(false);
                            gameEngine.setMoveRight(false);
                        } else if (x >= 0 && x <= 110 && y >= 580 && y <= 675) {

                            gameEngine.setMoveForward(false);
                            gameEngine.setMoveBackward(false);
                            gameEngine.setMoveLeft(false);
                            gameEngine.setMoveRight(false);
                        } else if (x > 205 && x <= 320 && y >= 580 && y <= 675) {

                            gameEngine.setMoveForward(false);
                            gameEngine.setMoveBackward(false);
                            gameEngine.setMoveLeft(false);
                            gameEngine.setMoveRight(false);
                        }
                    }
                    break;
                }

            }

            // The stored point is shared with every other pointer, so it holds whichever look-area
            // pointer was processed last.
            if (x > 470 && x <= 1280 && y >= 0 && y <= 670) {

                mPreviousX = x;
                mPreviousY = y;
            }
        }
    }

    /**
     * The 810-pixel layout, hit-tested in the same order as the other handlers.
     */
    private void multiTouchProcess_810(MotionEvent e) {

        int pointerCount = e.getPointerCount();

        int action = e.getActionMasked();

        for (int p = 0; p < pointerCount; p++) {
            final float x = e.getX(p);
            final float y = e.getY(p);

            switch (action){
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_DOWN: {
                    // Forward x 164–270, y 470–590; back y 694–810; left x 0–170, y 594–690; right
                    // x 273–384. Left reaches x 170 while forward starts at 164, but their rows do
                    // not meet, so those columns never conflict.
                    if (x >= 164 && x <= 270 && y >= 470 && y <= 590) {

                        gameEngine.setMoveForward(true);
                        gameEngine.setMoveBackward(false);
                        gameEngine.setMoveLeft(false);
                        gameEngine.setMoveRight(false);
                    }
                    else if(x >= 164 && x <= 270 && y >= 694 && y <= 810){

                        gameEngine.setMoveForward(false);
                        gameEngine.setMoveBackward(true);
                        gameEngine.setMoveLeft(false);
                        gameEngine.setMoveRight(false);
                    }
                    else if(x >= 0 && x <= 170 && y >= 594 && y <= 690){

                        gameEngine.setMoveForward(false);
                        gameEngine.setMoveBackward(false);
                        gameEngine.setMoveLeft(true);
                        gameEngine.setMoveRight(false);
                    }
                    else if(x > 272 && x <= 384 && y >= 594 && y <= 690){

                        gameEngine.setMoveForward(false);
                        gameEngine.setMoveBackward(false);
                        gameEngine.setMoveLeft(false);
                        gameEngine.setMoveRight(true);
                    }
                    else if(x > 896 && x <= 980 && y >= 704 && y < 790){

                        gameEngine.setAction1(true);
                    }
                    else if(x > 1060 && x <= 1144 && y >= 704 && y < 790){

                        gameEngine.setAction2(true);
                    }
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    if (x >= 164 && x <= 270 && y >= 470 && y <= 590) {

                        gameEngine.setMoveForward(true);
                        gameEngine.setMoveBackward(false);
                        gameEngine.setMoveLeft(false);
                        gameEngine.setMoveRight(false);
                    }
                    else if(x >= 164 && x <= 270 && y >= 694 && y <= 810){

                        gameEngine.setMoveForward(false);
                        gameEngine.setMoveBackward(true);
                        gameEngine.setMoveLeft(false);
                        gameEngine.setMoveRight(false);
                    }
                    else if(x >= 0 && x <= 170 && y >= 594 && y <= 690){

                        gameEngine.setMoveForward(false);
                        gameEngine.setMoveBackward(false);
                        gameEngine.setMoveLeft(true);
                        gameEngine.setMoveRight(false);
                    }
                    else if(x > 272 && x <= 384 && y >= 594 && y <= 690){

                        gameEngine.setMoveForward(false);
                        gameEngine.setMoveBackward(false);
                        gameEngine.setMoveLeft(false);
                        gameEngine.setMoveRight(true);
                    }
                    else if(x == e.getX(e.getActionIndex()) && y == e.getY(e.getActionIndex())){

                        // the primary pointer moved off the dpad
                        gameEngine.setMoveForward(false);
                        gameEngine.setMoveBackward(false);
                        gameEngine.setMoveLeft(false);
                        gameEngine.setMoveRight(false);
                    }

                    // Look area x 461–1438, y 0–610. Example: from a stored (900,400), a MOVE to
                    // (880,420) gives dx -20 and dy 20.
                    if (x > 460 && x <= 1438 && y >= 0 && y <= 610) {
                        float dx = x - mPreviousX;
                        float dy = y - mPreviousY;
                        gameEngine.setMoveX(gameEngine.getMoveX() + dx);
                        gameEngine.setMoveY(gameEngine.getMoveY() + dy);
                    }
                    break;
                }
                case MotionEvent.ACTION_POINTER_UP:
                case MotionEvent.ACTION_UP:{
                    // A lifted pointer inside any key clears all four directions, as in the other
                    // handlers.
                    if (x == e.getX(e.getActionIndex()) && y == e.getY(e.getActionIndex())) {
                        if (x >= 164 && x <= 270 && y >= 470 && y <= 590) {

                            gameEngine.setMoveForward(false);
                            gameEngine.setMoveBackward(false);
                            gameEngine.setMoveLeft(false);
                            gameEngine.setMoveRight(false);
                        } else if (x >= 164 && x <= 270 && y >= 694 && y <= 810) {

                            gameEngine.setMoveForward(false);
                            gameEngine.setMoveBackward(false);
                            gameEngine.setMoveLeft(false);
                            gameEngine.setMoveRight(false);
                        } else if (x >= 0 && x <= 170 && y >= 594 && y <= 690) {

                            gameEngine.setMoveForward(false);
                            gameEngine.setMoveBackward(false);
                            gameEngine.setMoveLeft(false);
                            gameEngine.setMoveRight(false);
                        } else if (x > 272 && x <= 384 && y >= 594 && y <= 690) {

                            gameEngine.setMoveForward(false);
                            gameEngine.setMoveBackward(false);
                            gameEngine.setMoveLeft(false);
                            gameEngine.setMoveRight(false);
                        }
                    }
                    break;
                }

            }

            // The same bounds as the delta test, so every stored point lies inside the look area.
            if (x > 460 && x <= 1438 && y >= 0 && y <= 610) {

                mPreviousX = x;
                mPreviousY = y;
            }
        }
    }

    /**
     * The 1920x1080 layout. Besides the dpad, action keys and look area, it also has a music mute
     * toggle.
     */
    private void multiTouchProcess_1920_1080(MotionEvent e) {

        int pointerCount = e.getPointerCount();

        int action = e.getActionMasked();

        for (int p = 0; p < pointerCount; p++) {
            final float x = e.getX(p);
            final float y = e.getY(p);

            switch (action){
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_DOWN: {
                    // Forward x 150–295, y 630–780; back y 930–1080; left x 0–150, y 780–930;
                    // right x 296–445. The corner (150,780) matches both forward and left, and
                    // forward wins by order; (295,930) falls to back.
                    if (x >= 150 && x <= 295 && y >= 630 && y <= 780) {

                        gameEngine.setMoveForward(true);
                        gameEngine.setMoveBackward(false);
                        gameEngine.setMoveLeft(false);
                        gameEngine.setMoveRight(false);
                    }
                    else if(x >= 150 && x <= 295 && y >= 930 && y <= 1080){

                        gameEngine.setMoveForward(false);
                        gameEngine.setMoveBackward(true);
                        gameEngine.setMoveLeft(false);
                        gameEngine.setMoveRight(false);
                    }
                    else if(x >= 0 && x <= 150 && y >= 780 && y <= 930){

                        gameEngine.setMoveForward(false);
                        gameEngine.setMoveBackward(false);
                        gameEngine.setMoveLeft(true);
                        gameEngine.setMoveRight(false);
                    }
                    else if(x > 295 && x <= 445 && y >= 780 && y <= 930){

                        gameEngine.setMoveForward(false);
                        gameEngine.setMoveBackward(false);
                        gameEngine.setMoveLeft(false);
                        gameEngine.setMoveRight(true);
                    }
                    else if(x > 1120 && x <= 1235 && y >= 935 && y < 1060){

                        gameEngine.setAction1(true);
                    }
                    else if(x > 1340 && x <= 1455 && y >= 935 && y < 1060){

                        gameEngine.setAction2(true);
                    }
                    else if(x>=0&&x<=90&&y>=223&&y<=314){

                        if(!gameEngine.isPauseMusic()){

                            gameEngine.setPauseMusic(true);
                            ixeioView.setImageBitmap(ixeioMutedImage);
                        }
                        else {

                            gameEngine.setPauseMusic(false);
                            ixeioView.setImageBitmap(ixeioImage);
                        }
                    }
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    if (x >= 150 && x <= 295 && y >= 630 && y <= 780) {

                        gameEngine.setMoveForward(true);
                        gameEngine.setMoveBackward(false);
                        gameEngine.setMoveLeft(false);
                        gameEngine.setMoveRight(false);
                    }
                    else if(x >= 150 && x <= 295 && y >= 930 && y <= 1080){

                        gameEngine.setMoveForward(false);
                        gameEngine.setMoveBackward(true);
                        gameEngine.setMoveLeft(false);
                        gameEngine.setMoveRight(false);
                    }
                    else if(x >= 0 && x <= 150 && y >= 780 && y <= 930){

                        gameEngine.setMoveForward(false);
                        gameEngine.setMoveBackward(false);
                        gameEngine.setMoveLeft(true);
                        gameEngine.setMoveRight(false);
                    }
                    else if(x > 295 && x <= 445 && y >= 780 && y <= 930){

                        gameEngine.setMoveForward(false);
                        gameEngine.setMoveBackward(false);
                        gameEngine.setMoveLeft(false);
                        gameEngine.setMoveRight(true);
                    }
                    else if(x == e.getX(e.getActionIndex()) && y == e.getY(e.getActionIndex())){

                        // the primary pointer moved off the dpad
                        gameEngine.setMoveForward(false);
                        gameEngine.setMoveBackward(false);
                        gameEngine.setMoveLeft(false);
                        gameEngine.setMoveRight(false);
                    }

                    // Look area x 471–1776, y 0–880. It ends above the action row at 935, so
                    // dragging cannot press an action key.
                    if (x > 470 && x <= 1776 && y >= 0 && y <= 880) {
                        float dx = x - mPreviousX;
                        float dy = y - mPreviousY;
                        gameEngine.setMoveX(gameEngine.getMoveX() + dx);
                        gameEngine.setMoveY(gameEngine.getMoveY() + dy);
                    }
                    break;
                }
                case MotionEvent.ACTION_POINTER_UP:
                case MotionEvent.ACTION_UP:{
                    // Only the lifted pointer is checked; the mute and action regions take no part
                    // in a release.
                    if (x == e.getX(e.getActionIndex()) && y == e.getY(e.getActionIndex())) {
                        if (x >= 150 && x <= 295 && y >= 630 && y <= 780) {

                            gameEngine.setMoveForward(false);
                            gameEngine.setMoveBackward(false);
                            gameEngine.setMoveLeft(false);
                            gameEngine.setMoveRight(false);
                        } else if (x >= 150 && x <= 295 && y >= 930 && y <= 1080) {

                            gameEngine.setMoveForward(false);
                            gameEngine.setMoveBackward(false);
                            gameEngine.setMoveLeft(false);
                            gameEngine.setMoveRight(false);
                        } else if (x >= 0 && x <= 150 && y >= 780 && y <= 930) {

                            gameEngine.setMoveForward(false);
                            gameEngine.setMoveBackward(false);
                            gameEngine.setMoveLeft(false);
                            gameEngine.setMoveRight(false);
                        } else if (x > 295 && x <= 445 && y >= 780 && y <= 930) {

                            gameEngine.setMoveForward(false);
                            gameEngine.setMoveBackward(false);
                            gameEngine.setMoveLeft(false);
                            gameEngine.setMoveRight(false);
                        }
                    }
                    break;
                }

            }

            // The drag origin for the next MOVE; points outside the area are never stored.
            if (x > 470 && x <= 1776 && y >= 0 && y <= 880) {

                mPreviousX = x;
                mPreviousY = y;
            }
        }
    }

    /**
     * The 2340x1080 layout. It has the same dpad and mute icon as the 1920 one, but the action
     * keys sit further right and the look area is wider.
     */
    private void multiTouchProcess_2340_1080(MotionEvent e) {

        int pointerCount = e.getPointerCount();

        int action = e.getActionMasked();

        for (int p = 0; p < pointerCount; p++) {
            final float x = e.getX(p);
            final float y = e.getY(p);

            switch (action){
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_DOWN: {
                    // Same dpad rectangles as the 1920x1080 handler, since both screens are 1080
                    // pixels high and the dpad sits at the left edge.
                    if (x >= 150 && x <= 295 && y >= 630 && y <= 780) {

                        gameEngine.setMoveForward(true);
                        gameEngine.setMoveBackward(false);
                        gameEngine.setMoveLeft(false);
                        gameEngine.setMoveRight(false);
                    }
                    else if(x >= 150 && x <= 295 && y >= 930 && y <= 1080){

                        gameEngine.setMoveForward(false);
                        gameEngine.setMoveBackward(true);
                        gameEngine.setMoveLeft(false);
                        gameEngine.setMoveRight(false);
                    }
                    else if(x >= 0 && x <= 150 && y >= 780 && y <= 930){

                        gameEngine.setMoveForward(false);
                        gameEngine.setMoveBackward(false);
                        gameEngine.setMoveLeft(true);
                        gameEngine.setMoveRight(false);
                    }
                    else if(x > 295 && x <= 445 && y >= 780 && y <= 930){

                        gameEngine.setMoveForward(false);
                        gameEngine.setMoveBackward(false);
                        gameEngine.setMoveLeft(false);
                        gameEngine.setMoveRight(true);
                    }
                    else if(x>=1400&&x<=1515&&y>=935&&y<1060){

                        gameEngine.setAction1(true);
                    }
                    else if(x>=1620&&x<=1735&&y>=935&&y<1060){

                        gameEngine.setAction2(true);
                    }
                    else if(x>=0&&x<=90&&y>=223&&y<=314){

                        if(!gameEngine.isPauseMusic()){

                            gameEngine.setPauseMusic(true);
                            ixeioView.setImageBitmap(ixeioMutedImage);
                        }
                        else {

                            gameEngine.setPauseMusic(false);
                            ixeioView.setImageBitmap(ixeioImage);
                        }
                    }
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    if (x >= 150 && x <= 295 && y >= 630 && y <= 780) {

                        gameEngine.setMoveForward(true);
                        gameEngine.setMoveBackward(false);
                        gameEngine.setMoveLeft(false);
                        gameEngine.setMoveRight(false);
                    }
                    else if(x >= 150 && x <= 295 && y >= 930 && y <= 1080){

                        gameEngine.setMoveForward(false);
                        gameEngine.setMoveBackward(true);
                        gameEngine.setMoveLeft(false);
                        gameEngine.setMoveRight(false);
                    }
                    else if(x >= 0 && x <= 150 && y >= 780 && y <= 930){

                        gameEngine.setMoveForward(false);
                        gameEngine.setMoveBackward(false);
                        gameEngine.setMoveLeft(true);
                        gameEngine.setMoveRight(false);
                    }
                    else if(x > 295 && x <= 445 && y >= 780 && y <= 930){

                        gameEngine.setMoveForward(false);
                        gameEngine.setMoveBackward(false);
                        gameEngine.setMoveLeft(false);
                        gameEngine.setMoveRight(true);
                    }
                    else if(x == e.getX(e.getActionIndex()) && y == e.getY(e.getActionIndex())){

                        // the primary pointer moved off the dpad
                        gameEngine.setMoveForward(false);
                        gameEngine.setMoveBackward(false);
                        gameEngine.setMoveLeft(false);
                        gameEngine.setMoveRight(false);
                    }

                    // Look area x 471–2340, y 0–880, reaching the right edge of the screen.
                    if (x > 470 && x <= 2340 && y >= 0 && y <= 880) {
                        float dx = x - mPreviousX;
                        float dy = y - mPreviousY;
                        gameEngine.setMoveX(gameEngine.getMoveX() + dx);
                        gameEngine.setMoveY(gameEngine.getMoveY() + dy);
                    }
                    break;
                }
                case MotionEvent.ACTION_POINTER_UP:
                case MotionEvent.ACTION_UP:{
                    // Release handling matches the other handlers: the lifted pointer inside a key
                    // clears all four directions.
                    if (x == e.getX(e.getActionIndex()) && y == e.getY(e.getActionIndex())) {
                        if (x >= 150 && x <= 295 && y >= 630 && y <= 780) {

                            gameEngine.setMoveForward(false);
                            gameEngine.setMoveBackward(false);
                            gameEngine.setMoveLeft(false);
                            gameEngine.setMoveRight(false);
                        } else if (x >= 150 && x <= 295 && y >= 930 && y <= 1080) {

                            gameEngine.setMoveForward(false);
                            gameEngine.setMoveBackward(false);
                            gameEngine.setMoveLeft(false);
                            gameEngine.setMoveRight(false);
                        } else if (x >= 0 && x <= 150 && y >= 780 && y <= 930) {

                            gameEngine.setMoveForward(false);
                            gameEngine.setMoveBackward(false);
                            gameEngine.setMoveLeft(false);
                            gameEngine.setMoveRight(false);
                        } else if (x > 295 && x <= 445 && y >= 780 && y <= 930) {

                            gameEngine.setMoveForward(false);
                            gameEngine.setMoveBackward(false);
                            gameEngine.setMoveLeft(false);
                            gameEngine.setMoveRight(false);
                        }
                    }
                    break;
                }

            }

            // The drag origin, updated with the same bounds as the delta test.
            if (x > 470 && x <= 2340 && y >= 0 && y <= 880) {

                mPreviousX = x;
                mPreviousY = y;
            }
        }
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back is handled on its key-down, without waiting for release; the key-up and repeats
        // do nothing more. Returning true keeps the default back behaviour from also running.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() != KeyEvent.ACTION_DOWN || event.getRepeatCount() > 0) {
                return true;
            }
            System.out.println("BACK PRESED");
            // Leaving this way still runs onPause, so the state is saved before the menu shows;
            // finish keeps this activity from staying under the menu.
            startActivity(new Intent(this, MainMenuActivity.class));
            finish();
            return true;
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * Callable from any thread, because the view change is posted with runOnUiThread. Colour
     * bands: up to 10 is red, above 10 up to 25 is yellow, above 25 is green, so 25.0 shows yellow
     * and 25.5 green. NaN fails all three tests, keeping the previous colour while the text reads
     * "fps: NaN".
     */
    public void setFpsText(float fps){

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (fps<=10)fpsView.setTextColor(Color.RED);
                else if(fps>10&&fps<=25)fpsView.setTextColor(Color.YELLOW);
                else if(fps>25)fpsView.setTextColor(Color.GREEN);
                fpsView.setText("fps: " + fps);
            }
        });

    }

    /**
     * Also posted to the UI thread. -1 blanks the label; any other value, 0 and negatives
     * included, shows as "Lvl. " followed by the number.
     */
    public void setLevelText(int level){

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if(level==-1) levelView.setText("");
                else levelView.setText("Lvl. " + level);
            }
        });
    }

    /**
     * Checked at the start of each onTouchEvent; while false, the engine's direction flags keep
     * whatever values they had.
     */
    public void setEnableInput(boolean enabled){

        enableInput = enabled;
    }

    public boolean getEnableInput() {

        return enableInput;
    }

    /**
     * The flag is set on the calling thread before the posted task runs, so a second call right
     * after returns at once. hideInactivedpad leaves the flag set, so after it a showInactivedpad
     * call does nothing until showActivedpad clears the flag.
     */
    public void showInactivedpad(){

        if(!inactiveActionImageShown) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    dpad.setImageBitmap(dpadInactiveActionImage);
                }
            });
            inactiveActionImageShown = true;
        }
    }

    /**
     * Blanks the dpad but leaves inactiveActionImageShown as it was.
     */
    public void hideInactivedpad(){

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                dpad.setImageBitmap(emptyImage);
            }
        });
    }

    /**
     * Clears the flag first, so the next showInactivedpad posts its image again.
     */
    public void showActivedpad(){

        inactiveActionImageShown = false;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                dpad.setImageBitmap(dpadImage);
            }
        });
    }

    /**
     * Has the same effect as hideInactivedpad: both blank the dpad, and neither changes the flag.
     */
    public void hideActivedpad(){

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                dpad.setImageBitmap(emptyImage);
            }
        });
    }

    /**
     * Always shows the unmuted icon, whatever the engine's music pause flag is.
     */
    public void showIxeioView(){

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                ixeioView.setImageBitmap(ixeioImage);
            }
        });
    }

    /**
     * Blanks the icon, but a tap on its area still toggles the music on the 1920 and 2340 layouts,
     * and that tap brings an icon back.
     */
    public void hideIxeioView(){

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                ixeioView.setImageBitmap(emptyImage);
            }
        });
    }

    /**
     * Item slot; replaces any item picture already showing.
     */
    public void showCoinImage(){

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                itemView.setImageBitmap(coinImage);
            }
        });
    }

    /**
     * Blanks the item slot, whichever item it holds.
     */
    public void hideCoinImage(){

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                itemView.setImageBitmap(emptyImage);
            }
        });
    }

    /**
     * Hint slot; replaces any hint already showing.
     */
    public void showGiveMeFoodImage(){

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                hintView.setImageBitmap(giveMeFoodImage);
            }
        });
    }

    /**
     * Blanks the hint slot, so it also clears any other hint shown after this one.
     */
    public void hideGiveMeFoodImage(){

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                hintView.setImageBitmap(emptyImage);
            }
        });
    }

    /**
     * Hint slot, shared with every other hint image.
     */
    public void showIdLikeCoffeeImage(){

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                hintView.setImageBitmap(idLikeCoffeelImage);
            }
        });
    }

    /**
     * Clears whatever hint is showing, not only this one.
     */
    public void hideIdLikeCoffeeImage(){

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                hintView.setImageBitmap(emptyImage);
            }
        });
    }

    /**
     * Hint slot; replaces any earlier hint.
     */
    public void showMoreWineImage(){

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                hintView.setImageBitmap(moreWineImage);
            }
        });
    }

    /**
     * Blanks the hint slot.
     */
    public void hideMoreWineImage(){

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                hintView.setImageBitmap(emptyImage);
            }
        });
    }

    /**
     * Hint slot; replaces any earlier hint.
     */
    public void showItsLockedImage(){

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                hintView.setImageBitmap(itsLockedImage);
            }
        });
    }

    /**
     * Blanks the hint slot, whichever hint is in it.
     */
    public void hideItsLockedImage(){

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                hintView.setImageBitmap(emptyImage);
            }
        });
    }

    /**
     * Item slot; replaces any earlier item.
     */
    public void showCoffeeImage(){

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                itemView.setImageBitmap(coffeeImage);
            }
        });
    }

    /**
     * Blanks the item slot.
     */
    public void hideCoffeeImage(){

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                itemView.setImageBitmap(emptyImage);
            }
        });
    }

    public void showTicketImage(){

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                itemView.setImageBitmap(ticketImage);
            }
        });
    }

    public void hideTicketImage(){

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                itemView.setImageBitmap(emptyImage);
            }
        });
    }

    /**
     * Hint slot; replaces any earlier hint.
     */
    public void showTakeTicketImage(){

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                hintView.setImageBitmap(takeTicketImage);
            }
        });
    }

    /**
     * Blanks the hint slot.
     */
    public void hideTakeTicketImage(){

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                hintView.setImageBitmap(emptyImage);
            }
        });
    }

    /**
     * Hint slot, shared with the wrong-ticket hint and every other hint.
     */
    public void showINeedTicketImage(){

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                hintView.setImageBitmap(iNeedTicketImage);
            }
        });
    }

    /**
     * Blanks the hint slot, whichever hint is in it.
     */
    public void hideINeedTicketImage(){

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                hintView.setImageBitmap(emptyImage);
            }
        });
    }

    /**
     * Hint slot; replaces any earlier hint.
     */
    public void showWrongTicketImage(){

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                hintView.setImageBitmap(wrongTicketImage);
            }
        });
    }

    /**
     * Blanks the hint slot.
     */
    public void hideWrongTicketImage(){

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                hintView.setImageBitmap(emptyImage);
            }
        });
    }

    /**
     * Hint slot; replaces any earlier hint.
     */
    public void showTooDarkImage(){

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                hintView.setImageBitmap(tooDarkImage);
            }
        });
    }

    /**
     * Blanks the hint slot.
     */
    public void hideTooDarkImage(){

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                hintView.setImageBitmap(emptyImage);
            }
        });
    }

    /**
     * Hint slot; replaces any earlier hint.
     */
    public void showItIsInactiveImage(){

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                hintView.setImageBitmap(itIsInactiveImage);
            }
        });
    }

    /**
     * Blanks the hint slot.
     */
    public void hideItIsInactiveImage(){

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                hintView.setImageBitmap(emptyImage);
            }
        });
    }

    /**
     * Item slot; replaces any earlier item.
     */
    public void showSuitcaseImage(){

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                itemView.setImageBitmap(suitcaseImage);
            }
        });
    }

    /**
     * Blanks the item slot.
     */
    public void hideSuitcaseImage(){

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                itemView.setImageBitmap(emptyImage);
            }
        });
    }

    /**
     * Item slot, shared with nightVisionViewImage, so showing one replaces the other.
     */
    public void showNightVisionGoglesImage(){

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                itemView.setImageBitmap(nightVisionGoglesImage);
            }
        });
    }

    /**
     * Blanks the item slot, clearing the night vision view as well if it was shown last.
     */
    public void hideNightVisionImage(){

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                itemView.setImageBitmap(emptyImage);
            }
        });
    }

    /**
     * Shown in the item slot like any other item, stretched to the view's size by FIT_XY.
     */
    public void showNightVisionViewImage(){

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                itemView.setImageBitmap(nightVisionViewImage);
            }
        });
    }

    /**
     * Blanks the item slot.
     */
    public void hideNightVisionViewImage(){

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                itemView.setImageBitmap(emptyImage);
            }
        });
    }

    /**
     * Item slot; replaces any earlier item.
     */
    public void showTerezinaKeyImage(){

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                itemView.setImageBitmap(terezinaKeyImage);
            }
        });
    }

    /**
     * Blanks the item slot.
     */
    public void hideTerezinaKeyImage(){

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                itemView.setImageBitmap(emptyImage);
            }
        });
    }

    /**
     * Item slot; replaces any earlier item.
     */
    public void showApothikiIlikonCardImage(){

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                itemView.setImageBitmap(apothikiIlikonCardlImage);
            }
        });
    }

    /**
     * Blanks the item slot.
     */
    public void hideApothikiIlikonCardImage(){

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                itemView.setImageBitmap(emptyImage);
            }
        });
    }

    /**
     * Item slot; replaces any earlier item.
     */
    public void showWineBotleImage(){

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                itemView.setImageBitmap(wineBotleImage);
            }
        });
    }

    /**
     * Blanks the item slot.
     */
    public void hideWineBotleImage(){

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                itemView.setImageBitmap(emptyImage);
            }
        });
    }

    /**
     * Hint slot; replaces any earlier hint.
     */
    public void showTakeFoodImage(){

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                hintView.setImageBitmap(takeFoodImage);
            }
        });
    }

    /**
     * Blanks the hint slot.
     */
    public void hideTakeFoodImage(){

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                hintView.setImageBitmap(emptyImage);
            }
        });
    }

    /**
     * Item slot; replaces any earlier item.
     */
    public void showSpagetiPlateImage(){

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                itemView.setImageBitmap(spagetiPlateImage);
            }
        });
    }

    /**
     * Blanks the item slot.
     */
    public void hideSpagetiPlateImage(){

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                itemView.setImageBitmap(emptyImage);
            }
        });
    }

    /**
     * Hint slot; replaces any earlier hint.
     */
    public void showTakeKeyImage(){

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                hintView.setImageBitmap(takeKeyImage);
            }
        });
    }

    /**
     * Blanks the hint slot.
     */
    public void hideTakeKeyImage(){

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                hintView.setImageBitmap(emptyImage);
            }
        });
    }

    /**
     * Item slot; replaces any earlier item.
     */
    public void showRugHouseKeyImage(){

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                itemView.setImageBitmap(rugHouseKeyImage);
            }
        });
    }

    /**
     * Blanks the item slot.
     */
    public void hideRugHouseKeyImage(){

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                itemView.setImageBitmap(emptyImage);
            }
        });
    }

    /**
     * Item slot; replaces any earlier item.
     */
    public void showUVLampImage(){

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                itemView.setImageBitmap(uvLampImage);
            }
        });
    }

    /**
     * Blanks the item slot.
     */
    public void hideUVLampImage(){

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                itemView.setImageBitmap(emptyImage);
            }
        });
    }

    /**
     * Item slot; replaces any earlier item.
     */
    public void showMixanostasioPinCodeImage(){

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                itemView.setImageBitmap(mixanostasioPinCodeImage);
            }
        });
    }

    /**
     * Blanks the item slot.
     */
    public void hideMixanostasioPinCodeImage(){

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                itemView.setImageBitmap(emptyImage);
            }
        });
    }

    /**
     * Item slot, shared with ticketImage.
     */
    public void showLine1TicketImage(){

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                itemView.setImageBitmap(line1TicketImage);
            }
        });
    }

    /**
     * Blanks the item slot.
     */
    public void hideLine1TicketImage(){

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                itemView.setImageBitmap(emptyImage);
            }
        });
    }

    /**
     * Hint slot; replaces any earlier hint.
     */
    public void showWrongPinImage(){

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                hintView.setImageBitmap(wrongPinImage);
            }
        });
    }

    /**
     * Blanks the hint slot.
     */
    public void hideWrongPinImage(){

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                hintView.setImageBitmap(emptyImage);
            }
        });
    }

    /**
     * Item slot; replaces any earlier item.
     */
    public void showHerouliTouloumpasImage(){

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                itemView.setImageBitmap(herouliTouloumpasImage);
            }
        });
    }

    /**
     * Blanks the item slot.
     */
    public void hideHerouliTouloumpasImage(){

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                itemView.setImageBitmap(emptyImage);
            }
        });
    }

    /**
     * Item slot; replaces any earlier item.
     */
    public void showWeightImage(){

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                itemView.setImageBitmap(weightImage);
            }
        });
    }

    /**
     * Blanks the item slot.
     */
    public void hideWeightImage(){

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                itemView.setImageBitmap(emptyImage);
            }
        });
    }

    /**
     * Hint slot; replaces any earlier hint.
     */
    public void showGetInTheBoatImage(){

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                hintView.setImageBitmap(getInTheBoatImage);
            }
        });
    }

    /**
     * Blanks the hint slot.
     */
    public void hideGetInTheBoatImage(){

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                hintView.setImageBitmap(emptyImage);
            }
        });
    }

    /**
     * Item slot, so it covers the same area as the item pictures.
     */
    public void showTheEndImage(){

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                itemView.setImageBitmap(theEndImage);
            }
        });
    }

    /**
     * Blanks the item slot.
     */
    public void hideTheEndmage(){

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                itemView.setImageBitmap(emptyImage);
            }
        });
    }

    /**
     * Copies the engine's state into the application before starting the loading screen, so that
     * activity reads the current value. finish then leads to onPause, which copies the state again
     * and writes the file.
     */
    public void callLoadingScreenActivity(){

        application.setGameState(gameEngine.getGameState());
        startActivity(new Intent(GameActivity.this,LoadingScreenActivity.class));
        finish();
    }

    /**
     * Picks the EGL framebuffer config for the GL surface: 8 bits per RGBA channel, a 24-bit depth
     * buffer, no stencil, and multisampling with the application's sample count, with a second try
     * without multisampling.
     */
    private class MyConfigChooser implements GLSurfaceView.EGLConfigChooser{

        @Override
        public EGLConfig chooseConfig(EGL10 egl, EGLDisplay eglDisplay) {
            // EGL_LEVEL 0 selects the main framebuffer layer. Sample buffers are set to 1 with the
            // count from the application, so the first config asked for is multisampled.
            int[] attribs = {
                    EGL10.EGL_LEVEL, 0,
                    EGL10.EGL_COLOR_BUFFER_TYPE, EGL10.EGL_RGB_BUFFER,
                    EGL10.EGL_RED_SIZE, 8,
                    EGL10.EGL_GREEN_SIZE, 8,
                    EGL10.EGL_BLUE_SIZE, 8,
                    EGL10.EGL_ALPHA_SIZE, 8,
                    EGL10.EGL_DEPTH_SIZE, 24,
                    EGL10.EGL_STENCIL_SIZE, 0,
                    EGL10.EGL_SAMPLE_BUFFERS, 1,
                    EGL10.EGL_SAMPLES, application.getAntialising(),
                    EGL10.EGL_NONE
            };
            // Room for one result only: the first config EGL returns, in its own sort order, is
            // the one used.
            EGLConfig[] configs = new EGLConfig[1];
            int[] numConfigs = new int[1];
            egl.eglChooseConfig(eglDisplay, attribs, configs, configs.length,
            numConfigs);
            // No config matches, for example when the device does not support the requested sample
            // count: ask again without multisampling, ending the list before the sample entries.
            if (numConfigs[0] == 0) {
                // attribs holds key/value pairs, so the eighth pair starts at index 16 with
                // EGL_SAMPLE_BUFFERS. Writing EGL_NONE there ends the list after the stencil pair
                // and drops both sample entries.
                attribs[16] = EGL10.EGL_NONE;
                egl.eglChooseConfig(eglDisplay, attribs, configs, configs.length, numConfigs);
            }
            // Still no match: the error is printed and null is handed back to GLSurfaceView.
            if (numConfigs[0] == 0) {
                System.out.println("-----------------EGL ERROR-------------------");
                return null;
            }
            return configs[0];
         }

    } // End Open GL config chooser
}
