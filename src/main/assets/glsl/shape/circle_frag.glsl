precision mediump float;
varying vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform mat4 transformMatrix2;
uniform vec2 center;

void main() {
    vec2 p = (transformMatrix2 * vec4(textureCoordinate, 0.0, 1.0)).xy;
    vec4 c = texture2D(inputImageTexture, textureCoordinate);
    gl_FragColor = distance(p, center) <= 0.5 ? c : vec4(0.0);
}
