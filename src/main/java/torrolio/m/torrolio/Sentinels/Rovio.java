/*
 * Models one wheeled robot as separately rendered parts, a body and four wheels, along with state
 * for movement, pathing and a status code. Each update call advances a fixed scripted sequence by
 * one step: the wheels spin in place, the robot rolls forward, the body turns, and it rolls
 * forward again. Turning goes through rotateRovio, which rotates the body and then swings each
 * wheel about the body's current center. Forward motion goes through translateRovio, which steers
 * the body by the accumulated Y heading. The body and all four wheel models must be set before
 * update, rotateRovio or translateRovio runs, while render skips any part left null.
 */
package torrolio.m.torrolio.Sentinels;

import torrolio.m.torrolio.GameRenderer;
import torrolio.m.torrolio.Model;
import torrolio.m.torrolio.vr.VrGameRenderer;

import java.util.ArrayList;
import java.util.Collections;

public class Rovio {

    /**
     * Status codes stored in status. The constructor and setStatus accept any short, so nothing
     * here limits status to these five values.
     */
    public static final short IDLE = 0;
    public static final short PATROL = 1;
    public static final short ATTACK = 2;
    public static final short DEFENCE = 3;
    public static final short RETREAT = 4;

    /**
     * The sector and OBB sector numbers are only stored and returned here; nothing in this class
     * computes them.
     */
    private int sector = 0;
    private int obbSector = 0;
    /**
     * These totals sum the raw arguments of every translateRovio call, not the heading-adjusted
     * amounts the body actually moved.
     */
    private float translationX = 0.f, translationY = 0.f, translationZ = 0.f;
    /**
     * Heading in degrees. rotateRovio adds to these fields, and translateRovio reads angleY to
     * steer the body.
     */
    private float angleX = 0.f, angleY = 0.f, angleZ = 0.f;
    private float speedX = 0.f, speedY = 0.f, speedZ = 0.f;
    private String name;
    private int life;
    private float x, y, z;
    private Model rovioMain = null;
    private Model rovioFrontLeftWheel = null;
    private Model rovioFrontRightWheel = null;
    private Model rovioBackLeftWheel = null;
    private Model rovioBackRightWheel = null;
    /**
     * Held for callers; render does not draw this model.
     */
    private Model rovioObb = null;
    private float playerX, playerY, playerZ;
    // A.I.
    private short status = IDLE;
    /**
     * setPath keeps the caller's list itself rather than a copy, so reversePath reverses that same
     * list in place.
     */
    private ArrayList<float[]> path = null;
    /**
     * Not checked against the path's size anywhere in this class.
     */
    private int currentCheckpoint = 0;
    // animation
    private boolean moving = false;
    /**
     * Step counters for update. Each phase runs until its counter passes its limit, and the
     * counters are never reset, so the sequence plays only once per instance.
     */
    private int animCounter1 = 0;
    private int animCounter2 = 0;
    private int animCounter3 = 0;
    private int animCounter4 = 0;


