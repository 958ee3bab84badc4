// The depth attachment takes the depth; the colour is not read.
precision mediump float;

void main() {
    gl_FragColor = vec4(gl_FragCoord.z);
}
