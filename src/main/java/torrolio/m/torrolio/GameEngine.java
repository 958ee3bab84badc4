/*
 * Runs the story and the movement of the game on top of the renderer's frame loop. The constructor
 * takes every parsed model and a game state. setVRMode must come before run(), because run() picks
 * the level from vrMode and the game state, builds the light and fog, splits the models and places
 * the player. Each frame the renderer calls processPerFrame, which moves the player against the
 * blocking models, advances the characters and a Rovio, and runs story(); the input setters only
 * set flags that the next frame reads. The taken list, gameState and the held item are the state
 * that loadGameState rebuilds from the step tables.
 */
package torrolio.m.torrolio;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.opengl.Matrix;

import torrolio.m.torrolio.Sentinels.Rovio;
import torrolio.m.torrolio.animation.animatedModel.AnimatedModel;
import torrolio.m.torrolio.vr.VrGameActivity;
import torrolio.m.torrolio.vr.VrGameRenderer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The game. run() sets a parsed level up once; then the renderer calls processPerFrame each frame
 * (walking, looking, characters, the story) and the render methods. The story is one step per
 * game state, and the HUD is shown through GameActivity (or VrGameActivity in VR mode).
 */
public class GameEngine extends Thread {

    /**
     * One step of the story: acting near target moves the game state on by one.
     */
    private static class Step {
        /**
         * Name of the model the player must stand near. It is looked up in modelsByName, so a name
         * with no model makes near() false and the step cannot be done.
         */
        String target;
        // the item then held ("" gives the held item away, null keeps it), and what is said
        String item;
        String hint;
        // the target stops being drawn and blocking
        boolean taken;
        // the step whose item the target needs (-1 none), and what acting at it shows before
        int needs;
        String refusal;

        Step(String target, String item, String hint, boolean taken, int needs, String refusal) {
            this.target = target;
            this.item = item;
            this.hint = hint;
            this.taken = taken;
            this.needs = needs;
            this.refusal = refusal;
        }
    }

    /**
     * Indexed by game state: step i is the one done while gameState is i, so inserting a step
     * shifts every later needs index and the level bounds 6, 19 and 34 in level() and doStep. A
     * needs value n shows the refusal while gameState is at most n, that is, before step n is
     * done; at gameState 0 the CoffeeMachine (needs 0) answers itIsInactive until the coin is
     * taken.
     */
    private static final Step[] STEPS = {
            // Thessaloniki station, 0-5
            new Step("Coin", "coin", null, true, -1, null),
            new Step("TicketSeller", null, "idLikeCoffee", false, -1, null),
            new Step("CoffeeMachine", "coffee", null, false, 0, "itIsInactive"),
            new Step("TicketSeller", "ticket", "takeTicket", false, -1, null),
            new Step("Suitcase", "suitcase", null, true, -1, null),
            new Step("Train", null, null, false, 3, "iNeedTicket"),
            // Plateos station, 6-18
            new Step("StationMaster", null, "giveMeFood", false, -1, null),
            new Step("Cook", null, "takeFood", false, -1, null),
            new Step("SpagetiPlate", "spagetiPlate", null, true, -1, null),
            new Step("StationMaster", "", "moreWine", false, -1, null),
            new Step("ApothikiCard", "apothikiIlikonCard", null, true, -1, null),
            new Step("ApothikiDoor", "", null, true, 10, "itsLocked"),
            new Step("NightVisionGogles", "nightVisionGogles", null, true, -1, null),
            new Step("WineBotle", "wineBotle", null, true, 12, "tooDark"),
            new Step("StationMaster", "terezinaKey", "takeKey", false, -1, null),
            new Step("TerezinaDoor", "rugHouseKey", null, true, 14, "itsLocked"),
            new Step("RugHouseDoor", "herouliTouloumpas", null, true, 15, "itsLocked"),
            new Step("TicketMachine", "line1Ticket", null, false, -1, null),
            new Step("Train", null, null, false, 17, "wrongTicket"),
            // Mixanostasio, 19-33
            new Step("UVLamp", "uvLamp", null, true, -1, null),
            new Step("GraffitiWall", "mixanostasioPinCode", null, false, 19, "tooDark"),
            new Step("EngineRoomDoor", "", null, true, 20, "wrongPin"),
            new Step("Mechanic", null, "giveMeFood", false, -1, null),
            new Step("FoodStall", "spagetiPlate", "takeFood", false, -1, null),
            new Step("Mechanic", "", "moreWine", false, -1, null),
            new Step("WineBarrel", "wineBotle", null, false, -1, null),
            new Step("Mechanic", "herouliTouloumpas", null, false, -1, null),
            new Step("Pump", "", null, false, 26, "itIsInactive"),
            new Step("Weight", "weight", null, true, -1, null),
            new Step("Lift", "", null, false, 28, "itIsInactive"),
            new Step("Coin2", "coin", null, true, -1, null),
            new Step("TicketMachine2", "ticket", "takeTicket", false, 30, "itIsInactive"),
            new Step("Guard", "", null, false, 31, "iNeedTicket"),
            new Step("BeachTrain", null, null, false, -1, null),
            // Sunny Beach, 34-35; 36 is the end
            new Step("Boatman", null, "getInTheBoat", false, -1, null),
            new Step("Boat", null, null, false, -1, null)
    };

