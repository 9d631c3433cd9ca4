#extension GL_OES_EGL_image_external : require
precision mediump float;
varying vec2 textureCoordinate;
uniform samplerExternalOES inputImageTexture;
uniform vec4 mixColor;

void main() {
    vec4 c = texture2D(inputImageTexture, textureCoordinate);
    gl_FragColor = mix(c, vec4(mixColor.rgb, c.a), mixColor.a);
}
