/*
 * Draws the phone game with OpenGL ES 3.0 in two passes per frame. onSurfaceCreated compiles the
 * scene and depth programs and loads textures from the engine's model lists, so GameEngine.run
 * must have split the models first; onSurfaceChanged sets both projections and makes the shadow
 * frame buffer. Each onDrawFrame lets the engine advance and write the view matrix, builds the
 * light's matrices, renders depth into the shadow texture, and then renders the scene reading it.
 * The calculate and joint methods write uniforms of whichever program is bound, so they only work
 * during the matching pass.
 */
package torrolio.m.torrolio;

import android.content.res.AssetManager;
import android.opengl.GLES30;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.os.SystemClock;

import torrolio.m.torrolio.util.ShaderHelper;
import torrolio.m.torrolio.util.TextResourceReader;
import torrolio.m.torrolio.util.TextureLoader;

import java.util.ArrayList;
import java.util.HashMap;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * GLSurfaceView renderer of the phone game, the GLES 3.0 twin of VrGameRenderer: each frame renders
 * the shadow map from the light into a frame buffer, then the scene with it, skinning the animated
 * models in the vertex shader. Every scene_ location belongs to mSceneProgram, and shadow_
 * locations belong to mDepthMapProgram.
 */
public class GameRenderer implements GLSurfaceView.Renderer {

    private GameActivity gameActivity;
    private GameEngine gameEngine;

    /**
     * Scratch matrices rewritten for each call. mShadowMatrix serves both passes: it holds the
     * light MVP in the depth pass and the biased light MVP in the scene pass.
     */
    private final float[] mMVPMatrix = new float[16];
    private final float[] mMVMatrix = new float[16];
    private final float[] mNormalMatrix = new float[16];
    private final float[] mProjectionMatrix = new float[16];
    private final float[] mViewMatrix = new float[16];
    private final float[] mModelMatrix = new float[16];
    private final float[] mShadowMatrix = new float[16];

    /** Light projection * light view, and the same mapped to texture space [0,1] by the bias. */
    private final float[] mLightProjectionMatrix = new float[16];
    private final float[] mLightViewMatrix = new float[16];
    private final float[] mLightVPMatrix = new float[16];
    private final float[] mLightBiasVPMatrix = new float[16];
    private final float[] mLightPosInEyeSpace = new float[4];

    /**
     * Column-major: it scales clip coordinates by 0.5 and adds 0.5, so -1..1 becomes 0..1, and a
     * point at light clip x -1 maps to texture coordinate 0.
     */
    private static final float[] mBiasMatrix = {
            0.5f,0.0f,0.0f,0.0f,
            0.0f,0.5f,0.0f,0.0f,
            0.0f,0.0f,0.5f,0.0f,
            0.5f,0.5f,0.5f,1.0f};

    private int mSceneProgram;
    private int mDepthMapProgram;

    private int scene_mvpMatrixUniform, scene_mvMatrixUniform, scene_normalMatrixUniform, scene_lightPosUniform;
    private int scene_schadowProjMatrixUniform, scene_textureUniform;
    private int scene_materialColorUniform, scene_materialEmissionUniform, scene_materialShininessUniform;
    private int scene_materialSpecularUniform, scene_transparencyUniform, scene_lightColorUniform;
    private int scene_fogColorUniform, scene_fogDensityUniform;
    private int scene_positionAttribute, scene_normalAttribute, scene_colorAttribute;
    private int texture_texCoordAttribute, texture_textureUniform, texture_textureEnabled;
    private int scene_jointIDsAttribute, scene_vertexWeightsAttribute, scene_jointTransformsUniform, scene_animatedUniform;
    private int shadow_mvpMatrixUniform, shadow_positionAttribute;

    private int mDisplayWidth;
    private int mDisplayHeight;
    private int mShadowMapWidth;
    private int mShadowMapHeight;
    /**
     * Shadow map size relative to the display; 2 gives a 2160 by 3840 map for a 1080 by 1920
     * screen.
     */
    private float mShadowMapRatio = 2;
    private int[] fboId;
    private int[] renderTextureId;