    /**
     * Read in place of STEPS when vrMode is set. No step has a needs index, so no refusal is ever
     * shown here, and reaching gameState 6 ends the VR game.
     */
    private static final Step[] VR_STEPS = {
            new Step("Coin", "coin", null, true, -1, null),
            new Step("Telescope", "telescopeView", null, false, -1, null),
            new Step("Code", "code", null, true, -1, null),
            new Step("Fuse", "fuse", null, true, -1, null),
            new Step("ShipWheel", "shipWheel", null, true, -1, null),
            new Step("WhiteTowerKey", "whiteTowerKey", null, true, -1, null)
    };

    // per level: Thessaloniki, Plateos, Mixanostasio, Sunny Beach, the VR beach
    private static final float[][] LIGHT_POSITIONS = {{10, 50, 20, 1}, {-20, 40, 10, 1}, {5, 30, -10, 1}, {30, 60, 30, 1}, {20, 50, -20, 1}};
    private static final float[][] LIGHT_COLORS = {{1, 1, 0.9f, 1}, {1, 0.9f, 0.8f, 1}, {0.8f, 0.8f, 1, 1}, {1, 1, 0.8f, 1}, {1, 1, 0.9f, 1}};
    private static final float[] LIGHT_INTENSITIES = {1.0f, 0.9f, 0.7f, 1.2f, 1.0f};
    private static final float[][] FOG_COLORS = {{0.6f, 0.6f, 0.65f, 1}, {0.7f, 0.65f, 0.6f, 1}, {0.2f, 0.2f, 0.25f, 1}, {0.6f, 0.8f, 1, 1}, {0.6f, 0.8f, 1, 1}};
    private static final float[] FOG_DENSITIES = {0.01f, 0.015f, 0.03f, 0.005f, 0.005f};
    // the player's start: x, z and the look's yaw in degrees (0 looks along -z)
    private static final float[][] STARTS = {{0, 8, 0}, {0, 8, 0}, {14, 8, 0}, {0, 8, 0}, {0, 8, 0}};
    /**
     * Four entries only: music is prepared only outside VR, where level() is at most 3, so index 4
     * is never read.
     */
    private static final String[] MUSIC = {"thessaloniki.wav", "plateos.wav", "mixanostasio.wav", "sunny_beach.wav"};

    private static final float EYE_HEIGHT = 1.7f;
    /**
     * World units per frame along each held direction, so walking speed follows the frame rate,
     * not elapsed time.
     */
    private static final float SPEED = 0.1f;
    // degrees of look per pixel of touch
    private static final float LOOK = 0.25f;
    // how near a target the player acts on it, and how near anything the player's body comes
    private static final float REACH = 1.5f;
    private static final float BODY = 0.3f;
    // lower models do not block
    private static final float STEP_HEIGHT = 0.3f;
    /**
     * Units per frame a walking character moves; it is also the distance at which walk() snaps
     * onto a checkpoint.
     */
    private static final float CHARACTER_SPEED = 0.03f;
    // seconds one play of a character's animation takes
    private static final float LOOP_TIME = 1.0f;
    // frames the VR end image shows before the VR game shuts down
    private static final int END_FRAMES = 300;

    /**
     * Vertical field of view in degrees and the clip planes, read by GameRenderer for its
     * projection.
     */
    public float fovy = 60.0f;
    public float zNear = 0.1f;
    public float zFar = 1500.0f;

