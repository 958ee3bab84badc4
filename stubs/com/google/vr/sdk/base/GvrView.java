// Stand-in for the VR device SDK's GvrView (not served here): a GLSurfaceView that drives a
// StereoRenderer the way the device does, each frame the head, then the left and the right eye.
// There is no headset here, so the device settings change nothing and async reprojection is off.
package com.google.vr.sdk.base;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GvrView extends GLSurfaceView {

    public interface StereoRenderer {
        void onNewFrame(HeadTransform headTransform);
        void onDrawEye(Eye eye);
        void onFinishFrame(Viewport viewport);
        void onSurfaceChanged(int width, int height);
        void onSurfaceCreated(EGLConfig config);
        void onRendererShutdown();
    }

    public GvrView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTransitionViewEnabled(boolean enabled) {
    }

    public void setMultisampling(int numSamples) {
    }

    public void setRenderTargetScale(float scale) {
    }

    public void setNeckModelEnabled(boolean enabled) {
    }

    public boolean setAsyncReprojectionEnabled(boolean enabled) {
        return false;
    }

    public void setRenderer(final StereoRenderer renderer) {
        setRenderer(new GLSurfaceView.Renderer() {
            private HeadTransform headTransform = new HeadTransform();
            private Viewport viewport = new Viewport();
            private Eye leftEye;
            private Eye rightEye;

            @Override
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {
                renderer.onSurfaceCreated(config);
            }

            @Override
            public void onSurfaceChanged(GL10 gl, int width, int height) {
                // the eyes 64 mm apart
                leftEye = new Eye(width / 2f / height, -0.032f);
                rightEye = new Eye(width / 2f / height, 0.032f);
                renderer.onSurfaceChanged(width, height);
            }

            @Override
            public void onDrawFrame(GL10 gl) {
                renderer.onNewFrame(headTransform);
                renderer.onDrawEye(leftEye);
                renderer.onDrawEye(rightEye);
                renderer.onFinishFrame(viewport);
            }
        });
    }
}
