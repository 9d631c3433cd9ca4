precision mediump float;
varying vec2 textureCoordinate;
varying vec2 textureCoordinate2;
uniform sampler2D inputImageTexture;
uniform sampler2D inputImageTexture2;
uniform float mixturePercent;

void main() {
    vec4 b = texture2D(inputImageTexture, textureCoordinate);
    vec4 o = texture2D(inputImageTexture2, textureCoordinate2);
    vec3 r = mix(2.0 * b.rgb * o.rgb, 1.0 - 2.0 * (1.0 - b.rgb) * (1.0 - o.rgb), step(0.5, o.rgb));
    gl_FragColor = vec4(mix(b.rgb, r, o.a * mixturePercent), b.a);
}
