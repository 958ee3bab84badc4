// Stand-in for the VR device SDK's Eye (not served here): one eye's half of the surface, seen
// through an 80-degree field of view, from its place beside the head's center.
package com.google.vr.sdk.base;

import android.opengl.Matrix;

public class Eye {

    private float aspect;
    private float[] eyeView = new float[16];

    /** x is the eye's place on the head's x axis (the left eye's is negative). */
    public Eye(float aspect, float x) {
        this.aspect = aspect;
        Matrix.setIdentityM(eyeView, 0);
        Matrix.translateM(eyeView, 0, -x, 0, 0);
    }

    /** The head's view (at rest here, see HeadTransform), then this eye's offset from it. */
    public float[] getEyeView() {
        return eyeView;
    }

    public float[] getPerspective(float zNear, float zFar) {
        float[] perspective = new float[16];
        Matrix.perspectiveM(perspective, 0, 80, aspect, zNear, zFar);
        return perspective;
    }
}