    private Context context;
    /**
     * Every parsed model, Rovio parts and transparent ones included; blocked() scans this list,
     * while drawing uses models and tranparentModels.
     */
    private ArrayList<Model> allModels;
    private ArrayList<Model> models = new ArrayList<>();
    private ArrayList<Model> tranparentModels = new ArrayList<>();
    private ArrayList<AnimatedModel> animatedModels = new ArrayList<>();
    /**
     * If two models share a name, the later one replaces the earlier here.
     */
    private HashMap<String, Model> modelsByName = new HashMap<>();
    /**
     * Targets of done steps with taken set. Drawing, blocking and near() all skip these names, so
     * every model sharing such a name is affected.
     */
    private ArrayList<String> taken = new ArrayList<>();
    private Rovio rovio;
    private Light light;
    private Fog fog;
    private GameActivity gameActivity;
    private VrGameActivity vrGameActivity;
    private boolean vrMode = false;
    /**
     * Index of the next step in STEPS or VR_STEPS; a value at or past the table's length means the
     * game is over.
     */
    private int gameState;
    /**
     * Name of the held item: null before any, "" after one has been given away.
     */
    private String item;
    private String hint;
    private boolean nightVision = false;
    // 1 active, 0 inactive, -1 not shown yet
    private int dpadShown = -1;
    /**
     * Frames counted after the VR game ended, toward END_FRAMES.
     */
    private int endFrames = 0;
    private float playerX;
    private float playerZ;
    private boolean moveForward, moveBackward, moveLeft, moveRight, action1, action2;
    /**
     * Touch offsets that processPerFrame turns into yaw and pitch through LOOK.
     */
    private float moveX, moveY;
    /**
     * Head vectors set each frame in VR; the defaults match looking along -z with +x to the right.
     */
    private float[] vrForward = {0, 0, -1};
    private float[] vrRight = {1, 0, 0};
    private float[] vrUp = {0, 1, 0};
    /**
     * Wall-clock time of the last frame in milliseconds; 0 marks that no frame has run yet.
     */
    private long lastFrameTime = 0;
    private MediaPlayer music;
    private MediaPlayer sea;
    /**
     * Stored so that players prepared later start at the volume last set.
     */
    private float musicVolume = 1.0f;
    private boolean pauseMusic = false;

    public GameEngine(Context context, ArrayList<Model> models, int gameState){
        this.context = context;
        this.allModels = models;
        this.gameState = gameState;
    }

    /**
     * One-time set-up: the level's light and fog, opaque and transparent models apart, a Rovio from
     * its parts where the level holds them, and the player at the level's start.
     */
    @Override
    public void run() {
        // level() reads vrMode and gameState, so both must be set before the thread starts.
        int level = level();
        light = new Light(LIGHT_POSITIONS[level], LIGHT_COLORS[level], LIGHT_INTENSITIES[level]);
        light.setActualLightPosition(LIGHT_POSITIONS[level]);
        fog = new Fog(FOG_COLORS[level], FOG_DENSITIES[level]);
        for (int i = 0; i < allModels.size(); i++) {
            Model model = allModels.get(i);
            modelsByName.put(model.getName(), model);
            // Rovio parts stay out of both draw lists because the Rovio draws them itself. They
            // still get a name entry, so the parts can be looked up below.
            if (model.getName().startsWith("Rovio")) {
                continue;
            }
            // Any transparency below 1 sends the model to the list drawn after everything else.
            if (model.getMaterial().getMatTrasparency() < 1.0f) {
                tranparentModels.add(model);
            } else {
                models.add(model);
            }
        }
        // A Rovio exists only when the level holds a RovioBody. It starts at the body's volume
        // center, and each other part is looked up by a fixed name; HashMap.get gives null for a
        // part that is absent.
        Model body = modelsByName.get("RovioBody");
        if (body != null) {
            body.updateVolumeCenter();
            rovio = new Rovio("Rovio", 100, Rovio.PATROL, body.getVolumeCenter()[0], body.getVolumeCenter()[1], body.getVolumeCenter()[2]);
            rovio.setRovioMain(body);
            rovio.setRovioFrontLeftWheel(modelsByName.get("RovioFrontLeftWheel"));
            rovio.setRovioFrontRightWheel(modelsByName.get("RovioFrontRightWheel"));
            rovio.setRovioBackLeftWheel(modelsByName.get("RovioBackLeftWheel"));
            rovio.setRovioBackRightWheel(modelsByName.get("RovioBackRightWheel"));
            rovio.setRovioObb(modelsByName.get("RovioObb"));
        }
        putPlayerAtStart();
    }

    public void addAnimatedModels(ArrayList<AnimatedModel> animatedModels){
        this.animatedModels.addAll(animatedModels);
    }

    public void setVRMode(boolean vrMode){
        this.vrMode = vrMode;
    }

    public void setGameActivity(GameActivity gameActivity){
        this.gameActivity = gameActivity;
    }

    public void setVRGameActivity(VrGameActivity vrGameActivity){
        this.vrGameActivity = vrGameActivity;
    }

    public Light getLight(){
        return light;
    }

    public Fog getFog(){
        return fog;
    }

    public ArrayList<Model> getModels(){
        return models;
    }

    public void setModels(ArrayList<Model> models){
        this.models = models;
    }

    public ArrayList<Model> getTranparentModels(){
        return tranparentModels;
    }

    public void setTranparentModels(ArrayList<Model> tranparentModels){
        this.tranparentModels = tranparentModels;
    }

