/*
 * Holds one mesh's vertex, normal and texture-coordinate data in direct native-order buffers,
 * along with per-object transform, bounds and motion state, and draws it with OpenGL ES 3.0.
 * Callers set translation, two rotations and scale through the mutators. Each render call rebuilds
 * the model matrix from those fields and hands it to whichever renderer is non-null, so that
 * renderer can derive its scene or shadow-map matrices. It then binds attributes and material
 * uniforms, draws, and resets the renderer's matrices to identity if it changed them. Joint IDs
 * and vertex weights are attached after construction and are bound only when the model is marked
 * animated.
 */
package torrolio.m.torrolio;

import android.opengl.GLES30;
import android.opengl.Matrix;

import torrolio.m.torrolio.vr.VrGameRenderer;

import java.io.FileInputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

public class Model {
    static final int COORDS_PER_VERTEX = 3;
    static final int COORDS_PER_TEXTURE = 2;
    static final int COORDS_PER_NORMAL = 3;
    static final int DATA_PER_COLOR = 4;
    /**
     * Flat joint index array with JOINT_PER_VERTEX entries per vertex; stays null until
     * setJointIDsCreateBuffer is called.
     */
    private int[] jointIDs = null;
    static final int JOINT_PER_VERTEX = 3;
    private float[] vertexWeights = null;
    static final int WEIGHT_PER_VERTEX = 3;
    private int sector;
    /**
     * Stays -1 until setTextureID is called; render binds this ID whenever a texture-coordinate
     * buffer exists.
     */
    private int textureID = -1;
    private int dudvMapTextureID;

    /**
     * Number of vertices passed to glDrawArrays, derived as indexedVertices.length / 3; for
     * example 36 floats give 12 vertices, or 4 triangles.
     */
    private int vertexCount;
    /**
     * Direct buffers that GL reads as client-side arrays; they are filled once, so later edits to
     * the source arrays do not reach the GPU.
     */
    private FloatBuffer vertexBuffer;
    private FloatBuffer textureBuffer;
    private FloatBuffer normalBuffer;
    private FloatBuffer colorBuffer;
    private IntBuffer jointIDsBuffer;
    private FloatBuffer vertexWeightsBuffer;
    private float[] indexedVertices;
    private int[] vertexIndices;
    private float[] indexedTextureCoords;
    private float[] indexedNormals;
    private int[] normalsIndices;
    private float[][] rawVertices;
    private float[][] rawNormals;

    private Material material;
    private String name;
    private String filePath;
    private boolean animated;

    private FileInputStream fin;

    /**
     * Scratch matrices rebuilt from the transform fields on every render call; modelMatrix is what
     * the renderer receives.
     */
    private float[] modelMatrix = new float[16];
    private float[] modelMatrix2 = new float[16];

    /**
     * Rotation pivots, null until first needed; render computes them only while null, so a cached
     * center stays in use until replaced through the setters or the update methods.
     */
    private float[] volumeCenter = null;
    private float[] volumeCenter2 = null;

    private float mass = 0.0f;

    private boolean isFalling = false;

    private float speedX = 0.0f;
    private float speedY = 0.0f;
    private float speedZ = 0.0f;

    /**
     * Translation, accumulated by translate or replaced by setPosition; when all three are zero,
     * render skips the translate step.
     */
    private float tX = 0.0f;
    private float tY = 0.0f;
    private float tZ = 0.0f;
    private float angle = 0.0f;
    private float angle2 = 0.0f;
    private float rX = 0.0f;
    private float rY = 0.0f;
    private float rZ = 0.0f;
    private float rX2 = 0.0f;
    private float rY2 = 0.0f;
    private float rZ2 = 0.0f;
    /**
     * Scale factors, default 0, at which render skips scaling. Any nonzero component applies all
     * three as given, so scale(2, 0, 0) multiplies Y and Z by 0.
     */
    private float sX = 0.0f;
    private float sY = 0.0f;
    private float sZ = 0.0f;
    /**
     * Radius and the min/max bounds are only stored here for callers; nothing in this class
     * derives or reads them.
     */
    private float radius;
    private float minX;
    private float minY;
    private float minZ;
    private float maxX;
    private float maxY;
    private float maxZ;

