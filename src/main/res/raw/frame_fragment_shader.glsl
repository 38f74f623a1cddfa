#extension GL_OES_EGL_image_external : require
precision mediump float;
varying vec2 texCoord;
uniform samplerExternalOES image;
uniform float u_Opacity;
// -1 in every channel means no colour is removed.
uniform vec4 transColor;

void main() {
    vec4 color = texture2D(image, texCoord);
    if (transColor.r >= 0.0 && distance(color, transColor) < 0.02) {
        discard;
    }
    gl_FragColor = color * u_Opacity;
}
