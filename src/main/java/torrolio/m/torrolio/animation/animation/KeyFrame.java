package torrolio.m.torrolio.animation.animation;

import java.util.Map;

/**
 * The pose of every animated joint, by joint name, at one time of the animation.
 */
public class KeyFrame {

	private float timeStamp;
	private Map<String, JointTransform> pose;

	public KeyFrame(float timeStamp, Map<String, JointTransform> pose) {
		this.timeStamp = timeStamp;
		this.pose = pose;
	}

	public float getTimeStamp() {
		return timeStamp;
	}

	public Map<String, JointTransform> getJointKeyFrames() {
		return pose;
	}
}
