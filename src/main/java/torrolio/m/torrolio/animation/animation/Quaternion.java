/*
 * Converts rotations between quaternions and the rotation part of a Matrix4f, and blends two
 * rotations. The constructor normalises every quaternion it builds, so fromMatrix and interpolate
 * can hand it components of any length and still get a unit rotation.
 */
package torrolio.m.torrolio.animation.animation;

import android.renderscript.Matrix4f;

/**
 * A rotation. Matrix4f is column-major: get(c, r) is the element in row r, column c.
 */
public class Quaternion {

	/**
	 * x, y, z form the vector part and w the scalar part; the constructor keeps their length at 1.
	 */
	private float x, y, z, w;

	public Quaternion(float x, float y, float z, float w) {
		// Normalising here is what makes interpolate's straight-line blend a valid rotation:
		// halfway between (0,0,0,1) and (0,0,1,0) gives (0,0,0.5,0.5), length about 0.707, stored
		// as (0,0,0.707,0.707).
		float mag = (float) Math.sqrt(x * x + y * y + z * z + w * w);
		this.x = x / mag;
		this.y = y / mag;
		this.z = z / mag;
		this.w = w / mag;
	}

	/**
	 * The rotation held in the upper-left 3x3 of the matrix.
	 */
	public static Quaternion fromMatrix(Matrix4f m) {
		float m00 = m.get(0, 0), m11 = m.get(1, 1), m22 = m.get(2, 2);
		float m01 = m.get(1, 0), m10 = m.get(0, 1), m02 = m.get(2, 0), m20 = m.get(0, 2), m12 = m.get(2, 1), m21 = m.get(1, 2);
		// When the trace is positive, w is taken from it; for the identity the trace is 3, so s =
		// 2*2 = 4 and the result is (0,0,0,1).
		float diagonal = m00 + m11 + m22;
		if (diagonal > 0) {
			float s = (float) Math.sqrt(diagonal + 1) * 2;
			return new Quaternion((m21 - m12) / s, (m02 - m20) / s, (m10 - m01) / s, s / 4);
		} else if (m00 > m11 && m00 > m22) {
			float s = (float) Math.sqrt(1 + m00 - m11 - m22) * 2;
			return new Quaternion(s / 4, (m01 + m10) / s, (m02 + m20) / s, (m21 - m12) / s);
		} else if (m11 > m22) {
			float s = (float) Math.sqrt(1 + m11 - m00 - m22) * 2;
			return new Quaternion((m01 + m10) / s, s / 4, (m12 + m21) / s, (m02 - m20) / s);
		}
		float s = (float) Math.sqrt(1 + m22 - m00 - m11) * 2;
		return new Quaternion((m02 + m20) / s, (m12 + m21) / s, s / 4, (m10 - m01) / s);
	}

	public Matrix4f toRotationMatrix() {
		// A new Matrix4f starts as the identity, so only the upper-left 3x3 is written, and the
		// translation stays zero.
		Matrix4f m = new Matrix4f();
		m.set(0, 0, 1 - 2 * (y * y + z * z));
		m.set(1, 0, 2 * (x * y - z * w));
		m.set(2, 0, 2 * (x * z + y * w));
		m.set(0, 1, 2 * (x * y + z * w));
		m.set(1, 1, 1 - 2 * (x * x + z * z));
		m.set(2, 1, 2 * (y * z - x * w));
		m.set(0, 2, 2 * (x * z - y * w));
		m.set(1, 2, 2 * (y * z + x * w));
		m.set(2, 2, 1 - 2 * (x * x + y * y));
		return m;
	}

	/**
	 * Normalised linear interpolation from a (blend 0) to b (blend 1), taking the shorter way.
	 */
	public static Quaternion interpolate(Quaternion a, Quaternion b, float blend) {
		// A quaternion and its negation are the same rotation; when the dot product is negative, b
		// is flipped so the blend takes the shorter arc.
		float sign = a.x * b.x + a.y * b.y + a.z * b.z + a.w * b.w < 0 ? -1 : 1;
		return new Quaternion(a.x + (sign * b.x - a.x) * blend, a.y + (sign * b.y - a.y) * blend,
				a.z + (sign * b.z - a.z) * blend, a.w + (sign * b.w - a.w) * blend);
	}
}
