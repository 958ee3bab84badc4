package torrolio.m.torrolio.animation.animation;

/**
 * Key frames in time order; length in seconds is the last key frame's time.
 */
public class Animation {

	private float length;
	private KeyFrame[] keyFrames;

	public Animation(float length, KeyFrame[] keyFrames) {
		this.length = length;
		this.keyFrames = keyFrames;
	}

	public float getLength() {
		return length;
	}

	public KeyFrame[] getKeyFrames() {
		return keyFrames;
	}
}
