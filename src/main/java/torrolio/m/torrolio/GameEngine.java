package torrolio.m.torrolio;

import android.content.Context;

import torrolio.m.torrolio.animation.animatedModel.AnimatedModel;
import torrolio.m.torrolio.vr.VrGameActivity;
import torrolio.m.torrolio.vr.VrGameRenderer;

import java.util.ArrayList;

/**
 * The game: set-up of a level, one frame of movement, characters and story, rendering of the
 * models and the level's music.
 */
public class GameEngine extends Thread {

    public float fovy = 60.0f;
    public float zNear = 0.1f;
    public float zFar = 1500.0f;

    public GameEngine(Context context, ArrayList<Model> models, int gameState){
    }

    @Override
    public void run() {
    }

    public void addAnimatedModels(ArrayList<AnimatedModel> animatedModels){
    }

    public void setVRMode(boolean vrMode){
    }

    public void setGameActivity(GameActivity gameActivity){
    }

    public void setVRGameActivity(VrGameActivity vrGameActivity){
    }

    public Light getLight(){
        return null;
    }

    public Fog getFog(){
        return null;
    }

    public ArrayList<Model> getModels(){
        return null;
    }

    public void setModels(ArrayList<Model> models){
    }

    public ArrayList<Model> getTranparentModels(){
        return null;
    }

    public void setTranparentModels(ArrayList<Model> tranparentModels){
    }

    public void processPerFrame(float[] viewMatrix, float[] projectionMatrix, float ratio){
    }

    public void renderAllModels(VrGameRenderer vrGameRenderer, GameRenderer gameRenderer, boolean forShadowMap, int aPosition, int aNormal,
                                int aColor, int uMaterialDiffuse, int uMaterialEmission, int uMaterialShininess, int uMaterialSpecular,
                                int uTransparency, int textureUnit, int aTexCoord, int uTextureSampler, int uHasTexture){
    }

    public void renderAllShadows(VrGameRenderer vrGameRenderer, GameRenderer gameRenderer, boolean forShadowMap, int aPosition){
    }

    public void setMoveForward(boolean b){
    }

    public void setMoveBackward(boolean b){
    }

    public void setMoveLeft(boolean b){
    }

    public void setMoveRight(boolean b){
    }

    public void setAction1(boolean b){
    }

    public void setAction2(boolean b){
    }

    public void setMoveX(float moveX){
    }

    public void setMoveY(float moveY){
    }

    public float getMoveX(){
        return 0;
    }

    public float getMoveY(){
        return 0;
    }

    public void setVRForwardVector(float[] v){
    }

    public void setVRRightVector(float[] v){
    }

    public void setVRUpVector(float[] v){
    }

    public void setGameState(int gameState){
    }

    public int getGameState(){
        return 0;
    }

    public void loadGameState(boolean fullLoading){
    }

    public void setMusicVolume(float volume){
    }

    public void setPauseMusic(boolean pause){
    }

    public boolean isPauseMusic(){
        return false;
    }

    public void prepareSunnyBeach(boolean pause){
    }
}
