// Diffuse and specular light, one shadow map compare with a bias that grows with the slope,
// exponential fog. textureEnabled is 2.0 for a textured model (Model.render), else 0.0.
precision mediump float;
uniform vec3 uLightPos;
uniform vec4 uLightColor;
uniform vec4 uColor;
uniform vec4 uEmission;
uniform vec4 uSpecular;
uniform float uShininess;
uniform float uTransparency;
uniform vec4 uFogColor;
uniform float uFogDensity;
uniform sampler2D uShadowTexture;
uniform sampler2D uTexture;
uniform float textureEnabled;
varying vec3 vPosition;
varying vec3 vNormal;
varying vec4 vShadowCoord;
varying vec2 vTexCoordinate;

void main() {
    vec3 n = normalize(vNormal);
    vec3 l = normalize(uLightPos - vPosition);
    float diffuse = max(dot(n, l), 0.0);
    float specular = pow(max(dot(reflect(-l, n), normalize(-vPosition)), 0.0), max(uShininess, 1.0));
    vec3 s = vShadowCoord.xyz / vShadowCoord.w;
    float bias = clamp(0.005 * tan(acos(diffuse)), 0.0, 0.01);
    float shadow = s.z - bias > texture2D(uShadowTexture, s.xy).r ? 0.5 : 1.0;
    vec4 base = textureEnabled > 1.0 ? texture2D(uTexture, vTexCoordinate) : uColor;
    vec3 c = uEmission.rgb + base.rgb * uLightColor.rgb * (0.3 + 0.7 * diffuse * shadow) + uSpecular.rgb * specular * shadow;
    float fog = clamp(exp(-uFogDensity * length(vPosition)), 0.0, 1.0);
    gl_FragColor = vec4(mix(uFogColor.rgb, c, fog), uTransparency);
}
