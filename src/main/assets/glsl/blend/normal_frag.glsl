precision mediump float;
varying vec2 textureCoordinate;
varying vec2 textureCoordinate2;
uniform sampler2D inputImageTexture;
uniform sampler2D inputImageTexture2;
uniform float mixturePercent;

void main() {
    vec4 b = texture2D(inputImageTexture, textureCoordinate);
    vec4 o = texture2D(inputImageTexture2, textureCoordinate2);
    vec3 r = o.rgb;
    gl_FragColor = vec4(mix(b.rgb, r, o.a * mixturePercent), b.a);
}
