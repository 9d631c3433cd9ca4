precision mediump float;
varying vec2 textureCoordinate;
varying vec2 textureCoordinate2;
uniform sampler2D inputImageTexture;
uniform sampler2D inputImageTexture2;
uniform float mixturePercent;
uniform int isReverse;

void main() {
    vec4 c = texture2D(inputImageTexture, textureCoordinate);
    float m = texture2D(inputImageTexture2, textureCoordinate2).a;
    if (isReverse == 1) m = 1.0 - m;
    gl_FragColor = c * mix(1.0, m, mixturePercent);
}