    private float ratio;

    private long frames;
    private long t0;

    public GameRenderer(GameActivity gameActivity, GameEngine gameEngine){
        this.gameActivity = gameActivity;
        this.gameEngine = gameEngine;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Depth test and back-face culling stay on for both passes.
        GLES30.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        GLES30.glEnable(GLES30.GL_DEPTH_TEST);
        GLES30.glEnable(GLES30.GL_CULL_FACE);
        // Textures and programs do not survive a context loss, so they are created again on each
        // call.
        loadTextures();

        mSceneProgram = ShaderHelper.linkProgram(
                ShaderHelper.compileVertexShader(TextResourceReader.readTextFileFromResource(gameActivity, R.raw.depth_tex_v_with_shadow_skinning)),
                ShaderHelper.compileFragmentShader(TextResourceReader.readTextFileFromResource(gameActivity, R.raw.depth_tex_f_with_shadow_es3)));
        mDepthMapProgram = ShaderHelper.linkProgram(
                ShaderHelper.compileVertexShader(TextResourceReader.readTextFileFromResource(gameActivity, R.raw.depth_tex_v_depth_map)),
                ShaderHelper.compileFragmentShader(TextResourceReader.readTextFileFromResource(gameActivity, R.raw.depth_tex_f_depth_map)));

        // Locations are looked up by name. A uniform name the linked shader lacks yields -1, and
        // GL ignores uniform writes to location -1.
        scene_mvpMatrixUniform = GLES30.glGetUniformLocation(mSceneProgram, "uMVPMatrix");
        scene_mvMatrixUniform = GLES30.glGetUniformLocation(mSceneProgram, "uMVMatrix");
        scene_normalMatrixUniform = GLES30.glGetUniformLocation(mSceneProgram, "uNormalMatrix");
        scene_lightPosUniform = GLES30.glGetUniformLocation(mSceneProgram, "uLightPos");
        scene_schadowProjMatrixUniform = GLES30.glGetUniformLocation(mSceneProgram, "uShadowProjMatrix");
        scene_textureUniform = GLES30.glGetUniformLocation(mSceneProgram, "uShadowTexture");
        scene_positionAttribute = GLES30.glGetAttribLocation(mSceneProgram, "aPosition");
        scene_normalAttribute = GLES30.glGetAttribLocation(mSceneProgram, "aNormal");
        scene_colorAttribute = GLES30.glGetAttribLocation(mSceneProgram, "aColor");
        scene_materialColorUniform = GLES30.glGetUniformLocation(mSceneProgram, "uColor");
        scene_materialEmissionUniform = GLES30.glGetUniformLocation(mSceneProgram, "uEmission");
        scene_materialShininessUniform = GLES30.glGetUniformLocation(mSceneProgram, "uShininess");
        scene_materialSpecularUniform = GLES30.glGetUniformLocation(mSceneProgram, "uSpecular");
        scene_transparencyUniform = GLES30.glGetUniformLocation(mSceneProgram, "uTransparency");
        scene_lightColorUniform = GLES30.glGetUniformLocation(mSceneProgram, "uLightColor");
        scene_fogColorUniform = GLES30.glGetUniformLocation(mSceneProgram, "uFogColor");
        scene_fogDensityUniform = GLES30.glGetUniformLocation(mSceneProgram, "uFogDensity");
        texture_texCoordAttribute = GLES30.glGetAttribLocation(mSceneProgram, "aTexCoordinate");
        texture_textureUniform = GLES30.glGetUniformLocation(mSceneProgram, "uTexture");
        texture_textureEnabled = GLES30.glGetUniformLocation(mSceneProgram, "textureEnabled");
        scene_jointIDsAttribute = GLES30.glGetAttribLocation(mSceneProgram, "aJointIDs");
        scene_vertexWeightsAttribute = GLES30.glGetAttribLocation(mSceneProgram, "aVertexWeights");
        scene_jointTransformsUniform = GLES30.glGetUniformLocation(mSceneProgram, "uJointTransforms");
        scene_animatedUniform = GLES30.glGetUniformLocation(mSceneProgram, "uAnimated");
        shadow_mvpMatrixUniform = GLES30.glGetUniformLocation(mDepthMapProgram, "uMVPMatrix");
        shadow_positionAttribute = GLES30.glGetAttribLocation(mDepthMapProgram, "aShadowPosition");

        // The FPS window starts when the surface is created.
        t0 = SystemClock.uptimeMillis();
        frames = 0;
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        mDisplayWidth = width;
        mDisplayHeight = height;
        GLES30.glViewport(0, 0, mDisplayWidth, mDisplayHeight);
        // 1920 by 1080 gives about 1.78. The light frustum below uses the display ratio too, so
        // the shadow map has the screen's shape.
        ratio = (float) mDisplayWidth / mDisplayHeight;
        Matrix.perspectiveM(mProjectionMatrix, 0, gameEngine.fovy, ratio, gameEngine.zNear, gameEngine.zFar);
        // Light frustum: 120-degree vertical field of view, near 1, far 1500, as in VrGameRenderer.
        Matrix.perspectiveM(mLightProjectionMatrix, 0, 120, ratio, 1.0f, 1500);
        // A new frame buffer and depth texture are made on each size change, sized from the new
        // display.
        generateShadowFBO();
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // The engine runs first so the view matrix and the light are current before any matrix
        // below is built.
        gameEngine.processPerFrame(mViewMatrix, mProjectionMatrix, ratio);

        // Looks from the light toward its mirror below the ground plane, as VrGameRenderer does.
        float[] light = gameEngine.getLight().getActualLightPosition();
        Matrix.setLookAtM(mLightViewMatrix, 0, light[0], light[1], light[2],
                light[0], -light[1], light[2],
                -light[0], 0, -light[2]);
        // For a light at (10, 50, 20) the view looks down to (10, -50, 20) with up (-10, 0, -20).
        // The plain product feeds the depth pass; the biased one feeds texture lookups in the
        // scene pass.
        Matrix.multiplyMM(mLightVPMatrix, 0, mLightProjectionMatrix, 0, mLightViewMatrix, 0);
        Matrix.multiplyMM(mLightBiasVPMatrix, 0, mBiasMatrix, 0, mLightVPMatrix, 0);
        // Both passes start from the identity model matrix.
        Matrix.setIdentityM(mModelMatrix, 0);

        renderShadowMap();
        renderScene(light);
        countFPS();
    }

