package torrolio.m.torrolio.vr;

import android.content.Context;
import android.content.res.AssetManager;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;

import com.google.vr.sdk.base.Eye;
import com.google.vr.sdk.base.GvrView;
import com.google.vr.sdk.base.HeadTransform;
import com.google.vr.sdk.base.Viewport;

import torrolio.m.torrolio.GameEngine;
import torrolio.m.torrolio.Model;
import torrolio.m.torrolio.R;
import torrolio.m.torrolio.util.ShaderHelper;
import torrolio.m.torrolio.util.TextResourceReader;
import torrolio.m.torrolio.util.TextureLoader;

import java.util.ArrayList;
import java.util.HashMap;

import javax.microedition.khronos.egl.EGLConfig;

/**
 * GvrView stereo renderer: onNewFrame runs once per frame, then onDrawEye runs once for each eye.
 * Every scene_ and texture_ location below belongs to mActiveProgram, and shadow_ locations belong
 * to mDepthMapProgram.
 */
public class VrGameRenderer implements GvrView.StereoRenderer {

    private Context context = null;

    private final float[] mMVPMatrix = new float[16];
    private final float[] mMVMatrix = new float[16];
    private final float[] mNormalMatrix = new float[16];
    private float[] mProjectionMatrix = new float[16];
    private float[] mViewMatrix = new float[16];
    private final float[] mHeadView = new float[16];
    private final float[] mModelMatrix = new float[16];
	   
    private final float[]mCubeRotation = new float[16]; 
    
    /** This matrices will be used for shadow mapping. */
    private final float[] mLightMvpMatrix_staticShapes = new float[16];
    private final float[] mLightMvpMatrix_dynamicShapes = new float[16];
    private final float[] mLightProjectionMatrix = new float[16];
    private final float[] mLightViewMatrix = new float[16];
    private final float[] mLightPosInEyeSpace = new float[16];
     
    /** This will be used to pass in the transformation matrix. */
    
    private int scene_mvpMatrixUniform;    
    private int shadow_mvpMatrixUniform;
    
    /** This will be used to pass in the modelview matrix. */
    
    private int scene_mvMatrixUniform;
    
    /** This will be used to pass in normal matrix. */
    
    private int scene_normalMatrixUniform;
    
    /** This will be used to pass in model light position. */
    
    private int scene_lightPosUniform;
    
    /** This will be used to pass in shadow projection matrix. */
    
    private int scene_schadowProjMatrixUniform;
    
    /** This will be used to pass in texture. */
    
    private int scene_textureUniform;
    
    private int scene_mapStepXUniform;    
    private int scene_mapStepYUniform; 
    private int scene_materialColorUniform;
    private int scene_materialEmissionUniform;
    private int scene_materialShininessUniform;
    private int scene_materialSpecularUniform;
    private int scene_transparencyUniform;
    private int scene_lightColorUniform;
    private int scene_fogColorUniform;
    private int scene_fogDensityUniform;   
    
	private int scene_positionAttribute,texture_positionAttribute,shadow_positionAttribute;
    private int scene_colorAttribute,texture_texCoordAttribute;
    private int scene_normalAttribute;
    private int texture_mvpMatrixUniform,texture_textureUniform,texture_textureEnabled;
    private float[] mActualLightPosition = new float[4];
   
    
    /** These are handles to our shader program for simple depth map shadow mapping. */
    private int mSimpleShadowProgram;

    
    /** Rotation variables. */
    private float mRotationX=1.0f, mRotationY=1.0f;  
    
    /** This is a handle to our depth map shader program. */
    private int mDepthMapProgram;
    
    /** Shadow map and display frame-buffer variables. */
    private int mDisplayWidth;
    private int mDisplayHeight;
    
    private int mShadowMapWidth;
    private int mShadowMapHeight;
    private float  mShadowMapRatio = 2;
    private int[] fboId;
    private int[] depthRenderbufferId;
    private int[] renderTextureId;
    
    /** Current active program. */
    private int mActiveProgram;
	   
    /** These are handles to our shader program for simple dynamic bias shadow mapping. */
    private int mSimpleShadowDynamicBiasProgram;
    private int mSimpleShadowDynamicBiasProgramTex;
    
