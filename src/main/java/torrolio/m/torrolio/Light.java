package torrolio.m.torrolio;

/**
 * Light source data. Every array is held by reference, so passing one array to two lights, or
 * editing it later, affects both.
 */
public class Light {

	private float[] lightPosModel;
	private float[] lightColor;
	private float lightIntensity;
	/**
	 * Starts as a 4-element array so the getter returns a non-null value before any setter call.
	 * The setter swaps in the new array rather than copying into this one.
	 */
	private float[] actualLightPosition = new float[4];
	private float lightAttenuationFactor = 0.035f;

	public Light(float[] lightPosModel, float[] lightColor, float lightIntensity){
		this.lightPosModel = lightPosModel;
		this.lightColor = lightColor;
		this.lightIntensity = lightIntensity;
	}


	/**
	 * @param lightPosModel the lightPosModel to set
	 */
	public void setLightPosModel(float[] lightPosModel) {
		this.lightPosModel = lightPosModel;
	}


	/**
	 * @return the lightPosModel
	 */
	public float[] getLightPosModel() {
		return lightPosModel;
	}


	/**
	 * @param lightColor the lightColor to set
	 */
	public void setLightColor(float[] lightColor) {
		this.lightColor = lightColor;
	}


	/**
	 * @return the lightColor
	 */
	public float[] getLightColor() {
		return lightColor;
	}


	/**
	 * @param lightIntensity the lightIntensity to set
	 */
	public void setLightIntensity(float lightIntensity) {
		this.lightIntensity = lightIntensity;
	}


	/**
	 * @return the lightIntensity
	 */
	public float getLightIntensity() {
		return lightIntensity;
	}


	/**
	 * @param actualLightPosition the actualLightPosition to set
	 */
	public void setActualLightPosition(float[] actualLightPosition) {
		this.actualLightPosition = actualLightPosition;
	}


	/**
	 * @return the actualLightPosition
	 */
	public float[] getActualLightPosition() {
		return actualLightPosition;
	}


	/**
	 * @param lightAttenuationFactor the lightAttenuationFactor to set
	 */
	public void setLightAttenuationFactor(float lightAttenuationFactor) {
		this.lightAttenuationFactor = lightAttenuationFactor;
	}


	/**
	 * @return the lightAttenuationFactor
	 */
	public float getLightAttenuationFactor() {
		return lightAttenuationFactor;
	}
	
}
