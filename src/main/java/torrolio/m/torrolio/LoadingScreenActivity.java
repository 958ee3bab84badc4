/*
 * Builds the game engine for the current game state behind a progress screen, then hands over to
 * GameActivity. The state comes from the shared application object. It picks the layout in
 * onCreate, and in run it picks the scene model and the animated characters to load. run executes
 * on a background thread started in onResume. It starts each loader as its own thread and joins
 * it, so the steps finish strictly in order: scene parser, character loaders, then the engine,
 * which needs their results.
 */
package torrolio.m.torrolio;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import torrolio.m.torrolio.animation.AnimationLoader;
import torrolio.m.torrolio.util.OBJFileParser;

public class LoadingScreenActivity extends AppCompatActivity implements Runnable{
	
	private GameApplication application;
	private Thread loadingThread;
	private OBJFileParser parser;
	private AnimationLoader mysteryWomanFileParser;
	private AnimationLoader zitianaParser;
	private AnimationLoader graffitiGuyParser;
	private GameEngine gameEngine;
	private ProgressBar loadingBar;
	private TextView textView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
				| View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
		application = (GameApplication) getApplicationContext();
		// Every int falls into one of the four ranges, so a layout is always set before the
		// findViewById calls below; for example state 20 shows the mixanostasio screen.
		if(application.getGameState()<6){
			setContentView(R.layout.loading_screen);
		}else if(application.getGameState()>=6 && application.getGameState()<=18){
			setContentView(R.layout.plati_train_station_loading_screen);
		}else if(application.getGameState()>=19 && application.getGameState()<=33){
			setContentView(R.layout.mixanostasio_loading_screen);
		}else if (application.getGameState()>=34) {
			setContentView(R.layout.sunny_beach_loading_screen);
		}
		// The bar and text view are handed to the scene parser in initiateObjParser.
		loadingBar = findViewById(R.id.progressBar);
		textView = findViewById(R.id.textView);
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
		// Loading runs off the UI thread because each step blocks in join() until its own worker
		// ends. It starts on the first resume only; later resumes leave the running load alone.
		if(loadingThread == null){
			loadingThread = new Thread(this);
			loadingThread.start();
		}
	}

	@Override
	public void onPause(){
		super.onPause();
	}

	@Override 
	public void onStop(){
		super.onStop();
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
		// Only this screen's reference is cleared; once initiateEngine has stored the engine, it
		// stays reachable through the application object.
		gameEngine = null;
		System.gc();
	}

	@Override
	public void run() {
		initiateObjParser();
		// Character loaders run only for states below 6 and 19 to 33. States 6 to 18 and 34 or
		// more load no animated models, and the branch for 36 or more is empty.
		if(application.getGameState()<6){
			initiateMysteryWomanColladaParser();
			initiateZitianaColladaParser();
		}else if(application.getGameState()>=19 && application.getGameState() <=33){
			initiateZitianaColladaParser();
			initiateGraffitiGuyColladaParser();
		}else if(application.getGameState()>=36){

		}
		// Runs last because it reads the models of the scene parser and the animated models of the
		// character loaders.
		initiateEngine();
		// While the loading-screen ad flag is set, GameActivity is not started and this screen
		// stays open. A screen destroyed meanwhile (recreated) leaves the start to its successor.
		if(!application.isLoadingScreenAdOpend() && !isDestroyed()){
			startActivity(new Intent(LoadingScreenActivity.this, GameActivity.class));
			finish();
		}
	}

	private synchronized void initiateObjParser() {
		long start = System.currentTimeMillis();
		System.out.println("parser started");
		// States below 6 and 19 to 33 share the same station model. Each state matches exactly one
		// branch, so parser is always set before start().
		if(application.getGameState()<6){
			parser = new OBJFileParser(getAssets(), "stathmos_thess_4.obj", loadingBar, textView);
		}else if(application.getGameState()>=6 && application.getGameState()<=18){
			parser = new OBJFileParser(getAssets(), "stathmos_plateos.obj", loadingBar, textView);
		}else if(application.getGameState()>=19 && application.getGameState()<=33){
			parser = new OBJFileParser(getAssets(), "stathmos_thess_4.obj", loadingBar, textView);
		}else if (application.getGameState()>=34) {
			parser = new OBJFileParser(getAssets(), "sunny_beach_2.obj", loadingBar, textView);
		}
		parser.start();
		try {
			// Blocks the loading thread until the parser thread ends. An interrupt only ends the
			// wait early, and the step goes on to the timing log.
			parser.join();
		} catch (InterruptedException e) {
		}
		long end = System.currentTimeMillis();
		long time = end-start;
		System.out.println("Parser finnished on: "+time);
	}

	private synchronized void initiateMysteryWomanColladaParser() {
		mysteryWomanFileParser = new AnimationLoader(getAssets(), "mystery_woman.dae", "mystery_woman_path.obj");
		mysteryWomanFileParser.start();
		try {
			mysteryWomanFileParser.join();
		} catch (InterruptedException e) {
		}
	}

	private synchronized void initiateZitianaColladaParser() {
		zitianaParser = new AnimationLoader(getAssets(), "zitiana.dae", null);
		zitianaParser.start();
		try {
			zitianaParser.join();
		} catch (InterruptedException e) {
		}
	}
	
	private synchronized void initiateGraffitiGuyColladaParser() {
		graffitiGuyParser = new AnimationLoader(getAssets(), "grafity_guy.dae", "graffitiGuyPath.obj");
		graffitiGuyParser.start();
		try {
			graffitiGuyParser.join();
		} catch (InterruptedException e) {
		}
	}
	
	private void initiateEngine(){
		long start = System.currentTimeMillis();
		System.out.println("engine started");
		// The engine is built from the scene models and the game state, then takes the animated
		// models of the loaders that run() started. Its state ranges must therefore match those in
		// run(), or a getAnimatedModels call would reach a loader that was never created.
		gameEngine = new GameEngine(getBaseContext(), parser.getModels(), application.getGameState());
		if(application.getGameState()<6){
			gameEngine.addAnimatedModels(mysteryWomanFileParser.getAnimatedModels());
			gameEngine.addAnimatedModels(zitianaParser.getAnimatedModels());
		}else if(application.getGameState()>=19 && application.getGameState()<=33){
			gameEngine.addAnimatedModels(zitianaParser.getAnimatedModels());
			gameEngine.addAnimatedModels(graffitiGuyParser.getAnimatedModels());
		}else if(application.getGameState()>=36){
			
		}
		gameEngine.setVRMode(false);
		// The engine is itself a thread; join waits until its run ends, and only then is the
		// engine stored in the application object.
		gameEngine.start();
		try{
			gameEngine.join();
		}catch (InterruptedException e){
		}
		application.setGameEngine(gameEngine);
		// Dropping these loader references and requesting a collection lets parsed data the engine
		// no longer needs be reclaimed.
		parser = null;
		mysteryWomanFileParser = null;
		zitianaParser = null;
		System.gc();
		long end = System.currentTimeMillis();
		long time = end-start;
		System.out.println("engine finnished on: "+time);
	}

    // Swallows all key events while loading
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return true;
    }
}