    /**
     * One frame: the player walks and looks (in VR along the head's vectors), the characters and a
     * Rovio move, then the story; the camera goes into viewMatrix.
     */
    public void processPerFrame(float[] viewMatrix, float[] projectionMatrix, float ratio){
        // Touch offsets become angles: with LOOK 0.25, moveX 360 gives 90 degrees of yaw. Pitch is
        // clamped to 80 degrees up or down, so the look never turns fully vertical.
        double yaw = Math.toRadians(moveX * LOOK);
        double pitch = Math.toRadians(Math.max(-80, Math.min(80, -moveY * LOOK)));
        // At yaw 0 and pitch 0 the look is (0, 0, -1) and right is (1, 0, 0); at yaw 90 the look
        // is (1, 0, 0) and right is (0, 0, 1).
        float[] look = {(float) (Math.sin(yaw) * Math.cos(pitch)), (float) Math.sin(pitch), (float) (-Math.cos(yaw) * Math.cos(pitch))};
        float[] up = {0, 1, 0};
        float[] right = {(float) Math.cos(yaw), 0, (float) Math.sin(yaw)};
        // In VR the head vectors replace the touch angles entirely, so moveX and moveY have no
        // effect there.
        if (vrMode) {
            look = vrForward;
            up = vrUp;
            right = vrRight;
        }
        // walking keeps to the floor
        float length = (float) Math.hypot(look[0], look[2]);
        // Only the horizontal part of the look is kept, rescaled to length 1, so looking down does
        // not slow walking. A VR look straight up or down gives length 0 and no forward motion.
        float forwardX = length > 0 ? look[0] / length : 0;
        float forwardZ = length > 0 ? look[2] / length : 0;
        float dx = 0;
        float dz = 0;
        if (moveForward) { dx += forwardX; dz += forwardZ; }
        if (moveBackward) { dx -= forwardX; dz -= forwardZ; }
        if (moveLeft) { dx -= right[0]; dz -= right[2]; }
        if (moveRight) { dx += right[0]; dz += right[2]; }
        // each axis on its own, so the player slides along what blocks
        if (!blocked(playerX + dx * SPEED, playerZ)) {
            playerX += dx * SPEED;
        }
        if (!blocked(playerX, playerZ + dz * SPEED)) {
            playerZ += dz * SPEED;
        }
        // The eye sits EYE_HEIGHT above the player's floor position and looks one unit along the
        // look vector.
        Matrix.setLookAtM(viewMatrix, 0, playerX, EYE_HEIGHT, playerZ, playerX + look[0], EYE_HEIGHT + look[1], playerZ + look[2], up[0], up[1], up[2]);

        long time = System.currentTimeMillis();
        // Milliseconds since the last frame. The first frame gets 0, so the time before it does
        // not jump the animations.
        int frameTime = lastFrameTime == 0 ? 0 : (int) (time - lastFrameTime);
        lastFrameTime = time;
        for (int i = 0; i < animatedModels.size(); i++) {
            animatedModels.get(i).update(LOOP_TIME, frameTime, 1);
            walk(animatedModels.get(i));
        }
        if (rovio != null) {
            rovio.update();
        }
        // the renderer may draw before the HUD is ready
        if (gameActivity != null || vrGameActivity != null) {
            story();
        }
    }

    /**
     * A moving character walks to its next checkpoint, facing it; there it turns to the one after.
     */
    private void walk(AnimatedModel animatedModel) {
        ArrayList<float[]> path = animatedModel.getPath();
        if (!animatedModel.isMoving() || path == null) {
            return;
        }
        Model model = animatedModel.getModel();
        float[] position = model.getPosition();
        // Only x and z are compared; height is ignored.
        float[] checkpoint = path.get(animatedModel.getCurrentCheckpoint());
        float dx = checkpoint[0] - position[0];
        float dz = checkpoint[2] - position[2];
        float distance = (float) Math.hypot(dx, dz);
        // Within one step of the checkpoint the character snaps onto it, so it never overshoots;
        // at 0.02 away with speed 0.03 it lands exactly there. The index then wraps, so the path
        // is walked in a loop.
        if (distance <= CHARACTER_SPEED) {
            model.setPosition(checkpoint);
            animatedModel.setCurrentCheckpoint((animatedModel.getCurrentCheckpoint() + 1) % path.size());
        } else {
            model.translate(dx / distance * CHARACTER_SPEED, 0, dz / distance * CHARACTER_SPEED);
            // atan2(dx, dz) turns the model about y so that 0 degrees faces +z; a checkpoint
            // straight along +x gives 90 degrees.
            model.setRotation((float) Math.toDegrees(Math.atan2(dx, dz)), 0, 1, 0);
        }
    }

