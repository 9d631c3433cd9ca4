precision mediump float;
varying vec2 textureCoordinate;
uniform sampler2D tex_y;
uniform sampler2D tex_u;
uniform sampler2D tex_v;
uniform mat3 um3_ColorConversion;
uniform vec4 mixColor;

void main() {
    vec3 yuv = vec3(texture2D(tex_y, textureCoordinate).r,
                    texture2D(tex_u, textureCoordinate).r - 0.5,
                    texture2D(tex_v, textureCoordinate).r - 0.5);
    vec4 c = vec4(um3_ColorConversion * yuv, 1.0);
    gl_FragColor = mix(c, vec4(mixColor.rgb, 1.0), mixColor.a);
}
