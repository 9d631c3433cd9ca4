precision mediump float;
varying vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform vec4 mixColor;

void main() {
    vec4 c = texture2D(inputImageTexture, textureCoordinate);
    gl_FragColor = mix(c, vec4(mixColor.rgb, c.a), mixColor.a);
}