    /**
     * The current step near its target, or a refusal at a later step's target whose item is not
     * held yet. Both actions are used up by the frame that reads them.
     */
    private void story() {
        Step[] steps = vrMode ? VR_STEPS : STEPS;
        // After the last step, input is swallowed. In VR the end image stays up, and because the
        // test is ==, shutdown is called once, at frame 300.
        if (gameState >= steps.length) {
            action1 = false;
            action2 = false;
            if (vrMode && ++endFrames == END_FRAMES) {
                vrGameActivity.shutdown();
            }
            return;
        }
        // Nearness is checked only against the current step's target; earlier or later targets
        // never light the dpad.
        boolean near = near(steps[gameState].target);
        int shown = near ? 1 : 0;
        // The HUD is touched only when nearness changes; dpadShown starting at -1 makes the first
        // frame always report it.
        if (shown != dpadShown) {
            dpadShown = shown;
            if (vrMode && near) vrGameActivity.showActivedpad();
            else if (vrMode) vrGameActivity.showInactivedpad();
            else if (near) gameActivity.showActivedpad();
            else gameActivity.showInactivedpad();
        }
        if (action1) {
            action1 = false;
            // Every press clears the old hint first, so a hint or refusal stays only until the
            // next action.
            setHint(null);
            if (near) {
                doStep(steps[gameState]);
            } else {
                // Away from the current target, the first later step whose needed step is not done
                // yet and whose target is near gives its refusal. At gameState 2, near the Train
                // (needs 3), iNeedTicket shows because 2 <= 3.
                for (int i = gameState + 1; i < steps.length; i++) {
                    if (gameState <= steps[i].needs && near(steps[i].target)) {
                        setHint(steps[i].refusal);
                        break;
                    }
                }
            }
        }
        if (action2) {
            action2 = false;
            // Only the goggles respond to the second action; each press flips the view and shows
            // either the view image or the goggles image to match.
            if ("nightVisionGogles".equals(item)) {
                nightVision = !nightVision;
                show(nightVision ? "nightVisionView" : "nightVisionGogles", true);
            }
        }
    }

    private void doStep(Step step) {
        // The target is marked taken before gameState moves on, so it stops being drawn and
        // blocking from this frame.
        if (step.taken) {
            taken.add(step.target);
        }
        // gameState is advanced before the item, hint and level checks, so they see the next
        // index: finishing step 5 makes it 6, the first Plateos step.
        gameState++;
        if (step.item != null) {
            setItem(step.item);
        }
        if (step.hint != null) {
            setHint(step.hint);
        }
        if (gameState == (vrMode ? VR_STEPS : STEPS).length) {
            showEnd();
        } else if (!vrMode && (gameState == 6 || gameState == 19 || gameState == 34)) {
            releaseMusic();
            gameActivity.callLoadingScreenActivity();
        }
    }

    private void showEnd() {
        // Movement flags are cleared so the player stops even if a button was held when input was
        // turned off.
        moveForward = false;
        moveBackward = false;
        moveLeft = false;
        moveRight = false;
        if (vrMode) {
            vrGameActivity.showTheEndImage();
            vrGameActivity.setEnableInput(false);
        } else {
            gameActivity.showTheEndImage();
            gameActivity.setEnableInput(false);
        }
    }

    private void setItem(String name) {
        // An empty name gives the held item away and hides its image; any other name shows its
        // image. Either way the name is stored and night vision switches off, so changing item
        // leaves the goggles view.
        if (name.equals("") && item != null && !item.equals("")) {
            show(item, false);
        } else if (!name.equals("")) {
            show(name, true);
        }
        item = name;
        nightVision = false;
    }

    private void setHint(String name) {
        // The old hint's image is hidden before the new one shows, so at most one hint is up; null
        // only clears.
        if (hint != null) {
            show(hint, false);
        }
        hint = name;
        if (name != null) {
            show(name, true);
        }
    }