    /** These are handles to our shader program for PCF shadow mapping. */
    private int mPCFShadowProgram;
        
    /** These are handles to our shader program for PCF A/D dynamic bias shadow mapping. */
    private int mPCFShadowDynamicBiasProgram;
    
	private float ratio;

    private GameEngine gameEngine;

    private int textureID1;
    private int textureID2;

	public VrGameRenderer(Context context, GameEngine gameEngine){
		this.context = context;
		this.gameEngine=gameEngine;

	}




	@Override
	public void onDrawEye(Eye eye) {
		
		// Runs on every onDrawEye call, so twice per frame in stereo. mViewMatrix is written
		// nowhere else in this class, so the view used by renderScene comes from this call and
		// this eye's offset from the head (its eye view without the head's own view).
		gameEngine.processPerFrame(mViewMatrix,mProjectionMatrix,ratio);
		float[] eyeOffset = new float[16];
		Matrix.invertM(eyeOffset, 0, mHeadView, 0);
		Matrix.multiplyMM(eyeOffset, 0, eye.getEyeView(), 0, eyeOffset.clone(), 0);
		Matrix.multiplyMM(mViewMatrix, 0, eyeOffset, 0, mViewMatrix.clone(), 0);
		
		// Replaces the array filled in onSurfaceChanged, so calculateSceneMatrices uses this eye's
		// projection (near 0.1, far 1500).
		mProjectionMatrix = eye.getPerspective(0.1f, 1500.0f);
		// Needs at least 4 elements, because multiplyMV in renderScene reads x, y, z and w.
		mActualLightPosition = gameEngine.getLight().getActualLightPosition();



		// Looks from the light toward its mirror below the ground plane, (x,-y,z), with up
		// (-x,0,-z). For a light at (10,50,20) that means looking straight down with up
		// (-10,0,-20). The light must have y != 0 and must not have x and z both 0, or the look-at
		// is degenerate.
		Matrix.setLookAtM(mLightViewMatrix, 0, mActualLightPosition[0], mActualLightPosition[1], mActualLightPosition[2],
				mActualLightPosition[0],-mActualLightPosition[1], mActualLightPosition[2],
				-mActualLightPosition[0], 0,-mActualLightPosition[2]);
	
		// All models are drawn with an identity model matrix, so MV equals the view matrix.
		Matrix.setIdentityM(mModelMatrix, 0);
		
		
		GLES20.glEnable(GLES20.GL_CULL_FACE);
		GLES20.glCullFace(GLES20.GL_BACK);

		// The shadow map is drawn into its own frame buffer, unclipped; then the eye's frame
		// buffer, viewport and scissor test are restored for the scene.
		int[] eyeTarget = new int[5];
		GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, eyeTarget, 0);
		GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, eyeTarget, 1);
		boolean scissor = GLES20.glIsEnabled(GLES20.GL_SCISSOR_TEST);
		GLES20.glDisable(GLES20.GL_SCISSOR_TEST);
		renderShadowMap();
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, eyeTarget[0]);
		GLES20.glViewport(eyeTarget[1], eyeTarget[2], eyeTarget[3], eyeTarget[4]);
		if (scissor) {
			GLES20.glEnable(GLES20.GL_SCISSOR_TEST);
		}

		renderScene();           

	}
	
	@Override
	public void onFinishFrame(Viewport viewport) {
		
	}
	
	@Override
	public void onRendererShutdown() {

	}


	@Override
	public void onNewFrame(HeadTransform headT) {

		float[] forwardVec = new float[3];
		float[] rightVec = new float[3];
		float[] upVec = new float[3];

		headT.getForwardVector(forwardVec, 0);
		headT.getRightVector(rightVec, 0);
		headT.getUpVector(upVec, 0);
		headT.getHeadView(mHeadView, 0);


		gameEngine.setVRForwardVector(forwardVec);
		gameEngine.setVRRightVector(rightVec);
		gameEngine.setVRUpVector(upVec);

	}
	
	/**
     * Render the scene from the perspective of the camera
     */	
	private void renderScene() {

		// Depth state is set again on every draw, so nothing left from earlier GL calls changes
		// the result.
		GLES20.glEnable(GLES20.GL_DEPTH_TEST);
		GLES20.glDepthMask(true);
		GLES20.glDepthFunc(GLES20.GL_LESS);
		
		GLES20.glDepthRangef(0.0f, 1.0f); 
	    // Clear the color buffer and the depth buffer, to enable new rendering, 
		// e.g. by glDrawArrays or glDrawElements.
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

	
		// Specify which program we will be using for subsequent operations.
	    
	    
		GLES20.glUseProgram(mActiveProgram);	  
		
		// Set shader with Shadow Shaping parameters.		
		GLES20.glUniform1f(scene_mapStepXUniform, (float) (1.0 / mShadowMapWidth));
		GLES20.glUniform1f(scene_mapStepYUniform, (float) (1.0 / mShadowMapHeight));

		// Column-major bias that maps clip space [-1,1] to texture space [0,1] on each axis, x' =
		// 0.5x + 0.5. For example -1 becomes 0 and 1 becomes 1.
		float[] biasMatrix = {
				0.5f,0.0f,0.0f,0.0f,
				0.0f,0.5f,0.0f,0.0f,
				0.0f,0.0f,0.5f,0.0f,
				0.5f,0.5f,0.5f,1.0f};		        
		
		
		float[] temp = new float[16];
		// Must run after glUseProgram, because glUniform* calls apply to the currently bound
		// program.
		calculateSceneMatrices(mModelMatrix);		
				
		// Uses the light's w component. With w = 1 the view translation applies, as for a point.
		Matrix.multiplyMV(mLightPosInEyeSpace, 0, mViewMatrix, 0, mActualLightPosition, 0);
		GLES20.glUniform3f(scene_lightPosUniform, mLightPosInEyeSpace[0], mLightPosInEyeSpace[1], mLightPosInEyeSpace[2]);
		
		float[] lightcolor = gameEngine.getLight().getLightColor();
		float intensity = gameEngine.getLight().getLightIntensity();
		// Alpha is scaled too. Color (1, 0.8, 0.6, 1) with intensity 0.5 gives (0.5, 0.4, 0.3,
		// 0.5).
		GLES20.glUniform4f(scene_lightColorUniform, lightcolor[0]*intensity, lightcolor[1]*intensity, lightcolor[2]*intensity, lightcolor[3]*intensity);
		
		GLES20.glUniform4f(scene_fogColorUniform, gameEngine.getFog().getFogColor()[0], gameEngine.getFog().getFogColor()[1], gameEngine.getFog().getFogColor()[2], gameEngine.getFog().getFogColor()[3]);   
		GLES20.glUniform1f(scene_fogDensityUniform, gameEngine.getFog().getFogDensity());        
		
        // Goes through temp because Matrix.multiplyMM gives undefined results when the output
        // array overlaps an input.
        Matrix.multiplyMM(temp, 0, biasMatrix, 0, mLightMvpMatrix_staticShapes, 0);
        System.arraycopy(temp, 0, mLightMvpMatrix_staticShapes, 0, 16);
        
        GLES20.glUniformMatrix4fv(scene_schadowProjMatrixUniform, 1, false, mLightMvpMatrix_staticShapes, 0);
        
        // Set uniform
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        // The shadow sampler reads texture unit 0, where the next line binds the shadow map.
        GLES20.glUniform1i(scene_textureUniform, 0);
		
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, renderTextureId[0]);


            // All locations passed here come from mActiveProgram, so that program must stay bound
            // through this call.
            gameEngine.renderAllModels(this, null, false,
            		scene_positionAttribute,
            		scene_normalAttribute,
            		scene_colorAttribute,
            		scene_materialColorUniform,
            		scene_materialEmissionUniform,
            		scene_materialShininessUniform,
            		scene_materialSpecularUniform,
            		scene_transparencyUniform,1,texture_texCoordAttribute,
            		texture_textureUniform,texture_textureEnabled);

	}
		
	/**
	 * Set up the modelview matrix for typical rendering 
	 */
	public void calculateSceneMatrices(float[] modelMatrix) {
	    // This multiplies the view matrix by the model matrix, and stores the result in the MV matrix.
	    Matrix.multiplyMM(mMVMatrix, 0, mViewMatrix, 0, modelMatrix, 0);        
	        
	    // Pass in the modelview matrix.
		GLES20.glUniformMatrix4fv(scene_mvMatrixUniform, 1, false, mMVMatrix, 0);
	    
	    // This calculates the normal matrix
	    float [] temp = new float[16];
	    // The inverse-transpose keeps normals perpendicular to surfaces under non-uniform scale.
	    // MV must therefore be invertible.
	    Matrix.invertM(temp, 0, mMVMatrix, 0);
	    Matrix.transposeM(mNormalMatrix, 0, temp, 0);	
		GLES20.glUniformMatrix4fv(scene_normalMatrixUniform, 1, false, mNormalMatrix, 0);
		
		// Projection * modelview gives the MVP matrix.
		Matrix.multiplyMM(mMVPMatrix, 0, mProjectionMatrix, 0, mMVMatrix, 0);
		GLES20.glUniformMatrix4fv(scene_mvpMatrixUniform, 1, false, mMVPMatrix, 0);

	}
			
	/**
	 * First step: Render the Shadow Map from the position of the Light
	 */
	private void renderShadowMap() {
		
		// Bind the generated framebuffer
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fboId[0]);
		GLES20.glViewport(0, 0, mShadowMapWidth, mShadowMapHeight);
		
		// Clear color and buffers
		GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
		
		// Start using the shader
		GLES20.glUseProgram(mDepthMapProgram);           

		// Static shapes
		
		calculateShadowMapMatrices(mModelMatrix);		
		

		gameEngine.renderAllShadows(this, null, true,shadow_positionAttribute);


	}	
	
		/**
		 * Set up the modelview matrix for shadow mapping
		 */
		public void calculateShadowMapMatrices(float[] modelMatrix) {
		    // This multiplies the light view matrix by the model matrix, and stores the result in the light MVP matrix
		    // (which now contains model * view).        
		    Matrix.multiplyMM(mLightMvpMatrix_staticShapes, 0, mLightViewMatrix, 0, modelMatrix, 0);        
		        
		    // This multiplies the modelview matrix by the projection matrix, and stores the result in the light MVP matrix
		    // (which currently contains model * view * projection).
			float [] temp = new float[16];
		    // temp is needed because multiplyMM must not write into one of its inputs.
		    Matrix.multiplyMM(temp, 0, mLightProjectionMatrix, 0, mLightMvpMatrix_staticShapes, 0);
		    System.arraycopy(temp, 0, mLightMvpMatrix_staticShapes, 0, 16);
		    GLES20.glUniformMatrix4fv(shadow_mvpMatrixUniform, 1, false, mLightMvpMatrix_staticShapes, 0);
		    
		}		
		

	
	@Override
	public void onSurfaceChanged(int width, int height) {
		// Width over height, e.g. 2560x1440 gives about 1.78. A height of 0 would make this
		// Infinity or NaN.
		mDisplayWidth = width;
	    mDisplayHeight = height;
		GLES20.glViewport(0, 0, mDisplayWidth, mDisplayHeight);

	    // Create a new perspective projection matrix. The height will stay the same
	    // while the width will vary as per aspect ratio.
	    ratio = (float) mDisplayWidth / mDisplayHeight;

		// onDrawEye replaces this projection with the eye's own. It only holds until the first eye
		// is drawn.
		Matrix.perspectiveM(mProjectionMatrix, 0,gameEngine.fovy, ratio, gameEngine.zNear, gameEngine.zFar);
		// Light frustum: 120-degree vertical field of view, the screen's aspect ratio, near 1, far
		// 1500.
		Matrix.perspectiveM(mLightProjectionMatrix, 0, 120, ratio, 1.0f,1500);
		// The shadow map takes its size from the surface.
		generateShadowFBO();
	}
	
	/**
	 * Generating FBO for shadow mapping
	 */
	private void generateShadowFBO() {	
		mShadowMapWidth = Math.round(mDisplayWidth * mShadowMapRatio);
	    mShadowMapHeight = Math.round(mDisplayHeight * mShadowMapRatio);
	            
	    // Generate a new framebuffer.
		fboId = new int[1];
		depthRenderbufferId = new int[1];
		renderTextureId = new int[1];
		GLES20.glGenFramebuffers(1, fboId, 0);
		
		//First create a depthbuffer with the mShadowMapSize
		GLES20.glGenRenderbuffers(1, depthRenderbufferId,0);
		GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, depthRenderbufferId[0]);
		GLES20.glRenderbufferStorage(GLES20.GL_RENDERBUFFER, GLES20.GL_DEPTH_COMPONENT16, mShadowMapWidth, mShadowMapHeight);
		
		//Second create a texture buffer to store which is display size times ratio
		GLES20.glGenTextures(1, renderTextureId, 0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, renderTextureId[0]); 
		
		//Set the texture filters.
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);
		//Clamp the texture coordinates to the edge
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		//Bind the framebuffer
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fboId[0]);

		GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_DEPTH_COMPONENT, mShadowMapWidth, mShadowMapHeight, 0, GLES20.GL_DEPTH_COMPONENT, GLES20.GL_UNSIGNED_INT, null);
		//Attach the texture as the depth output of the framebuffer
		GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER,GLES20.GL_DEPTH_ATTACHMENT, GLES20.GL_TEXTURE_2D, renderTextureId[0], 0);

	}
	
	@Override
	public void onSurfaceCreated(EGLConfig config) {
		// Set the background clear color to black.
		GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
		// Enable depth testing
		GLES20.glEnable(GLES20.GL_DEPTH_TEST);

		// Enable face culling.
		GLES20.glEnable(GLES20.GL_CULL_FACE);
		// Texture loading must happen here on the GL thread, once a context exists. Textures and
		// programs do not survive a context loss, so they are created again on each call.
		loadTextures();

		// Load in the vertex shader.
		String vertexShader = TextResourceReader
				.readTextFileFromResource(context, R.raw.depth_tex_v_with_shadow);
		// Load in the fragment shader.
		String fragmentShader = TextResourceReader
				.readTextFileFromResource(context,
						R.raw.depth_tex_f_with_simple_shadow_dynamic_bias_with_tex);

		int vertexShaderHandle = ShaderHelper.compileVertexShader(vertexShader);
		int fragmentShaderHandle = ShaderHelper.compileFragmentShader(fragmentShader);

		mSimpleShadowDynamicBiasProgramTex = ShaderHelper.linkProgram(vertexShaderHandle,fragmentShaderHandle);

		vertexShader = TextResourceReader.readTextFileFromResource(context, R.raw.depth_tex_v_depth_map);
		fragmentShader = TextResourceReader.readTextFileFromResource(context, R.raw.depth_tex_f_depth_map);
		
		vertexShaderHandle = ShaderHelper.compileVertexShader(vertexShader);
		fragmentShaderHandle = ShaderHelper.compileFragmentShader(fragmentShader);
		
		mDepthMapProgram = ShaderHelper.linkProgram(vertexShaderHandle,fragmentShaderHandle);


		// Locations are queried only once below. Switching mActiveProgram later requires querying
		// them again.
		mActiveProgram = mSimpleShadowDynamicBiasProgramTex;


		// Set program handles for object drawing.
		scene_mvpMatrixUniform = GLES20.glGetUniformLocation(mActiveProgram, "uMVPMatrix");
		scene_mvMatrixUniform = GLES20.glGetUniformLocation(mActiveProgram, "uMVMatrix");
		scene_normalMatrixUniform = GLES20.glGetUniformLocation(mActiveProgram, "uNormalMatrix");
		scene_lightPosUniform = GLES20.glGetUniformLocation(mActiveProgram, "uLightPos");
		scene_schadowProjMatrixUniform = GLES20.glGetUniformLocation(mActiveProgram, "uShadowProjMatrix");
		scene_textureUniform = GLES20.glGetUniformLocation(mActiveProgram, "uShadowTexture");
		scene_positionAttribute = GLES20.glGetAttribLocation(mActiveProgram, "aPosition");
		scene_normalAttribute = GLES20.glGetAttribLocation(mActiveProgram, "aNormal");
		scene_colorAttribute = GLES20.glGetAttribLocation(mActiveProgram, "aColor");
		scene_mapStepXUniform = GLES20.glGetUniformLocation(mActiveProgram, "uxPixelOffset");
		scene_mapStepYUniform = GLES20.glGetUniformLocation(mActiveProgram, "uyPixelOffset");
		scene_materialColorUniform = GLES20.glGetUniformLocation(mActiveProgram, "uColor");
		scene_materialEmissionUniform = GLES20.glGetUniformLocation(mActiveProgram, "uEmission");
		scene_materialShininessUniform = GLES20.glGetUniformLocation(mActiveProgram, "uShininess");
		scene_materialSpecularUniform = GLES20.glGetUniformLocation(mActiveProgram, "uSpecular");
		scene_transparencyUniform = GLES20.glGetUniformLocation(mActiveProgram, "uTransparency");
		scene_lightColorUniform = GLES20.glGetUniformLocation(mActiveProgram, "uLightColor");
		scene_fogColorUniform = GLES20.glGetUniformLocation(mActiveProgram, "uFogColor");
		scene_fogDensityUniform = GLES20.glGetUniformLocation(mActiveProgram, "uFogDensity");
		texture_texCoordAttribute = GLES20.glGetAttribLocation(mActiveProgram, "aTexCoordinate");

		texture_textureUniform = GLES20.glGetUniformLocation(mActiveProgram, "uTexture");
		texture_textureEnabled = GLES20.glGetUniformLocation(mActiveProgram, "textureEnabled");
		shadow_mvpMatrixUniform = GLES20.glGetUniformLocation(mDepthMapProgram, "uMVPMatrix");
		shadow_positionAttribute = GLES20.glGetAttribLocation(mDepthMapProgram, "aShadowPosition");

	}
	
	/**
	 * Gives each distinct texture name one texture ID and assigns it to every model that uses that
	 * name, opaque or transparent. Models with a null name are left untouched.
	 */
	private void loadTextures(){


		ArrayList<Model> models = gameEngine.getModels();
		ArrayList<Model> tranparentModels = gameEngine.getTranparentModels();
		ArrayList<Model> allmodels = new ArrayList<>();

		for (int i = 0; i < models.size(); i++) {
			Model model = models.get(i);
			allmodels.add(model);
		}

		for (int i = 0; i < tranparentModels.size(); i++) {
			Model model = tranparentModels.get(i);
			allmodels.add(model);
		}

		ArrayList<String> modelsTexNames = new ArrayList<String>();
		for (int i = 0; i < allmodels.size(); i++) {
			Model model = allmodels.get(i);
			String texturename = model.getMaterial().getTextureName();

			// The first occurrence wins, so opaque models' textures are loaded before
			// transparent-only ones.
			if ((texturename != null) && !modelsTexNames.contains(texturename)) {
				modelsTexNames.add(texturename);
			}

		}

		HashMap<String, Integer> texList = new HashMap<>();


		// Load the textures
		AssetManager assetMgr = context.getAssets();
		for (int i = 0; i < modelsTexNames.size(); i++) {
			int activeTexID = TextureLoader.loadTextureIDByFileAssets(assetMgr, modelsTexNames.get(i),i+1);
			texList.put(modelsTexNames.get(i), activeTexID);
		}


		ArrayList<Model> models2 = new ArrayList<>();
		for (int i = 0; i < models.size(); i++) {
			Model model = models.get(i);
			String modelTexname = model.getMaterial().getTextureName();
			if (modelTexname != null) {
				// Every non-null name was added to texList above, so get never returns null here.
				model.setTextureID(texList.get(modelTexname));
			}
			models2.add(model);
		}
		// The new lists hold the same Model objects in the same order. Only their texture IDs have
		// changed.
		gameEngine.setModels(models2);

		ArrayList<Model> tranparentmodels2 = new ArrayList<>();

		for (int i = 0; i < tranparentModels.size(); i++) {
			Model model = tranparentModels.get(i);
			String modelTexname = model.getMaterial().getTextureName();
			if (modelTexname != null) {
				model.setTextureID(texList.get(modelTexname));
			}
			tranparentmodels2.add(model);
		}

		gameEngine.setTranparentModels(tranparentmodels2);


		System.gc();
	}
	
	private long frames;
	private long t0;
	private void printFPS(){
		frames++;
		long t1=System.currentTimeMillis();
		if(t1-t0 >= 1000){
			float seconds = (t1-t0)/1000f;
			float fps =   frames/ seconds;
			Log.d("My out"," fps = "+fps);
			t0=t1;
			frames=0;
		}
	}


}
