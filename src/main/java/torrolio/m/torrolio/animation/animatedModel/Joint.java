package torrolio.m.torrolio.animation.animatedModel;

import android.renderscript.Matrix4f;

import java.util.ArrayList;

/**
 * One bone of a skeleton. Matrices read from COLLADA text are row-major, while Matrix4f is
 * column-major, so the bind matrices handed in here are transposed on the way in.
 */
public class Joint {

	private int index;
	private String name;
	private ArrayList<Joint> childrenJoints = new ArrayList<Joint>();
	private Matrix4f animatedTransform = new Matrix4f();
	private Matrix4f localBindTransform = new Matrix4f();
	private Matrix4f inverseBindTransform;

	/**
	 * index is the joint's slot in the joint transforms array, inverseBindPose the skin's bind
	 * pose matrix as read from the file (replaced by calcInverseBindTransform).
	 */
	public Joint(int index, String name, Matrix4f inverseBindPose) {
		this.index = index;
		this.name = name;
		inverseBindTransform = new Matrix4f(inverseBindPose.getArray());
		inverseBindTransform.transpose();
	}

	public void addChildJoint(Joint child) {
		childrenJoints.add(child);
	}

	public ArrayList<Joint> getChildrenJoints() {
		return childrenJoints;
	}

	public int getIndex() {
		return index;
	}

	public String getName() {
		return name;
	}

	/**
	 * The joint's transform relative to its parent, as read from the file's node matrix.
	 */
	public void setLocalBindTransform(Matrix4f transform) {
		localBindTransform = new Matrix4f(transform.getArray());
		localBindTransform.transpose();
	}

	public Matrix4f getLocalBindTransform() {
		return localBindTransform;
	}

	public Matrix4f getInverseBindTransform() {
		return inverseBindTransform;
	}

	/**
	 * Current pose's model-space transform times the inverse bind transform; identity until the
	 * animator has run.
	 */
	public Matrix4f getAnimatedTransform() {
		return animatedTransform;
	}

	public void setAnimationTransform(Matrix4f animationTransform) {
		animatedTransform = animationTransform;
	}

	/**
	 * Called on the root with an identity parent: each joint's bind transform in model space is
	 * its parent's times its local one, and the inverse of that is its inverse bind transform.
	 */
	public void calcInverseBindTransform(Matrix4f parentBindTransform) {
		Matrix4f bindTransform = new Matrix4f(parentBindTransform.getArray());
		bindTransform.multiply(localBindTransform);
		inverseBindTransform = new Matrix4f(bindTransform.getArray());
		inverseBindTransform.inverse();
		for (int i = 0; i < childrenJoints.size(); i++) {
			childrenJoints.get(i).calcInverseBindTransform(bindTransform);
		}
	}
}