    /**
     * Shows or hides an item or a hint by the name the story gives it.
     */
    private void show(String name, boolean visible) {
        // In VR the visible flag is not passed on: showVr only ever shows. Names with no case in
        // the matching switch, such as hints in VR, do nothing.
        GameActivity a = gameActivity;
        if (vrMode) {
            showVr(name);
            return;
        }
        switch (name) {
            case "coin": if (visible) a.showCoinImage(); else a.hideCoinImage(); break;
            case "coffee": if (visible) a.showCoffeeImage(); else a.hideCoffeeImage(); break;
            case "ticket": if (visible) a.showTicketImage(); else a.hideTicketImage(); break;
            case "suitcase": if (visible) a.showSuitcaseImage(); else a.hideSuitcaseImage(); break;
            case "nightVisionGogles": if (visible) a.showNightVisionGoglesImage(); else a.hideNightVisionImage(); break;
            case "nightVisionView": if (visible) a.showNightVisionViewImage(); else a.hideNightVisionViewImage(); break;
            case "terezinaKey": if (visible) a.showTerezinaKeyImage(); else a.hideTerezinaKeyImage(); break;
            case "apothikiIlikonCard": if (visible) a.showApothikiIlikonCardImage(); else a.hideApothikiIlikonCardImage(); break;
            case "wineBotle": if (visible) a.showWineBotleImage(); else a.hideWineBotleImage(); break;
            case "spagetiPlate": if (visible) a.showSpagetiPlateImage(); else a.hideSpagetiPlateImage(); break;
            case "rugHouseKey": if (visible) a.showRugHouseKeyImage(); else a.hideRugHouseKeyImage(); break;
            case "uvLamp": if (visible) a.showUVLampImage(); else a.hideUVLampImage(); break;
            case "mixanostasioPinCode": if (visible) a.showMixanostasioPinCodeImage(); else a.hideMixanostasioPinCodeImage(); break;
            case "line1Ticket": if (visible) a.showLine1TicketImage(); else a.hideLine1TicketImage(); break;
            case "herouliTouloumpas": if (visible) a.showHerouliTouloumpasImage(); else a.hideHerouliTouloumpasImage(); break;
            case "weight": if (visible) a.showWeightImage(); else a.hideWeightImage(); break;
            case "giveMeFood": if (visible) a.showGiveMeFoodImage(); else a.hideGiveMeFoodImage(); break;
            case "idLikeCoffee": if (visible) a.showIdLikeCoffeeImage(); else a.hideIdLikeCoffeeImage(); break;
            case "moreWine": if (visible) a.showMoreWineImage(); else a.hideMoreWineImage(); break;
            case "takeTicket": if (visible) a.showTakeTicketImage(); else a.hideTakeTicketImage(); break;
            case "takeFood": if (visible) a.showTakeFoodImage(); else a.hideTakeFoodImage(); break;
            case "takeKey": if (visible) a.showTakeKeyImage(); else a.hideTakeKeyImage(); break;
            case "getInTheBoat": if (visible) a.showGetInTheBoatImage(); else a.hideGetInTheBoatImage(); break;
            case "itsLocked": if (visible) a.showItsLockedImage(); else a.hideItsLockedImage(); break;
            case "iNeedTicket": if (visible) a.showINeedTicketImage(); else a.hideINeedTicketImage(); break;
            case "wrongTicket": if (visible) a.showWrongTicketImage(); else a.hideWrongTicketImage(); break;
            case "tooDark": if (visible) a.showTooDarkImage(); else a.hideTooDarkImage(); break;
            case "itIsInactive": if (visible) a.showItIsInactiveImage(); else a.hideItIsInactiveImage(); break;
            case "wrongPin": if (visible) a.showWrongPinImage(); else a.hideWrongPinImage(); break;
        }
    }

    private void showVr(String name) {
        switch (name) {
            case "coin": vrGameActivity.showCoinImage(); break;
            case "telescopeView": vrGameActivity.showTelescopeViewImage(); break;
            case "code": vrGameActivity.showCodeImage(); break;
            case "fuse": vrGameActivity.showFuseImage(); break;
            case "shipWheel": vrGameActivity.showShipWheelImage(); break;
            case "whiteTowerKey": vrGameActivity.showWhiteTowerKeyImage(); break;
        }
    }

    private boolean near(String name) {
        Model model = modelsByName.get(name);
        // False for a missing model or a taken target. Otherwise the floor distance from the
        // player to the target's bounds must be under REACH, 1.5, so standing 1.2 from a counter's
        // edge counts.
        return model != null && !taken.contains(name) && distance(model, playerX, playerZ) < REACH;
    }

    /**
     * Whether the player's body at (x, z) would be in a model that rises above the floor. A Rovio
     * drives away from its parts' bounds, so it does not block.
     */
    private boolean blocked(float x, float z) {
        for (int i = 0; i < allModels.size(); i++) {
            Model model = allModels.get(i);
            // Models whose top is at or below STEP_HEIGHT, such as floors, never block, and taken
            // targets stop blocking. Transparent models block too, since this scans allModels.
            if (model.getMaxY() > STEP_HEIGHT && !model.getName().startsWith("Rovio") && !taken.contains(model.getName())
                    && distance(model, x, z) < BODY) {
                return true;
            }
        }
        return false;
    }

    /**
     * Distance on the floor from (x, z) to the model's bounds, 0 inside them.
     */
    private float distance(Model model, float x, float z) {
        // Per axis, the gap is how far the point lies outside [min, max], and 0 inside. With minX
        // 0, maxX 2 and x 3, dx = max(-3, max(0, 1)) = 1; with dz 0 the distance is 1.
        float dx = Math.max(model.getMinX() - x, Math.max(0, x - model.getMaxX()));
        float dz = Math.max(model.getMinZ() - z, Math.max(0, z - model.getMaxZ()));
        return (float) Math.hypot(dx, dz);
    }

