/*
 * Holds one material's colour arrays, scalar lighting values and texture name as plain data, with
 * nothing beyond getters and setters. The constructor assigns every field, so the initializer
 * defaults are always replaced. The name has no setter and stays fixed once the object is built.
 * Arrays are kept by reference, so changing an array that was passed in or returned also changes
 * this material.
 */
package torrolio.m.torrolio;

public class Material {

    private String materialName = null;
    private float[] matAmbient = null;
    private float[] matDiffuse = null;
    private float[] matSpecular = null;
    private float[] matEmission = null;
    private float matOpticalDensity = 0.0f;
    private float matTrasparency = 1.0f;
    private float matShininess = 0.0f;
    private float matIllum = 2.0f;
    private String textureName = null;

    /**
     * The four floats arrive as optical density, shininess, illum and transparency, an order
     * unlike the field order. All four are float, so swapping two of them at a call site still
     * compiles.
     */
    public Material(String materialName, float[] matAmbient, float[] matDiffuse, float[] matSpecular, float[] matEmission,
                    float matOpticalDensity, float matShininess, float matIllum, float matTrasparency, String textureName) {
        this.materialName = materialName;
        this.matAmbient = matAmbient;
        this.matDiffuse = matDiffuse;
        this.matSpecular = matSpecular;
        this.matEmission = matEmission;
        this.matOpticalDensity = matOpticalDensity;
        this.matShininess = matShininess;
        this.matIllum = matIllum;
        this.matTrasparency = matTrasparency;
        this.textureName = textureName;
    }

    public String getMatName() {
        return materialName;
    }

    public float[] getMatAmbient() {
        return matAmbient;
    }

    public void setMatAmbient(float[] matAmbient) {
        this.matAmbient = matAmbient;
    }

    public float[] getMatDiffuse() {
        return matDiffuse;
    }

    public void setMatDiffuse(float[] matDiffuse) {
        this.matDiffuse = matDiffuse;
    }

    public float[] getMatSpecular() {
        return matSpecular;
    }

    public void setMatSpecular(float[] matSpecular) {
        this.matSpecular = matSpecular;
    }

    public float[] getMatEmission() {
        return matEmission;
    }

    public void setMatEmission(float[] matEmission) {
        this.matEmission = matEmission;
    }

    public float getMatOpticalDensity() {
        return matOpticalDensity;
    }

    public void setMatOpticalDensity(float matOpticalDensity) {
        this.matOpticalDensity = matOpticalDensity;
    }

    public float getMatShininess() {
        return matShininess;
    }

    public void setMatShininess(float matShininess) {
        this.matShininess = matShininess;
    }

    public float getMatIllum() {
        return matIllum;
    }

    public void setMatIllum(float matIllum) {
        this.matIllum = matIllum;
    }

    public float getMatTrasparency() {
        return matTrasparency;
    }

    public void setMatTrasparency(float matTrasparency) {
        this.matTrasparency = matTrasparency;
    }

    public String getTextureName() {
        return textureName;
    }

    public void setTextureName(String textureName) {
        this.textureName = textureName;
    }
}
