package torrolio.m.torrolio;

/**
 * Fog colour and density. The colour array is kept by reference, not copied, so later edits by the
 * caller show through here.
 */
public class Fog {

	private float[] fogColor;
	private float fogDensity;

	public Fog(float[] fogColor, float fogDensity){
		this.fogColor = fogColor;
		this.fogDensity = fogDensity;
	}

	/**
	 * @param fogColor the fogColor to set
	 */
	public void setFogColor(float[] fogColor) {
		this.fogColor = fogColor;
	}

	/**
	 * @return the fogColor
	 */
	public float[] getFogColor() {
		return fogColor;
	}

	/**
	 * @param fogDensity the fogDensity to set
	 */
	public void setFogDensity(float fogDensity) {
		this.fogDensity = fogDensity;
	}

	/**
	 * @return the fogDensity
	 */
	public float getFogDensity() {
		return fogDensity;
	}

}