    /**
     * Arrays are kept by reference and copied into direct buffers. indexedVertices must be
     * non-null, because its length is read before any null check.
     */
    public Model(String name, float[] indexedVertices, float[][] rawVertices, int[] vertexIndices, float[] indexedTextureCoords, float[] indexedNormals,
                 float[][] rawNormals, int[] normalsIndices, int vc, boolean animated, Material mat){
        // animated always starts false here; call setAnimated(true) after the joint and weight
        // buffers are created to enable skinning attributes.
        this.animated = false;
        this.name = name;
        this.vertexIndices = null;
        this.indexedNormals =null;
        this.normalsIndices = null;
        this.indexedTextureCoords = null;
        this.rawNormals = null;
        this.rawVertices = null;
        this.material = null;

        this.indexedVertices = indexedVertices;
        this.vertexCount = indexedVertices.length / COORDS_PER_VERTEX;
        this.rawVertices = rawVertices;
        this.vertexIndices = vertexIndices;
        this.indexedTextureCoords = indexedTextureCoords;
        this.indexedNormals = indexedNormals;
        this.rawNormals = rawNormals;
        this.normalsIndices = normalsIndices;
        // material stays null when mat is null; render reads it on every non-shadow pass, so
        // setMaterial must be called before such a pass.
        if(mat != null) {
            this.material = mat;
        }
        if(this.indexedVertices != null){
            // Four bytes per float, in native order because GL reads the memory directly; the
            // position is reset so GL starts reading at the first float after put advanced it.
            ByteBuffer bbv = ByteBuffer.allocateDirect(indexedVertices.length * 4);
            bbv.order(ByteOrder.nativeOrder());
            vertexBuffer = bbv.asFloatBuffer();
            vertexBuffer.put(this.indexedVertices);
            ((Buffer) vertexBuffer).position(0);
        }else{
            vertexBuffer = null;
        }
        if(this.indexedNormals != null){
            ByteBuffer bbn = ByteBuffer.allocateDirect(indexedNormals.length * 4);
            bbn.order(ByteOrder.nativeOrder());
            normalBuffer = bbn.asFloatBuffer();
            normalBuffer.put(this.indexedNormals);
            ((Buffer) normalBuffer).position(0);
        }else{
            normalBuffer = null;
        }
        if(this.indexedTextureCoords != null){
            ByteBuffer bbt = ByteBuffer.allocateDirect(indexedTextureCoords.length * 4);
            bbt.order(ByteOrder.nativeOrder());
            textureBuffer = bbt.asFloatBuffer();
            textureBuffer.put(this.indexedTextureCoords);
            ((Buffer) textureBuffer).position(0);
        }else{
            textureBuffer = null;
        }
    }

