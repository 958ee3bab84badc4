package torrolio.m.torrolio.animation.animatedModel;

import android.renderscript.Matrix4f;

import torrolio.m.torrolio.Model;
import torrolio.m.torrolio.animation.animation.Animation;
import torrolio.m.torrolio.animation.animation.Animator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 *
 * An animated entity. It holds the model, the joints and an animator
 * for the entity.
 * 
 */
public class AnimatedModel {
	
	private Model model;
	private Joint rootJoint;
	private int jointCount;
	private Animator animator;
	private int[] jointIds;
	private float[] vertexWeights;

	private ArrayList<float[]> path = null;
	private int currentCheckpoint = 0;
    private boolean moving = false;

	/**
	 * The joint IDs and weights are turned into buffers on the model, and the model is flagged
	 * animated. Inverse bind transforms start from an identity parent. The Animator is built last,
	 * once the root joint is set.
	 */
	public AnimatedModel(Model model, int[] jointIds, float vertexWeights[], Joint rootJoint, int jointCount) {
	    // set model
        this.model = model;
		// set jointIds
		this.jointIds = jointIds;
        this.model.setJointIDsCreateBuffer(jointIds);
        // set vertexWeights
        this.vertexWeights = vertexWeights;
        this.model.setVertexWeightsCreateBuffer(vertexWeights);
        this.model.setAnimated(true);
		// set rootJoint and jointCount
		this.rootJoint = rootJoint;
		this.rootJoint.calcInverseBindTransform(new Matrix4f());
		this.jointCount = jointCount;
		// init animator
		animator = new Animator(this);
	}

    public Model getModel() {
        return this.model;
    }

    /**
     * The new model does not get the joint buffers or the animated flag that the constructor sets.
     */
    public void setModel(Model model) {
	    this.model = model;
    }

    public ArrayList<float[]> getPath() {
        return this.path;
    }

    public void setPath(ArrayList<float[]> value) {
        this.path = value;
    }

    /**
     * Reverses in place and leaves currentCheckpoint as it is. Does nothing on a null path.
     */
    public void reversePath() {
        if (this.path != null)
            Collections.reverse(this.path);
    }

    public int getCurrentCheckpoint() {
        return this.currentCheckpoint;
    }

    public void setCurrentCheckpoint(int value) {
        this.currentCheckpoint = value;
    }

	/**
	 * Get number of joints.
	 * 
	 * @return jointCount
	 */
	public int getJointCount() {		
		return jointCount;
	}

	/**
	 * get joint transformations array.
	 * 
	 * @return transform
	 */
	public float[] getJointTransformsArray() {
		// Flattens all joint matrices in index order, 16 floats each. For example, 3 joints give
		// 48 floats.
		Matrix4f[] jointMatrices = getJointTransforms();
		List<Float> matrixData = new ArrayList<>();

		for(int i = 0; i < jointMatrices.length; ++i) {
			float[] elements = jointMatrices[i].getArray();

			for (int j = 0; j < elements.length; ++j)
				matrixData.add(elements[j]);
		}

		float[] transform = new float[matrixData.size()];

		for(int i = 0; i < transform.length; ++i)
			transform[i] = matrixData.get(i);

		return transform;
	}

	public Matrix4f[] getJointTransforms() {
		// jointCount must be larger than every joint index, or the recursion throws. Any index no
		// joint reaches stays null, and flattening it throws.
		Matrix4f[] jointMatrices = new Matrix4f[jointCount];
		addJointsToArray(rootJoint, jointMatrices);
		
		return jointMatrices;
	}

	/**
	 * Recursive method.
	 * 
	 * This method adds all the joints in the hierarchy in order to add them into
	 * the array. In this way the joints' transform will be in the correct order.
	 * 
	 * @param headJoint
	 * @param jointMatrices
	 */
	private void addJointsToArray(Joint headJoint, Matrix4f[] jointMatrices) {
		// Stored by index rather than visit order, so slot i holds joint i whatever the tree shape
		// is.
		jointMatrices[headJoint.getIndex()] = headJoint.getAnimatedTransform();
		for (Joint childJoint : headJoint.getChildrenJoints()) {
			addJointsToArray(childJoint, jointMatrices);
		}
	}

	public Joint getRootJoint() {
		return rootJoint;
	}

	/**
	 * Performs the joints' transformation action.
	 * 
	 * @param animation
	 */
	public void doAnimation(Animation animation) {
		animator.doAnimation(animation);
	}

	public void update(float loopTime, int frameTime, int play) {
		animator.update(loopTime, frameTime, play);
	}

    public void setMoving(boolean value) { this.moving = value; }

    public boolean isMoving() {
        if(this.moving)
            return true;
        return false;
    }

}
