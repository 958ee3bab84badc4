/*
 * Loads the game behind a full-screen loading screen, off the UI thread. The first onResume starts
 * a thread that runs run(). That thread parses the OBJ asset and waits for it, then builds a
 * VR-mode GameEngine from the parsed models and the saved game state and waits for that too. It
 * stores the engine in the application and, unless blocked, opens VrGameActivity and closes this
 * screen. Every key event is swallowed in the meantime.
 */
package torrolio.m.torrolio.vr;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import torrolio.m.torrolio.GameApplication;
import torrolio.m.torrolio.GameEngine;
import torrolio.m.torrolio.R;
import torrolio.m.torrolio.util.OBJFileParser;

public class VrLoadingScreenActivity extends Activity implements Runnable{

    final private static int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 1;


    private OBJFileParser parser;
    private GameEngine gameEngine;
    private GameApplication application;

    private ProgressBar loadingBar;
    private TextView textView;
    private VrGameActivity vrGameActivity;
    private Thread loadingThread;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
            	
        View decorView = getWindow().getDecorView();
        // Hides the status and navigation bars; with the sticky immersive flag, bars shown by a
        // swipe hide again on their own.
        int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN |
        		View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        		 | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        		| View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        		| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
        		| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        decorView.setSystemUiVisibility(uiOptions);
        System.out.println("System: "+Build.VERSION.SDK_INT);
        System.out.println("VrLoadingScreenActivity: onCreate");
        // Set the content view to the VR loading screen layout
        setContentView(R.layout.vr_loading_screen);


        // Both views are handed to the parser, which is given them along with the asset.
        loadingBar = findViewById(R.id.vr_progressBar);
        textView = findViewById(R.id.vr_textView);

        application = (GameApplication) getApplicationContext();
    }

    @Override
    protected void onResume() {
        super.onResume();
        View decorView = getWindow().getDecorView();
        // Applied again on each resume, since the system can clear these flags while the activity
        // is in the background.
        int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN |
        		View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        		 | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        		| View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        		| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
        		| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        decorView.setSystemUiVisibility(uiOptions);
        

        // The loading thread starts on the first resume only.
        if(loadingThread == null){
            loadingThread = new Thread(this);
            loadingThread.start();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Returning true without calling super consumes every key, so Back and other keys do
        // nothing while loading.
        return true;
    }

    @Override
    public void run() {

        // The order is required: initiateEngine reads parser.getModels(), so parsing must finish
        // first.
        initiateParser();
        initiateEngine();

        application.setGameEngine(gameEngine);

        // When the ad flag is set, this method neither starts the game nor finishes this activity;
        // nor does it when this activity was destroyed (recreated) meanwhile.
        if(!application.isVrLoadingScreenAdOpened() && !isDestroyed()){
            startActivity(new Intent(VrLoadingScreenActivity.this,VrGameActivity.class));
            this.finish();
        }
    }

    private synchronized void initiateParser(){
        long t1= System.currentTimeMillis();
        System.out.println("parser started");

        parser = new OBJFileParser(getAssets(),"paralia9.obj",loadingBar,textView);
        parser.start();

        try {
            // Blocks the loading thread, not the UI thread, until parsing ends; an interrupt is
            // ignored and loading goes on.
            parser.join();

        } catch (InterruptedException e) {
        }

        long t2= System.currentTimeMillis();
        System.out.println("Parser finnished on: "+(t2 - t1));
    }

    private void initiateEngine(){
        long t1= System.currentTimeMillis();
        System.out.println("engine started");
        gameEngine = new GameEngine(getBaseContext(), parser.getModels(), application.getGameState());
        // VR mode is set before start() so it is in place when the engine's thread begins.
        gameEngine.setVRMode(true);
        gameEngine.start();
        try {
            gameEngine.join();
        } catch (InterruptedException e) {
        }

        long t2= System.currentTimeMillis();
        System.out.println("engine finnished on: "+(t2 - t1));
    }

}