    private int level() {
        // The bounds follow the sections of STEPS: states 0-5 are Thessaloniki, 6-18 Plateos,
        // 19-33 Mixanostasio, and 34 onward, including the end state 36, Sunny Beach.
        if (vrMode) return 4;
        if (gameState < 6) return 0;
        if (gameState <= 18) return 1;
        if (gameState <= 33) return 2;
        return 3;
    }

    private void putPlayerAtStart() {
        playerX = STARTS[level()][0];
        playerZ = STARTS[level()][1];
        // The start yaw is stored as a touch offset, the inverse of processPerFrame's moveX *
        // LOOK; pitch is reset to level.
        moveX = STARTS[level()][2] / LOOK;
        moveY = 0;
    }

    /**
     * Models, then the characters with their joints (skinned by GameRenderer), a Rovio, and the
     * transparent models last; taken objects are not drawn.
     */
    public void renderAllModels(VrGameRenderer vrGameRenderer, GameRenderer gameRenderer, boolean forShadowMap, int aPosition, int aNormal,
                                int aColor, int uMaterialDiffuse, int uMaterialEmission, int uMaterialShininess, int uMaterialSpecular,
                                int uTransparency, int textureUnit, int aTexCoord, int uTextureSampler, int uHasTexture){
        // Taken targets are skipped here; the characters and the Rovio below are drawn without
        // that check.
        for (int i = 0; i < models.size(); i++) {
            if (!taken.contains(models.get(i).getName())) {
                models.get(i).render(vrGameRenderer, gameRenderer, forShadowMap, aPosition, aNormal, aColor, uMaterialDiffuse, uMaterialEmission,
                        uMaterialShininess, uMaterialSpecular, uTransparency, textureUnit, aTexCoord, uTextureSampler, uHasTexture, 0, 0);
            }
        }
        for (int i = 0; i < animatedModels.size(); i++) {
            int jointIDs = 0;
            int vertexWeights = 0;
            // Only the phone renderer skins. In VR gameRenderer is null, so attribute locations 0
            // are passed and no joint matrices are uploaded.
            if (gameRenderer != null) {
                gameRenderer.setJointTransforms(animatedModels.get(i).getJointTransformsArray());
                jointIDs = gameRenderer.getJointIDsAttribute();
                vertexWeights = gameRenderer.getVertexWeightsAttribute();
            }
            animatedModels.get(i).getModel().render(vrGameRenderer, gameRenderer, forShadowMap, aPosition, aNormal, aColor, uMaterialDiffuse,
                    uMaterialEmission, uMaterialShininess, uMaterialSpecular, uTransparency, textureUnit, aTexCoord, uTextureSampler, uHasTexture,
                    jointIDs, vertexWeights);
            // Skinning is turned off after each character so the next model drawn is not deformed
            // by its joints.
            if (gameRenderer != null) {
                gameRenderer.setJointTransforms(null);
            }
        }
        if (rovio != null) {
            rovio.render(vrGameRenderer, gameRenderer, forShadowMap, aPosition, aNormal, aColor, uMaterialDiffuse, uMaterialEmission,
                    uMaterialShininess, uMaterialSpecular, uTransparency, textureUnit, aTexCoord, uTextureSampler, uHasTexture);
        }
        // Transparent models come last so they blend over what is already in the colour and depth
        // buffers.
        for (int i = 0; i < tranparentModels.size(); i++) {
            if (!taken.contains(tranparentModels.get(i).getName())) {
                tranparentModels.get(i).render(vrGameRenderer, gameRenderer, forShadowMap, aPosition, aNormal, aColor, uMaterialDiffuse, uMaterialEmission,
                        uMaterialShininess, uMaterialSpecular, uTransparency, textureUnit, aTexCoord, uTextureSampler, uHasTexture, 0, 0);
            }
        }
    }