    /**
     * First step: render the shadow map from the position of the light.
     */
    private void renderShadowMap() {
        // The shadow frame buffer and its size are bound before clearing, so only the shadow
        // texture is cleared.
        GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, fboId[0]);
        GLES30.glViewport(0, 0, mShadowMapWidth, mShadowMapHeight);
        GLES30.glClear(GLES30.GL_COLOR_BUFFER_BIT | GLES30.GL_DEPTH_BUFFER_BIT);
        GLES30.glUseProgram(mDepthMapProgram);
        // The program is bound before the matrix upload because uniforms go to the current
        // program.
        calculateShadowMapMatrices(mModelMatrix);
        gameEngine.renderAllShadows(null, this, true, shadow_positionAttribute);
    }

    /**
     * Second step: render the scene from the camera into the display, reading the shadow map on
     * texture unit 0. The models' textures use unit 1.
     */
    private void renderScene(float[] light) {
        // Back to the default frame buffer, which is the display.
        GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, 0);
        GLES30.glViewport(0, 0, mDisplayWidth, mDisplayHeight);
        GLES30.glClear(GLES30.GL_COLOR_BUFFER_BIT | GLES30.GL_DEPTH_BUFFER_BIT);
        GLES30.glUseProgram(mSceneProgram);
        calculateSceneMatrices(mModelMatrix);

        // LIGHT_POSITIONS carry w 1, so the view's translation applies and the light lands in eye
        // space for lighting.
        Matrix.multiplyMV(mLightPosInEyeSpace, 0, mViewMatrix, 0, light, 0);
        GLES30.glUniform3f(scene_lightPosUniform, mLightPosInEyeSpace[0], mLightPosInEyeSpace[1], mLightPosInEyeSpace[2]);
        float[] lightcolor = gameEngine.getLight().getLightColor();
        float intensity = gameEngine.getLight().getLightIntensity();
        // Intensity scales all four channels, alpha included: colour (1, 0.9, 0.8, 1) at 0.9
        // becomes (0.9, 0.81, 0.72, 0.9).
        GLES30.glUniform4f(scene_lightColorUniform, lightcolor[0]*intensity, lightcolor[1]*intensity, lightcolor[2]*intensity, lightcolor[3]*intensity);
        float[] fogColor = gameEngine.getFog().getFogColor();
        GLES30.glUniform4f(scene_fogColorUniform, fogColor[0], fogColor[1], fogColor[2], fogColor[3]);
        GLES30.glUniform1f(scene_fogDensityUniform, gameEngine.getFog().getFogDensity());
        // Skinning starts each frame turned off, so static models are not deformed by joints left
        // from the last frame.
        setJointTransforms(null);

        GLES30.glActiveTexture(GLES30.GL_TEXTURE0);
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, renderTextureId[0]);
        // The shadow sampler reads unit 0, and renderAllModels is given unit 1 for the models' own
        // textures, keeping the two apart.
        GLES30.glUniform1i(scene_textureUniform, 0);

        gameEngine.renderAllModels(null, this, false,
                scene_positionAttribute,
                scene_normalAttribute,
                scene_colorAttribute,
                scene_materialColorUniform,
                scene_materialEmissionUniform,
                scene_materialShininessUniform,
                scene_materialSpecularUniform,
                scene_transparencyUniform, 1, texture_texCoordAttribute,
                texture_textureUniform, texture_textureEnabled);
    }

    /**
     * Sets the modelview, normal, MVP and shadow matrices of the scene program for a model matrix.
     */
    public void calculateSceneMatrices(float[] modelMatrix) {
        // The view times the given model matrix gives the modelview; every other matrix here is
        // derived from it.
        Matrix.multiplyMM(mMVMatrix, 0, mViewMatrix, 0, modelMatrix, 0);
        GLES30.glUniformMatrix4fv(scene_mvMatrixUniform, 1, false, mMVMatrix, 0);
        float[] temp = new float[16];
        // The inverse-transpose keeps normals perpendicular to surfaces under non-uniform scale.
        Matrix.invertM(temp, 0, mMVMatrix, 0);
        Matrix.transposeM(mNormalMatrix, 0, temp, 0);
        GLES30.glUniformMatrix4fv(scene_normalMatrixUniform, 1, false, mNormalMatrix, 0);
        Matrix.multiplyMM(mMVPMatrix, 0, mProjectionMatrix, 0, mMVMatrix, 0);
        GLES30.glUniformMatrix4fv(scene_mvpMatrixUniform, 1, false, mMVPMatrix, 0);
        // The biased light matrix gives each vertex its shadow-map texture coordinates and depth.
        Matrix.multiplyMM(mShadowMatrix, 0, mLightBiasVPMatrix, 0, modelMatrix, 0);
        GLES30.glUniformMatrix4fv(scene_schadowProjMatrixUniform, 1, false, mShadowMatrix, 0);
    }

    /**
     * Sets the light's MVP matrix of the depth map program for a model matrix.
     */
    public void calculateShadowMapMatrices(float[] modelMatrix) {
        // No bias here, because the depth pass writes clip coordinates as seen from the light.
        Matrix.multiplyMM(mShadowMatrix, 0, mLightVPMatrix, 0, modelMatrix, 0);
        GLES30.glUniformMatrix4fv(shadow_mvpMatrixUniform, 1, false, mShadowMatrix, 0);
    }

    public int getJointIDsAttribute() {
        return scene_jointIDsAttribute;
    }

    public int getVertexWeightsAttribute() {
        return scene_vertexWeightsAttribute;
    }

    /**
     * Uploads the joint matrices, 16 floats per joint, and turns skinning on; null turns it off.
     */
    public void setJointTransforms(float[] jointTransforms) {
        if (jointTransforms == null) {
            GLES30.glUniform1i(scene_animatedUniform, 0);
        } else {
            // The matrix count is the float count divided by 16: 20 joints fill 320 floats and
            // upload as 20 matrices.
            GLES30.glUniformMatrix4fv(scene_jointTransformsUniform, jointTransforms.length / 16, false, jointTransforms, 0);
            GLES30.glUniform1i(scene_animatedUniform, 1);
        }
    }

    /**
     * Frame buffer for shadow mapping, twice the display's size, with a depth texture attached.
     */
    private void generateShadowFBO() {
        mShadowMapWidth = Math.round(mDisplayWidth * mShadowMapRatio);
        mShadowMapHeight = Math.round(mDisplayHeight * mShadowMapRatio);

        fboId = new int[1];
        renderTextureId = new int[1];
        GLES30.glGenFramebuffers(1, fboId, 0);

        GLES30.glGenTextures(1, renderTextureId, 0);
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, renderTextureId[0]);
        // Nearest filtering hands the shader raw depths to compare. Clamping keeps lookups outside
        // the light's view at the border value.
        GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MIN_FILTER, GLES30.GL_NEAREST);
        GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MAG_FILTER, GLES30.GL_NEAREST);
        GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_WRAP_S, GLES30.GL_CLAMP_TO_EDGE);
        GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_WRAP_T, GLES30.GL_CLAMP_TO_EDGE);
        GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, fboId[0]);
        // The depth texture is allocated at shadow map size with no data, then attached as the
        // frame buffer's only attachment.
        GLES30.glTexImage2D(GLES30.GL_TEXTURE_2D, 0, GLES30.GL_DEPTH_COMPONENT, mShadowMapWidth, mShadowMapHeight, 0, GLES30.GL_DEPTH_COMPONENT, GLES30.GL_UNSIGNED_INT, null);
        GLES30.glFramebufferTexture2D(GLES30.GL_FRAMEBUFFER, GLES30.GL_DEPTH_ATTACHMENT, GLES30.GL_TEXTURE_2D, renderTextureId[0], 0);
        // Unbinding sends later drawing to the display until renderShadowMap binds the frame
        // buffer again.
        GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, 0);
    }

    /**
     * Gives each distinct texture name one texture ID and assigns it to every model that uses that
     * name, opaque or transparent, as VrGameRenderer.loadTextures does.
     */
    private void loadTextures(){
        // Only models in the engine's two lists get textures, so Rovio parts, which GameEngine.run
        // keeps out of them, are not assigned any here.
        ArrayList<Model> allmodels = new ArrayList<>(gameEngine.getModels());
        allmodels.addAll(gameEngine.getTranparentModels());

        HashMap<String, Integer> texList = new HashMap<>();
        AssetManager assetMgr = gameActivity.getAssets();
        for (int i = 0; i < allmodels.size(); i++) {
            Model model = allmodels.get(i);
            String texturename = model.getMaterial().getTextureName();
            if (texturename != null) {
                // Each new name is loaded once, with its third argument counting up from 1. Later
                // models with the same name reuse the stored ID.
                if (!texList.containsKey(texturename)) {
                    texList.put(texturename, TextureLoader.loadTextureIDByFileAssets(assetMgr, texturename, texList.size() + 1));
                }
                model.setTextureID(texList.get(texturename));
            }
        }
    }

    /**
     * Counts frames and hands the rate to the activity once a second.
     */
    private void countFPS(){
        frames++;
        long t1 = SystemClock.uptimeMillis();
        // Rate over the elapsed window: 90 frames in 1500 ms gives 60 fps, and then the count
        // restarts.
        if (t1 - t0 >= 1000) {
            gameActivity.setFpsText(frames * 1000f / (t1 - t0));
            t0 = t1;
            frames = 0;
        }
    }
}