    public Rovio(String name, int life, short status, float x, float y, float z) {
        this.name = name;
        this.life = life;
        this.status = status;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * The name of Rovio.
     *
     * @return the name of the Rovio.
     */
    public String getRovioName() {
        return this.name;
    }

    /**
     * Sets the name of the Rovio.
     *
     * @param val the name of the Rovio.
     */
    public void setRovioName(String val) {
        this.name = val;
    }

    /**
     * Represents Rovio's life.
     *
     * @return The life of the Rovio.
     */
    public int getLife() {
        return this.life;
    }

    /**
     * Sets the life of the Rovio.
     *
     * @param val The life of the Rovio.
     */
    public void setLife(int val) {
        this.life = val;
    }

    /**
     * Set the Rovio's status.
     *
     * @param value the status of the Rovio.
     */
    public void setStatus(short value) {
        this.status = value;
    }

    /**
     * Returns the status of the Rovio.
     *
     * Possible values: IDLE, PATROL, ATTACK, DEFENCE, RETREAT
     *
     * @return a short indicating the status of the Rovio.
     */
    public short getStatus() {
        return this.status;
    }

    public float getX() { return this.x; }

    public void setX(float value) { this.x = value; }

    public float getY() { return this.y; }

    public void setY(float value) { this.y = value; }

    public float getZ() { return this.z; }

    public void setZ(float value) { this.z = value; }

    public void setAngleX(float value) {
        this.angleX = value;
    }

    public float getAngleX() {
        return this.angleX;
    }

    public void setAngleY(float value) {
        this.angleY = value;
    }

    public float getAngleY() {
        return this.angleY;
    }

    public void setAngleZ(float value) {
        this.angleZ = value;
    }

    public float getAngleZ() {
        return this.angleZ;
    }

    public float getSpeedX() {
        return this.speedX;
    }

    public void setSpeedX(float value) {
        this.speedX = value;
    }

    public float getSpeedY() {
        return this.speedY;
    }

    public void setSpeedY(float value) {
        this.speedY = value;
    }

    public float getSpeedZ() {
        return this.speedZ;
    }

    public void setSpeedZ(float value) {
        this.speedZ = value;
    }

    public void setSector(int value) {
        this.sector = value;
    }

    public int getSector() {
        return this.sector;
    }

    public void setObbSector(int value) {
        this.obbSector = value;
    }

    public int getObbSector() {
        return this.obbSector;
    }

    public void setRovioMain(Model model) {
        this.rovioMain = model;
    }

    public Model getRovioMain() {
        return this.rovioMain;
    }

    public void setRovioFrontLeftWheel(Model model) {
        this.rovioFrontLeftWheel = model;
    }

    public Model getRovioFrontLeftWheel() {
        return this.rovioFrontLeftWheel;
    }

    public void setRovioBackLeftWheel(Model model) {
        this.rovioBackLeftWheel = model;
    }

    public Model getRovioBackLeftWheel() {
        return this.rovioBackLeftWheel;
    }

    public void setRovioFrontRightWheel(Model model) {
        this.rovioFrontRightWheel = model;
    }

    public Model getRovioFrontRightWheel() {
        return this.rovioFrontRightWheel;
    }

    public void setRovioBackRightWheel(Model model) {
        this.rovioBackRightWheel = model;
    }

    public Model getRovioBackRightWheel() {
        return this.rovioBackRightWheel;
    }

    public void setRovioObb(Model model) {
        this.rovioObb = model;
    }

    public Model getRovioObb() {
        return this.rovioObb;
    }

    public void setPlayerX(float value) {
        this.playerX = value;
    }

    public void setPlayerY(float value) {
        this.playerY = value;
    }

    public void setPlayerZ(float value) {
        this.playerZ = value;
    }

    public ArrayList<float[]> getPath() {
        return this.path;
    }

    public void setPath(ArrayList<float[]> value) {
        this.path = value;
    }

    public void reversePath() {
        if (this.path != null) {
            // Reverses in place, so a path A, B, C becomes C, B, A for this object and for any
            // other holder of the same list. A null path is left alone.
            Collections.reverse(this.path);
        }
    }

    public int getCurrentCheckpoint() {
        return this.currentCheckpoint;
    }

    public void setCurrentCheckpoint(int value) {
        this.currentCheckpoint = value;
    }

    public void setMoving(boolean value) { this.moving = value; }

    /**
     * Returns the flag last passed to setMoving, or false if it was never set.
     */
    public boolean isMoving() {
        if(this.moving)
            return true;
        return false;
    }

    public void render(VrGameRenderer vrGameRenderer, GameRenderer gameRenderer, boolean forShadowMap, int aPositionHandle, int aNormalHandle,
                       int aColorHandle, int uMaterialDiffuseHandle, int uMaterialEmissionHandle, int uMaterialShininessHandle, int uMaterialSpecularHandle, int uTransparencyHandle,
                       int textureUnit, int aTextureHandle, int uTextureSamplerHandle, int uHasTextureHandle) {
        // Draws the body first, then the four wheels. Each part is drawn only when its model is
        // set, with the same handles and two trailing zero arguments each time.
        if (this.rovioMain != null)
            this.rovioMain.render(vrGameRenderer, gameRenderer, forShadowMap,
                    aPositionHandle, aNormalHandle, aColorHandle, uMaterialDiffuseHandle, uMaterialEmissionHandle,
                    uMaterialShininessHandle, uMaterialSpecularHandle, uTransparencyHandle, textureUnit,
                    aTextureHandle, uTextureSamplerHandle, uHasTextureHandle, 0, 0);
        if (this.rovioFrontLeftWheel != null)
            this.rovioFrontLeftWheel.render(vrGameRenderer, gameRenderer, forShadowMap,
                    aPositionHandle, aNormalHandle, aColorHandle, uMaterialDiffuseHandle, uMaterialEmissionHandle,
                    uMaterialShininessHandle, uMaterialSpecularHandle, uTransparencyHandle, textureUnit,
                    aTextureHandle, uTextureSamplerHandle, uHasTextureHandle, 0, 0);
        if (this.rovioBackLeftWheel != null)
            this.rovioBackLeftWheel.render(vrGameRenderer, gameRenderer, forShadowMap,
                    aPositionHandle, aNormalHandle, aColorHandle, uMaterialDiffuseHandle, uMaterialEmissionHandle,
                    uMaterialShininessHandle, uMaterialSpecularHandle, uTransparencyHandle, textureUnit,
                    aTextureHandle, uTextureSamplerHandle, uHasTextureHandle, 0, 0);
        if (this.rovioFrontRightWheel != null)
            this.rovioFrontRightWheel.render(vrGameRenderer, gameRenderer, forShadowMap,
                    aPositionHandle, aNormalHandle, aColorHandle, uMaterialDiffuseHandle, uMaterialEmissionHandle,
                    uMaterialShininessHandle, uMaterialSpecularHandle, uTransparencyHandle, textureUnit,
                    aTextureHandle, uTextureSamplerHandle, uHasTextureHandle, 0, 0);
        if (this.rovioBackRightWheel != null)
            this.rovioBackRightWheel.render(vrGameRenderer, gameRenderer, forShadowMap,
                    aPositionHandle, aNormalHandle, aColorHandle, uMaterialDiffuseHandle, uMaterialEmissionHandle,
                    uMaterialShininessHandle, uMaterialSpecularHandle, uTransparencyHandle, textureUnit,
                    aTextureHandle, uTextureSamplerHandle, uHasTextureHandle, 0, 0);
    }

    /**
     * Each call makes one step. Phase one runs 46 calls (counter 0 to 45), turning the left wheels
     * by +20 and the right wheels by -20 each time. Phase two runs 7 calls, moving z by -1 and
     * spinning all wheels by -20. Phase three runs 46 calls, adding 1 degree of heading each time,
     * so angleY ends at 46. Phase four runs 6 calls (strict <), moving z by -1. After that, calls
     * do nothing.
     */
    public void update() {
        if (this.animCounter1 <= 45) {
            ++this.animCounter1;
            // The opposite signs spin the two sides in opposite directions while the body stays
            // put.
            this.rotateLeftWheels(20.0f);
            this.rotateRightWheels(-20.0f);
        } else if (this.animCounter2 <= 6) {
            ++this.animCounter2;
            this.translateRovio(0.0f, 0.0f, - 1.0f);
            rotateWheels(- 20.0f);
        } else if (this.animCounter3 <= 45){
            ++this.animCounter3;
            this.rotateRovio(0.0f, 1.0f, 0.0f);
            this.rotateLeftWheels(20.0f);
            this.rotateRightWheels(-20.0f);
        } else if (this.animCounter4 < 6){
            ++this.animCounter4;
            this.translateRovio(0.0f, 0.0f, - 1.0f);
            rotateWheels(- 20.0f);
        }
    }

    /**
     * Spins all four wheels by angle about the X axis, refreshing each wheel's volume center just
     * before its rotate call. There are no null checks here, unlike render, so every wheel model
     * must be set.
     */
    public void rotateWheels(float angle) {
        this.rovioFrontLeftWheel.updateVolumeCenter();
        this.rovioFrontLeftWheel.rotate(angle, 1.0f, 0.0f, 0.0f);
        this.rovioBackLeftWheel.updateVolumeCenter();
        this.rovioBackLeftWheel.rotate(angle, 1.0f, 0.0f, 0.0f);
        this.rovioFrontRightWheel.updateVolumeCenter();
        this.rovioFrontRightWheel.rotate(angle, 1.0f, 0.0f, 0.0f);
        this.rovioBackRightWheel.updateVolumeCenter();
        this.rovioBackRightWheel.rotate(angle, 1.0f, 0.0f, 0.0f);
    }

    /**
     * Works like rotateWheels but for the left pair only; rotateRightWheels does the same for the
     * right pair.
     */
    public void rotateLeftWheels(float angle) {
        this.rovioFrontLeftWheel.updateVolumeCenter();
        this.rovioFrontLeftWheel.rotate(angle, 1.0f, 0.0f, 0.0f);
        this.rovioBackLeftWheel.updateVolumeCenter();
        this.rovioBackLeftWheel.rotate(angle, 1.0f, 0.0f, 0.0f);
    }

    public void rotateRightWheels(float angle) {
        this.rovioFrontRightWheel.updateVolumeCenter();
        this.rovioFrontRightWheel.rotate(angle, 1.0f, 0.0f, 0.0f);
        this.rovioBackRightWheel.updateVolumeCenter();
        this.rovioBackRightWheel.rotate(angle, 1.0f, 0.0f, 0.0f);
    }

    /**
     * The parameters shadow the fields: the fields accumulate running totals, while the model
     * calls below use only the per-call Y delta. The X and Z deltas change only the fields.
     */
    public void rotateRovio(float angleX, float angleY, float angleZ) {
        this.angleX += angleX;
        this.angleY += angleY;
        this.angleZ += angleZ;

        // The parameter angleY is passed here, not the field. With a field total of 46 after a
        // step of 1, the body is rotated by 1.
        this.rovioMain.rotate(angleY, 0.0f, 1.0f, 0.0f);
        // The body turns about its center where it now stands (its mesh center moved by its
        // position), so the wheels must turn about that same point.
        this.rovioMain.updateVolumeCenter();
        float[] center = this.rovioMain.getVolumeCenter();
        float[] position = this.rovioMain.getPosition();
        // For example, a center of (1, 0, 2) and a position of (3, 0, -1) give a pivot of (4, 0,
        // 1).
        float[] pivot = {center[0] + position[0], center[1] + position[1], center[2] + position[2]};

        // Every wheel gets the same pivot before rotate2, so all four swing about one shared
        // point.
        this.rovioFrontLeftWheel.setVolumeCenter2(pivot);
        this.rovioFrontLeftWheel.rotate2(angleY, 0.0f, 1.0f, 0.0f);
        this.rovioBackLeftWheel.setVolumeCenter2(pivot);
        this.rovioBackLeftWheel.rotate2(angleY, 0.0f, 1.0f, 0.0f);
        this.rovioFrontRightWheel.setVolumeCenter2(pivot);
        this.rovioFrontRightWheel.rotate2(angleY, 0.0f, 1.0f, 0.0f);
        this.rovioBackRightWheel.setVolumeCenter2(pivot);
        this.rovioBackRightWheel.rotate2(angleY, 0.0f, 1.0f, 0.0f);
    }

    /**
     * Only z is steered by the heading. The body moves by (sin(angleY)*z, y, cos(angleY)*z), and x
     * is ignored for it. The wheels get the raw (x, y, z), which their second rotation (angleY)
     * then turns the same way: at angleY = 46 and z = -1, body and wheels move about
     * (-0.72, 0, -0.69).
     */
    public void translateRovio(float x, float y, float z) {
        this.translationX += x;
        this.translationY += y;
        this.translationZ += z;

        // At angleY 0 and z -1, this gives moveX 0 and moveZ -1. At angleY 90, it gives moveX -1
        // and moveZ about 0.
        float moveX = (float)Math.sin(Math.toRadians(this.angleY)) * z;
        float moveZ = (float)Math.cos(Math.toRadians(this.angleY)) * z;

        this.rovioMain.translate(moveX, y, moveZ);
        this.rovioFrontLeftWheel.translate(x, y, z);
        this.rovioBackLeftWheel.translate(x, y, z);
        this.rovioFrontRightWheel.translate(x, y, z);
        this.rovioBackRightWheel.translate(x, y, z);
    }

}