    /**
     * The opaque models, the characters and a Rovio into the shadow map (positions only).
     */
    public void renderAllShadows(VrGameRenderer vrGameRenderer, GameRenderer gameRenderer, boolean forShadowMap, int aPosition){
        // Only the position attribute is bound and every other location is 0. Transparent models
        // cast no shadow, and no joint matrices are uploaded for the characters in this pass.
        for (int i = 0; i < models.size(); i++) {
            if (!taken.contains(models.get(i).getName())) {
                models.get(i).render(vrGameRenderer, gameRenderer, forShadowMap, aPosition, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
            }
        }
        for (int i = 0; i < animatedModels.size(); i++) {
            animatedModels.get(i).getModel().render(vrGameRenderer, gameRenderer, forShadowMap, aPosition, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        }
        if (rovio != null) {
            rovio.render(vrGameRenderer, gameRenderer, forShadowMap, aPosition, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        }
    }

    public void setMoveForward(boolean b){
        moveForward = b;
    }

    public void setMoveBackward(boolean b){
        moveBackward = b;
    }

    public void setMoveLeft(boolean b){
        moveLeft = b;
    }

    public void setMoveRight(boolean b){
        moveRight = b;
    }

    /**
     * Stays set until story() next runs, which clears it whether or not it had an effect.
     */
    public void setAction1(boolean b){
        action1 = b;
    }

    public void setAction2(boolean b){
        action2 = b;
    }

    public void setMoveX(float moveX){
        this.moveX = moveX;
    }

    public void setMoveY(float moveY){
        this.moveY = moveY;
    }

    public float getMoveX(){
        return moveX;
    }

    public float getMoveY(){
        return moveY;
    }

    /**
     * The arrays are kept by reference, so a caller that refills them changes the next frame's
     * look.
     */
    public void setVRForwardVector(float[] v){
        vrForward = v;
    }

    public void setVRRightVector(float[] v){
        vrRight = v;
    }

    public void setVRUpVector(float[] v){
        vrUp = v;
    }

    /**
     * Only the number changes; taken, the item and the HUD stay as they were until loadGameState
     * rebuilds them.
     */
    public void setGameState(int gameState){
        this.gameState = gameState;
    }

    public int getGameState(){
        return gameState;
    }

    /**
     * Rebuilds the scene and the HUD for the game state: the objects taken before it, the item then
     * held, the level label and the level's music (paused until setPauseMusic(false)). Full loading
     * also puts the player at the level's start.
     */
    public void loadGameState(boolean fullLoading){
        Step[] steps = vrMode ? VR_STEPS : STEPS;
        String held = null;
        // HUD state is reset: dpadShown -1 forces the next frame to redraw the dpad, and endFrames
        // restarts the VR end count.
        taken.clear();
        item = null;
        dpadShown = -1;
        endFrames = 0;
        // Replays the steps before gameState: each taken target is marked again, and the last item
        // set wins. At gameState 10, steps 0-9 end with the StationMaster's "", so nothing is
        // held.
        for (int i = 0; i < gameState && i < steps.length; i++) {
            if (steps[i].taken) {
                taken.add(steps[i].target);
            }
            if (steps[i].item != null) {
                held = steps[i].item;
            }
        }
        // item was nulled above, so setItem only shows the held image and hides nothing older.
        if (held != null) {
            setItem(held);
        }
        if (fullLoading) {
            putPlayerAtStart();
        }
        if (!vrMode) {
            gameActivity.showIxeioView();
            gameActivity.setLevelText(level() + 1);
            // Music is prepared once per engine and not started; setPauseMusic(false) starts it.
            // Sunny Beach also gets the looping sea sound.
            if (music == null) {
                music = prepareMusic(MUSIC[level()]);
                if (level() == 3) {
                    sea = prepareMusic("sea.wav");
                }
            }
        }
        // A state past the last step reopens on the end image, with input off.
        if (gameState >= steps.length) {
            showEnd();
        }
    }

    private MediaPlayer prepareMusic(String file) {
        MediaPlayer player = new MediaPlayer();
        // The file is read from the assets under Dream2/music. MediaPlayer allows the descriptor
        // to be closed once setDataSource returns, which the try block does.
        try (AssetFileDescriptor descriptor = context.getAssets().openFd("Dream2/music/" + file)) {
            player.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
            player.setLooping(true);
            player.setVolume(musicVolume, musicVolume);
            player.prepare();
        } catch (IOException | IllegalArgumentException e) {
            e.printStackTrace();
            player.release();
            return null;
        }
        return player;
    }

    private void releaseMusic() {
        // Nulling the fields after release lets loadGameState prepare the next level's music.
        if (music != null) {
            music.release();
            music = null;
        }
        if (sea != null) {
            sea.release();
            sea = null;
        }
    }

    public void setMusicVolume(float volume){
        musicVolume = volume;
        if (music != null) {
            music.setVolume(volume, volume);
        }
        if (sea != null) {
            sea.setVolume(volume, volume);
        }
    }

    public void setPauseMusic(boolean pause){
        pauseMusic = pause;
        // true pauses the level music; false starts or resumes it. The sea sound is left to
        // prepareSunnyBeach.
        if (music != null && pause) {
            music.pause();
        } else if (music != null) {
            music.start();
        }
    }

    public boolean isPauseMusic(){
        return pauseMusic;
    }

    /**
     * Pauses (true) or resumes (false) the sea's own sound on the Sunny Beach level.
     */
    public void prepareSunnyBeach(boolean pause){
        if (sea != null && pause) {
            sea.pause();
        } else if (sea != null) {
            sea.start();
        }
    }
}
