attribute vec4 position;
attribute vec4 inputTextureCoordinate;
attribute vec4 inputTextureCoordinate2;
uniform mat4 transformMatrix;
uniform mat4 textureMatrix;
varying vec2 textureCoordinate;
varying vec2 textureCoordinate2;

void main() {
    gl_Position = transformMatrix * position;
    textureCoordinate = (textureMatrix * inputTextureCoordinate).xy;
    textureCoordinate2 = inputTextureCoordinate2.xy;
}
