attribute vec3 vertexPosition;
attribute vec2 uvs;
uniform mat4 mvp;
uniform mat4 texMatrix;
varying vec2 texCoord;

void main() {
    texCoord = (texMatrix * vec4(uvs, 0.0, 1.0)).xy;
    gl_Position = mvp * vec4(vertexPosition, 1.0);
}
