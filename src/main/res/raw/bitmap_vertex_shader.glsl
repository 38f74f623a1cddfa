attribute vec3 vertexPosition;
attribute vec2 uvs;
uniform mat4 mvp;
varying vec2 texCoord;

void main() {
    texCoord = uvs;
    gl_Position = mvp * vec4(vertexPosition, 1.0);
}
