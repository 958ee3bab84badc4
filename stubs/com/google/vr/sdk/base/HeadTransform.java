// Stand-in for the VR device SDK's HeadTransform (not served here). There are no head sensors
// here, so the headset is at rest: it looks down -z, right is +x, up is +y.
package com.google.vr.sdk.base;

import android.opengl.Matrix;

public class HeadTransform {

    public void getForwardVector(float[] forward, int offset) {
        forward[offset] = 0;
        forward[offset + 1] = 0;
        forward[offset + 2] = -1;
    }

    public void getRightVector(float[] right, int offset) {
        right[offset] = 1;
        right[offset + 1] = 0;
        right[offset + 2] = 0;
    }

    public void getUpVector(float[] up, int offset) {
        up[offset] = 0;
        up[offset + 1] = 1;
        up[offset + 2] = 0;
    }

    public void getHeadView(float[] headView, int offset) {
        Matrix.setIdentityM(headView, offset);
    }
}
