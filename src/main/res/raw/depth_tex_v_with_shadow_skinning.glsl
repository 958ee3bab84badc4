#version 300 es
// GameRenderer's scene pass: depth_tex_v_with_shadow plus skinning by up to 3 joints per vertex
// when uAnimated is 1.
const int MAX_JOINTS = 50;
uniform mat4 uMVPMatrix;
uniform mat4 uMVMatrix;
uniform mat4 uNormalMatrix;
uniform mat4 uShadowProjMatrix;
uniform mat4 uJointTransforms[MAX_JOINTS];
uniform int uAnimated;
in vec4 aPosition;
in vec3 aNormal;
in vec2 aTexCoordinate;
in ivec3 aJointIDs;
in vec3 aVertexWeights;
out vec3 vPosition;
out vec3 vNormal;
out vec4 vShadowCoord;
out vec2 vTexCoordinate;

void main() {
    vec4 position = aPosition;
    vec4 normal = vec4(aNormal, 0.0);
    if (uAnimated == 1) {
        // unused joint slots hold id -1 with weight 0
        ivec3 ids = max(aJointIDs, ivec3(0));
        mat4 skin = aVertexWeights.x * uJointTransforms[ids.x]
                  + aVertexWeights.y * uJointTransforms[ids.y]
                  + aVertexWeights.z * uJointTransforms[ids.z];
        position = skin * aPosition;
        normal = skin * normal;
    }
    vPosition = vec3(uMVMatrix * position);
    vNormal = vec3(uNormalMatrix * normal);
    vShadowCoord = uShadowProjMatrix * position;
    vTexCoordinate = aTexCoordinate;
    gl_Position = uMVPMatrix * position;
}
