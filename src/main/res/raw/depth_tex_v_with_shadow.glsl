// Scene pass: eye-space position and normal for lighting, light-space position for the shadow map.
uniform mat4 uMVPMatrix;
uniform mat4 uMVMatrix;
uniform mat4 uNormalMatrix;
uniform mat4 uShadowProjMatrix;
attribute vec4 aPosition;
attribute vec3 aNormal;
attribute vec2 aTexCoordinate;
varying vec3 vPosition;
varying vec3 vNormal;
varying vec4 vShadowCoord;
varying vec2 vTexCoordinate;

void main() {
    vPosition = vec3(uMVMatrix * aPosition);
    vNormal = vec3(uNormalMatrix * vec4(aNormal, 0.0));
    vShadowCoord = uShadowProjMatrix * aPosition;
    vTexCoordinate = aTexCoordinate;
    gl_Position = uMVPMatrix * aPosition;
}
