// Depth map pass: position from the light's point of view.
uniform mat4 uMVPMatrix;
attribute vec4 aShadowPosition;

void main() {
    gl_Position = uMVPMatrix * aShadowPosition;
}