    /**
     * Because translateM, rotateM and scaleM post-multiply, the final matrix is R2 * T * R1 * S. A
     * vertex is scaled first, then turned about volumeCenter, then translated, and then turned
     * about volumeCenter2 in the already translated space. Position is bound in both passes;
     * normals, skinning, texture and material are only bound when ForShadowMap is false.
     */
    public void render(VrGameRenderer vrGameRenderer, GameRenderer gameRenderer, boolean ForShadowMap, int aPositionHandle, int aNormalHandle, int aColorHandle,

                       int uMaterialDiffuseHandle, int uMaterialEmissionHandle, int uMaterialShininessHandle, int uMaterialSpecularHandle, int uTransparencyHandle,
                       int textureUnit, int aTextureHandle, int uTextureSamplerHandle, int uHasTextureHandle,

                       int aJointIDsHandle, int aVertexWeightsHandle){
        // Records whether any transform was applied. When none was, the renderer's matrices are
        // neither recomputed before the draw nor reset after it.
        int matrixUpdated = 0;  // 0 means false, 1 means true
        //start with indentity model Matrix
        Matrix.setIdentityM(modelMatrix, 0);
        //apply operations (scale, rotate, translate) on model matrix
        if(tX != 0.0f || tY != 0.0f || tZ != 0.0f){
            Matrix.translateM(modelMatrix, 0, tX, tY, tZ);
            matrixUpdated = 1;
        }
        // The translate–rotate–translate-back sequence pivots the rotation on the bounding-box
        // center instead of the model origin.
        if(angle != 0.0f){
            if(volumeCenter == null){
                updateVolumeCenter();
            }
            // change the origin of the model to its volume center
            Matrix.translateM(modelMatrix, 0, volumeCenter[0], volumeCenter[1], volumeCenter[2]);
            Matrix.rotateM(modelMatrix, 0, angle, rX, rY, rZ);
            // reset the origin of the model to its initial origin
            Matrix.translateM(modelMatrix, 0, -volumeCenter[0], -volumeCenter[1], -volumeCenter[2]);
            matrixUpdated = 1;
        }
        // The second rotation is built in its own matrix and multiplied on the left of
        // modelMatrix, so it acts after the translation above, unlike the first rotation.
        if(angle2 != 0.0f){
            //apply operations (scale, rotate, translate) on (separate) model matrix and later muliply modelMatrix with modelMatrix2
            Matrix.setIdentityM(modelMatrix2, 0);
            if(volumeCenter2 == null){
                updateVolumeCenter2();
            }
            // change the origin of the model to its volume center
            Matrix.translateM(modelMatrix2, 0, volumeCenter2[0], volumeCenter2[1], volumeCenter2[2]);
            Matrix.rotateM(modelMatrix2, 0, angle2, rX2, rY2, rZ2);
            // reset the origin of the model to its initial origin
            Matrix.translateM(modelMatrix2, 0, -volumeCenter2[0], -volumeCenter2[1], -volumeCenter2[2]);
            //apply (but not immediately) (possibly changed) model Matrix on model Matrix2; the
            //result must not share an array with an input, so the right side is a copy
            Matrix.multiplyMM(modelMatrix, 0, modelMatrix2, 0, modelMatrix.clone(), 0);
            matrixUpdated = 1;
        }
        // Scaling is appended last, so it touches vertices before either rotation or the
        // translation.
        if(sX != 0.0f || sY != 0.0f || sZ != 0.0f){
            Matrix.scaleM(modelMatrix, 0, sX, sY, sZ);
            matrixUpdated = 1;
        }
        // gameRenderer takes precedence; vrGameRenderer is used only when gameRenderer is null.
        if(gameRenderer != null){
            if(matrixUpdated == 1 && ForShadowMap) {
                gameRenderer.calculateShadowMapMatrices(modelMatrix);
            }else if (matrixUpdated == 1 && !ForShadowMap) {
                gameRenderer.calculateSceneMatrices(modelMatrix);
            }
        }else if(vrGameRenderer != null){
            if(matrixUpdated == 1 && ForShadowMap) {
                vrGameRenderer.calculateShadowMapMatrices(modelMatrix);
            }else if (matrixUpdated == 1 && !ForShadowMap) {
                vrGameRenderer.calculateSceneMatrices(modelMatrix);
            }
        }
        ((Buffer) vertexBuffer).position(0);
        // Stride 0 means tightly packed, three floats per vertex.
        GLES30.glVertexAttribPointer(aPositionHandle, COORDS_PER_VERTEX, GLES30.GL_FLOAT, false, 0, vertexBuffer);
        GLES30.glEnableVertexAttribArray(aPositionHandle);
        //get material info from model (if exists)
        if(!ForShadowMap) {
            // Both jointIDsBuffer and vertexWeightsBuffer must have been created through their
            // setters before a model marked animated is rendered.
            if (isAnimated()) {
                // pass in the Joint IDs information
                ((Buffer) jointIDsBuffer).position(0);
                GLES30.glVertexAttribIPointer(aJointIDsHandle, JOINT_PER_VERTEX, GLES30.GL_INT, 0, jointIDsBuffer);
                GLES30.glEnableVertexAttribArray(aJointIDsHandle);
                // pass in the Vertex Weights information
                ((Buffer) vertexWeightsBuffer).position(0);
                GLES30.glVertexAttribPointer(aVertexWeightsHandle, WEIGHT_PER_VERTEX, GLES30.GL_FLOAT, false, 0, vertexWeightsBuffer);
                GLES30.glEnableVertexAttribArray(aVertexWeightsHandle);
            }
            ((Buffer) normalBuffer).position(0);
            // normalBuffer must be non-null for any non-shadow pass, since it is bound
            // unconditionally here.
            GLES30.glVertexAttribPointer(aNormalHandle, COORDS_PER_NORMAL, GLES30.GL_FLOAT, false, 0, normalBuffer);
            GLES30.glEnableVertexAttribArray(aNormalHandle);
            //check if object has texture or no-texture:
            if (textureBuffer != null) {
                ((Buffer) textureBuffer).position(0);
                //set the active texture unit to texture unit x
                GLES30.glActiveTexture(GLES30.GL_TEXTURE0 + textureUnit);
                //bind the texture map to this texture unit
                GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, textureID);
                //tell the texture uniform sampler to use this texture in the shader by binding it to texture unit x
                GLES30.glUniform1f(uHasTextureHandle, 2.0f);  // model has its own texture
                // The sampler receives the unit index itself, such as 2, not GL_TEXTURE0 + 2.
                GLES30.glUniform1i(uTextureSamplerHandle, textureUnit);
                GLES30.glVertexAttribPointer(aTextureHandle, COORDS_PER_TEXTURE, GLES30.GL_FLOAT, false, 0, textureBuffer);
                GLES30.glEnableVertexAttribArray(aTextureHandle);
            } else {
                GLES30.glUniform1f(uHasTextureHandle, 0.0f);  // model has no texture
            }
            //attach material to object
            GLES30.glUniform4f(uMaterialDiffuseHandle, material.getMatDiffuse()[0], material.getMatDiffuse()[1], material.getMatDiffuse()[2], 1.0f);
            // Unlike diffuse above, whose alpha is fixed at 1.0, emission and specular pass their
            // stored fourth component.
            GLES30.glUniform4f(uMaterialEmissionHandle, material.getMatEmission()[0], material.getMatEmission()[1], material.getMatEmission()[2],
                    material.getMatEmission()[3]);
            GLES30.glUniform1f(uMaterialShininessHandle, material.getMatShininess());
            GLES30.glUniform4f(uMaterialSpecularHandle, material.getMatSpecular()[0], material.getMatSpecular()[1], material.getMatSpecular()[2],
                    material.getMatSpecular()[3]);
            // Blending and the transparency uniform are set only below 1.0; otherwise the uniform
            // keeps whatever value the program last had.
            if (material.getMatTrasparency() < 1.0f) {
                //apply transparency
                GLES30.glEnable(GLES30.GL_BLEND);
                GLES30.glBlendFunc(GLES30.GL_SRC_ALPHA, GLES30.GL_ONE_MINUS_SRC_ALPHA);
                GLES30.glUniform1f(uTransparencyHandle, material.getMatTrasparency());
            }

        }
        //draw object
        GLES30.glDrawArrays(GLES30.GL_TRIANGLES, 0, vertexCount);
        //reset the model matrix to identity for the following draws
        if(gameRenderer != null){
            // Resetting to identity lets an untransformed model skip the recompute at the top,
            // because the renderer is no longer holding this model's matrices.
            if(matrixUpdated == 1 && ForShadowMap) {
                Matrix.setIdentityM(modelMatrix, 0);
                gameRenderer.calculateShadowMapMatrices(modelMatrix);
            }else if(matrixUpdated == 1 && !ForShadowMap) {
                Matrix.setIdentityM(modelMatrix, 0);
                gameRenderer.calculateSceneMatrices(modelMatrix);
            }

        }else if(vrGameRenderer != null){
            if(matrixUpdated == 1 && ForShadowMap) {
                Matrix.setIdentityM(modelMatrix, 0);
                vrGameRenderer.calculateShadowMapMatrices(modelMatrix);
            }else if(matrixUpdated == 1 && !ForShadowMap) {
                Matrix.setIdentityM(modelMatrix, 0);
                vrGameRenderer.calculateSceneMatrices(modelMatrix);
            }
        }

