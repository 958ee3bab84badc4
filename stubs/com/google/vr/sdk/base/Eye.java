// Stand-in for the VR device SDK's Eye (not served here): one eye's half of the surface, seen
// through an 80-degree field of view.
package com.google.vr.sdk.base;

import android.opengl.Matrix;

public class Eye {

    private float aspect;

    public Eye(float aspect) {
        this.aspect = aspect;
    }

    public float[] getPerspective(float zNear, float zFar) {
        float[] perspective = new float[16];
        Matrix.perspectiveM(perspective, 0, 80, aspect, zNear, zFar);
        return perspective;
    }
}
