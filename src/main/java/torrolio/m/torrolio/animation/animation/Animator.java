package torrolio.m.torrolio.animation.animation;

import android.renderscript.Matrix4f;

import torrolio.m.torrolio.animation.animatedModel.AnimatedModel;
import torrolio.m.torrolio.animation.animatedModel.Joint;

import java.util.HashMap;
import java.util.Map;

/**
 * Plays an animation on an animated model's joints.
 */
public class Animator {

	private AnimatedModel entity;
	private Animation currentAnimation;
	private float animationTime = 0;

	public Animator(AnimatedModel entity) {
		this.entity = entity;
	}

	/**
	 * Starts the animation from its beginning.
	 */
	public void doAnimation(Animation animation) {
		this.animationTime = 0;
		this.currentAnimation = animation;
	}

	/**
	 * Called once a frame: advances the animation clock, which wraps at the end of the animation,
	 * and poses the joints by interpolating between the key frames before and after it.
	 *
	 * @param loopTime seconds one play of the animation takes in the game; the key frame times are
	 *                 stretched to it. 0 or less plays it at the file's own speed.
	 * @param frameTime milliseconds elapsed since the previous call.
	 * @param play 0 holds the current pose (the clock does not advance), any other value plays.
	 */
	public void update(float loopTime, int frameTime, int play) {
		if (currentAnimation == null) {
			return;
		}
		float length = currentAnimation.getLength();
		if (play != 0 && length > 0) {
			float speed = loopTime > 0 ? length / loopTime : 1;
			this.animationTime = (this.animationTime + frameTime / 1000f * speed) % length;
		}
		applyPoseToJoints(calculateCurrentAnimationPose(), entity.getRootJoint(), new Matrix4f());
	}

	/**
	 * Each joint's local transform at the current time, by joint name.
	 */
	private Map<String, Matrix4f> calculateCurrentAnimationPose() {
		KeyFrame[] frames = currentAnimation.getKeyFrames();
		KeyFrame previousFrame = frames[0];
		KeyFrame nextFrame = frames[0];
		for (int i = 1; i < frames.length; i++) {
			nextFrame = frames[i];
			if (nextFrame.getTimeStamp() > animationTime) {
				break;
			}
			previousFrame = frames[i];
		}
		float totalTime = nextFrame.getTimeStamp() - previousFrame.getTimeStamp();
		float progress = totalTime > 0 ? (animationTime - previousFrame.getTimeStamp()) / totalTime : 0;
		Map<String, Matrix4f> currentPose = new HashMap<String, Matrix4f>();
		for (String jointName : previousFrame.getJointKeyFrames().keySet()) {
			JointTransform previousTransform = previousFrame.getJointKeyFrames().get(jointName);
			JointTransform nextTransform = nextFrame.getJointKeyFrames().get(jointName);
			currentPose.put(jointName, JointTransform.interpolate(previousTransform, nextTransform, progress).getLocalTransform());
		}
		return currentPose;
	}

	/**
	 * A joint's model-space pose is its parent's times its local one (its bind transform when the
	 * animation has no key for it); its animated transform is that times its inverse bind transform.
	 */
	private void applyPoseToJoints(Map<String, Matrix4f> currentPose, Joint joint, Matrix4f parentTransform) {
		Matrix4f localTransform = currentPose.get(joint.getName());
		if (localTransform == null) {
			localTransform = joint.getLocalBindTransform();
		}
		Matrix4f currentTransform = new Matrix4f(parentTransform.getArray());
		currentTransform.multiply(localTransform);
		for (Joint childJoint : joint.getChildrenJoints()) {
			applyPoseToJoints(currentPose, childJoint, currentTransform);
		}
		Matrix4f animatedTransform = new Matrix4f(currentTransform.getArray());
		animatedTransform.multiply(joint.getInverseBindTransform());
		joint.setAnimationTransform(animatedTransform);
	}
}