        // Blending is switched off after every draw so it never carries into the next model. All
        // five attribute arrays are disabled whether or not this pass enabled them.
        GLES30.glDisable(GLES30.GL_BLEND);

        GLES30.glDisableVertexAttribArray(aPositionHandle);
        GLES30.glDisableVertexAttribArray(aNormalHandle);
        GLES30.glDisableVertexAttribArray(aTextureHandle);
        GLES30.glDisableVertexAttribArray(aJointIDsHandle);
        GLES30.glDisableVertexAttribArray(aVertexWeightsHandle);
    }

    public String getName(){
        return name;
    }

    public Material getMaterial(){
        return material;
    }

    public void setMaterial(Material material){
        this.material = material;
    }

    public void setTextureID(int textureID){
        this.textureID = textureID;
    }

    public int getTextureID(){
        return textureID;
    }

    public void setDudvMapTextureID(int dudvMapTextureID){
        this.dudvMapTextureID = dudvMapTextureID;
    }

    public int getDudvMapTextureID(){
        return dudvMapTextureID;
    }

    public int[] getJointIDs(){
        return jointIDs;
    }

    /**
     * A null argument clears both the array and the buffer; otherwise the array reference is kept
     * and its contents are copied once into a direct int buffer.
     */
    public void setJointIDsCreateBuffer(int[] jointIDs){
            this.jointIDs = jointIDs;
            if(this.jointIDs != null){
                ByteBuffer jointIDsb = ByteBuffer.allocateDirect(jointIDs.length * 4);
                jointIDsb.order(ByteOrder.nativeOrder());
                jointIDsBuffer = jointIDsb.asIntBuffer();
                jointIDsBuffer.put(this.jointIDs);
                ((Buffer) jointIDsBuffer).position(0);
            }else{
                jointIDsBuffer = null;
            }
    }

    public float[] getVertexWeights(){
        return vertexWeights;
    }

    /**
     * Same pattern as the joint IDs: the reference is kept, the contents are copied into a direct
     * float buffer, and null clears both.
     */
    public void setVertexWeightsCreateBuffer(float[] vertexWeights){
        this.vertexWeights = vertexWeights;
        if(this.vertexWeights != null){
            ByteBuffer vertexWeightsb = ByteBuffer.allocateDirect(vertexWeights.length * 4);
            vertexWeightsb.order(ByteOrder.nativeOrder());
            vertexWeightsBuffer = vertexWeightsb.asFloatBuffer();
            vertexWeightsBuffer.put(this.vertexWeights);
            ((Buffer) vertexWeightsBuffer).position(0);
        }else{
            vertexWeightsBuffer = null;
        }
    }

    public boolean isAnimated(){
        return animated;
    }

    public void setAnimated(boolean animated){
        this.animated = animated;
    }

    /**
     * The angle accumulates but the axis is replaced. For example, rotate(10,0,1,0) twice gives 20
     * degrees about Y, and a following rotate(5,1,0,0) gives 25 degrees about X.
     */
    public void rotate(float angle, float x, float y, float z){
        this.angle += angle;
        this.rX = x;
        this.rY = y;
        this.rZ = z;
    }

    /**
     * Replaces both the angle and the axis; an angle of 0 disables this rotation in render.
     */
    public void setRotation(float angle, float x, float y, float z){
        this.angle = angle;
        this.rX = x;
        this.rY = y;
        this.rZ = z;
    }

    /**
     * Returns a new array {angle, x, y, z}, so changing it does not affect the model.
     */
    public float[] getRotation(){
        return new float[]{angle, rX, rY, rZ};
    }

    /**
     * Same accumulate-angle, replace-axis rule as rotate, but for the second rotation, which
     * render applies after translation.
     */
    public void rotate2(float angle, float x, float y, float z){
        this.angle2 += angle;
        this.rX2 = x;
        this.rY2 = y;
        this.rZ2 = z;
    }

    public void setRotation2(float angle, float x, float y, float z){
        this.angle2 = angle;
        this.rX2 = x;
        this.rY2 = y;
        this.rZ2 = z;
    }

    public float[] getRotation2(){
        return new float[]{angle2, rX2, rY2, rZ2};
    }

    /**
     * Adds to the current position, whereas setPosition overwrites it.
     */
    public void translate(float x, float y, float z) {
        tX += x;
        tY += y;
        tZ += z;
    }

    public void setPosition(float x, float y, float z){
        tX = x;
        tY = y;
        tZ = z;
    }

    /**
     * pos must have at least three elements; only the first three are read.
     */
    public void setPosition(float[] pos){
        tX = pos[0];
        tY = pos[1];
        tZ = pos[2];
    }

    public float[] getPosition(){
        return new float[]{tX, tY, tZ};
    }

    /**
     * Replaces the factors rather than multiplying them, so scale(2,2,2) twice still gives 2.
     */
    public void scale(float x, float y, float z) {
        sX = x;
        sY = y;
        sZ = z;
    }

    public void setRadius(float radius){
        this.radius = radius;
    }

    public float getRadius(){
        return radius;
    }

    public void setMinXYZ(float minX, float minY, float minZ){
        this.minX = minX;
        this.minY = minY;
        this.minZ = minZ;
    }

    public float getMinX(){
        return minX;
    }

    public float getMinY(){
        return minY;
    }

    public float getMinZ(){
        return minZ;
    }

    public void setMaxXYZ(float maxX, float maxY, float maxZ){
        this.maxX = maxX;
        this.maxY = maxY;
        this.maxZ = maxZ;
    }

    public float getMaxX(){
        return maxX;
    }

    public float getMaxY(){
        return maxY;
    }

    public float getMaxZ() {
        return maxZ;
    }

    public void setVolumeCenter(float[] volumeCenter){
        this.volumeCenter = volumeCenter;
    }

    public float[] getVolumeCenter(){
        return volumeCenter;
    }

    /**
     * Sets volumeCenter to the midpoint of the axis-aligned bounding box of indexedVertices; x
     * values -1 and 3, for example, give a center x of 1. The ±Integer.MAX_VALUE sentinels cancel
     * exactly, so an empty vertex array yields (0, 0, 0).
     */
    public void updateVolumeCenter(){
        float curMinX = Integer.MAX_VALUE; //set a big float
        float curMaxX = -Integer.MAX_VALUE; //set a small float
        float curMinY = Integer.MAX_VALUE; //set a big float
        float curMaxY = -Integer.MAX_VALUE; //set a small float
        float curMinZ = Integer.MAX_VALUE; //set a big float
        float curMaxZ = -Integer.MAX_VALUE; //set a small float
        float[] vertices = getIndexedVertices();
        float[] curVertex = new float[3];
        // Steps by three floats per vertex, so the array length must be a multiple of 3.
        for(int i = 0; i < vertices.length; i+=3){
            curVertex[0] = vertices[i];
            curVertex[1] = vertices[i + 1];
            curVertex[2] = vertices[i + 2];
            if(curVertex[0] < curMinX){
                curMinX = curVertex[0];
            }
            if(curVertex[0] > curMaxX){
                curMaxX = curVertex[0];
            }
            if(curVertex[1] < curMinY){
                curMinY = curVertex[1];
            }
            if(curVertex[1] > curMaxY){
                curMaxY = curVertex[1];
            }
            if(curVertex[2] < curMinZ){
                curMinZ = curVertex[2];
            }
            if(curVertex[2] > curMaxZ){
                curMaxZ = curVertex[2];
            }
        }
        this.volumeCenter = new float[3];
        this.volumeCenter[0] = (curMinX + curMaxX) / 2.0f;
        this.volumeCenter[1] = (curMinY + curMaxY) / 2.0f;
        this.volumeCenter[2] = (curMinZ + curMaxZ) / 2.0f;
    }

    public void setVolumeCenter2(float[] volumeCenter2){
        this.volumeCenter2 = volumeCenter2;
    }

    public float[] getVolumeCenter2(){
        return volumeCenter2;
    }

    /**
     * Same bounding-box midpoint as updateVolumeCenter, but stored separately so the second pivot
     * can be overridden independently through setVolumeCenter2.
     */
    public void updateVolumeCenter2(){
        float curMinX = Integer.MAX_VALUE; //set a big float
        float curMaxX = -Integer.MAX_VALUE; //set a small float
        float curMinY = Integer.MAX_VALUE; //set a big float
        float curMaxY = -Integer.MAX_VALUE; //set a small float
        float curMinZ = Integer.MAX_VALUE; //set a big float
        float curMaxZ = -Integer.MAX_VALUE; //set a small float
        float[] vertices = getIndexedVertices();
        float[] curVertex = new float[3];
        for(int i = 0; i < vertices.length; i+=3){
            curVertex[0] = vertices[i];
            curVertex[1] = vertices[i + 1];
            curVertex[2] = vertices[i + 2];
            if(curVertex[0] < curMinX){
                curMinX = curVertex[0];
            }
            if(curVertex[0] > curMaxX){
                curMaxX = curVertex[0];
            }
            if(curVertex[1] < curMinY){
                curMinY = curVertex[1];
            }
            if(curVertex[1] > curMaxY){
                curMaxY = curVertex[1];
            }
            if(curVertex[2] < curMinZ){
                curMinZ = curVertex[2];
            }
            if(curVertex[2] > curMaxZ){
                curMaxZ = curVertex[2];
            }
        }
        this.volumeCenter2 = new float[3];
        this.volumeCenter2[0] = (curMinX + curMaxX) / 2.0f;
        this.volumeCenter2[1] = (curMinY + curMaxY) / 2.0f;
        this.volumeCenter2[2] = (curMinZ + curMaxZ) / 2.0f;
    }

    /**
     * Mass, speed and the falling flag are only stored here; nothing in this class reads them.
     */
    public void setMass(float mass){
        this.mass = mass;
    }

    public float getMass(){
        return mass;
    }

    public float getSpeedX() {
        return speedX;
    }

    public void setSpeedX(float speedX){
        this.speedX = speedX;
    }

    public float getSpeedY() {
        return speedY;
    }

    public void setSpeedY(float speedY){
        this.speedY = speedY;
    }

    public float getSpeedZ() {
        return speedZ;
    }

    public void setSpeedZ(float speedZ){
        this.speedZ = speedZ;
    }

    public boolean getFalling(){
        return isFalling;
    }

    public void setFalling(boolean falling){
        isFalling = falling;
    }

    /**
     * Returns the internal array, not a copy. Edits to it change later bounding-center
     * computations but not vertexBuffer, which was filled once in the constructor.
     */
    public float[] getIndexedVertices(){
        return indexedVertices;
    }

    public float[] getIndexedNormals(){
        return indexedNormals;
    }

    /**
     * Shifts each raw vertex in place; indexedVertices and the GPU buffer are untouched.
     * rawVertices must be non-null, with at least three values per row.
     */
    public void translateRawVertices(float X, float Y, float Z){
        for(int i = 0; i < rawVertices.length; i++){
            rawVertices[i][0] += X;
            rawVertices[i][1] += Y;
            rawVertices[i][2] += Z;
        }
    }

    public float[][] getRawVertices(){
        return rawVertices;
    }

    public float[][] getRawNormals(){
        return rawNormals;
    }

    public int[] getVertexIndices(){
        return vertexIndices;
    }

    public int[] getNormalsIndices(){
        return normalsIndices;
    }

    /**
     * Stored only; nothing in this class reads the sector value.
     */
    public void setSector(int sector){
        this.sector = sector;
    }

    public int getSector(){
        return sector;
    }
}
