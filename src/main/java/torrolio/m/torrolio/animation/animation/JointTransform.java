package torrolio.m.torrolio.animation.animation;

import android.renderscript.Float3;
import android.renderscript.Matrix4f;

/**
 * A joint's position and rotation relative to its parent in one key frame.
 */
public class JointTransform {

	private Float3 position;
	private Quaternion rotation;

	public JointTransform(Float3 position, Quaternion rotation) {
		this.position = position;
		this.rotation = rotation;
	}

	/**
	 * Translation times rotation.
	 */
	public Matrix4f getLocalTransform() {
		Matrix4f matrix = new Matrix4f();
		matrix.loadTranslate(position.x, position.y, position.z);
		matrix.multiply(rotation.toRotationMatrix());
		return matrix;
	}

	/**
	 * progress 0 gives frameA, 1 gives frameB: the position is interpolated linearly, the rotation
	 * with Quaternion.interpolate.
	 */
	public static JointTransform interpolate(JointTransform frameA, JointTransform frameB, float progress) {
		Float3 pos = new Float3(frameA.position.x + (frameB.position.x - frameA.position.x) * progress,
				frameA.position.y + (frameB.position.y - frameA.position.y) * progress,
				frameA.position.z + (frameB.position.z - frameA.position.z) * progress);
		return new JointTransform(pos, Quaternion.interpolate(frameA.rotation, frameB.rotation, progress));
	}
}
