/*
 * Holds game-wide values in the process's one Application object, which the activities reach by
 * casting getApplicationContext(), so a value set on one screen is read on the next. The main menu
 * sets the game state and the new-game flag, and the loading screen reads the state to choose its
 * assets and then stores the built engine here. Nothing here is written to storage, so every value
 * lasts only as long as the process.
 */
package torrolio.m.torrolio;

import android.app.Application;

public class GameApplication extends Application {
	
	private GameEngine gameEngine;
	/**
	 * Read by the loading screen, where the ranges below 6, 6 to 18, 19 to 33 and 34 or more each
	 * pick a different layout and model file.
	 */
	private int gameState;
	private boolean newGame = true;
	private boolean fullLoading = true;
	private boolean vrMode = false;
	
	private boolean loadingScreenAdOpend = false;
	private boolean gameViewAdOpened = false;
	private boolean vrLoadingScreenAdOpened = false;
	private float musicVolume = 1.0f;
	private int antialising = 4;
	
	public void setGameEngine(GameEngine gameEngine){
		this.gameEngine = gameEngine;
	}
	
	public GameEngine getGameEngine(){
		return gameEngine;
	}
	
	public void setGameState(int state){
		this.gameState = state;
	}
	
	public int getGameState(){
		return gameState;
	}
	
	public void setNewGame(boolean newGame){
		this.newGame = newGame;
	}

	public boolean isNewGame(){
		return newGame;
	}
	
	public void setFullLoading(boolean fullLoading){
		this.fullLoading = fullLoading;
	}
	
	public boolean getFullLoading(){
		return fullLoading;
	}
	
	public void setVrMode(boolean vrMode) {
		this.vrMode = vrMode;
	}
	
	public boolean getVrMode() {
		return vrMode;
	}
	
	public void setLoadingScreenAdOpend(boolean loadingScreenAdOpend) {
		this.loadingScreenAdOpend = loadingScreenAdOpend;
	}
	
	public boolean isLoadingScreenAdOpend() {
		return loadingScreenAdOpend;
	}

	public void setGameViewAdOpened(boolean gameViewAdOpened) {
		this.gameViewAdOpened = gameViewAdOpened;
	}
	
	public boolean isGameViewAdOpened() {
		return gameViewAdOpened;
	}
	
	public void setVrLoadingScreenAdOpened(boolean vrLoadingScreenAdOpened) {
		this.vrLoadingScreenAdOpened = vrLoadingScreenAdOpened;
	}
	
	public boolean isVrLoadingScreenAdOpened() {
		return vrLoadingScreenAdOpened;
	}

	public void setAntialising(int antialising) {
		this.antialising = antialising;
	}
	
	public int getAntialising() {
		return antialising;
	}

	public void setMusicVolume(float musicVolume) {
		this.musicVolume = musicVolume;
	}
	
	public float getMusicVolume() {
		return musicVolume;
	}

	/**
	 * Ends the whole process at once, so every value held here is lost with it.
	 */
	public void quit() {
		System.exit(0);
	}
	
}
