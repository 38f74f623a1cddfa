/*
 * Draws the current frame of a SurfaceTexture as one rectangle with OpenGL ES 2.0, using a
 * transform matrix, an opacity value and a transColor uniform. The init block packs the
 * rectangle's vertices and indices into direct buffers, and setupProgram uploads them to GL buffer
 * objects, builds the shader program and caches its attribute and uniform locations. Each draw
 * latches the newest frame, sets the uniforms and issues one indexed draw of two triangles. reload
 * repeats setupProgram, and release frees the texture, buffers and program. All GL calls need the
 * GL context current on the calling thread.
 */
package com.example.application.media.video

import android.content.Context
import android.graphics.SurfaceTexture
import android.opengl.GLES20

import com.example.application.R
import com.example.application.util.extractAlpha
import com.example.application.util.extractBlue
import com.example.application.util.extractGreen
import com.example.application.util.extractRed
import com.example.application.util.loadProgram
import com.example.application.util.calculateTransformMatrix
import com.example.application.util.MatrixData

import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer
import java.nio.IntBuffer

/**
 * Draw video frames. Transform, scale, opacity can be applied.
 */

internal class FrameDrawer(var surfaceTexture: SurfaceTexture, private val context: Context) {

    // region Params

    private val vertexData: FloatArray =
        floatArrayOf(-1.0f, -1.0f, 0.0f, 0.0f, 0.0f, -1.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f, 0.0f, 1.0f, 1.0f, 1.0f, -1.0f, 0.0f, 1.0f, 0.0f // bottom right
        )

    /**
     * Each vertex above is five floats, x y z then u v; these indices split the rectangle into two
     * triangles, 2-1-0 and 0-3-2, which share vertices 0 and 2.
     */
    private val indexData = intArrayOf(2, 1, 0, 0, 3, 2)

    private val vertexBuffer: FloatBuffer
    private val indexBuffer: IntBuffer

    /**
     * -1 means no program has been built yet; setupProgram deletes the old program only when this
     * is not -1.
     */
    private var program = -1

    private var positionHandle: Int = -1
    private var uvsHandle: Int = -1
    private var texMatrixLocation: Int = -1
    private var mvpLocation: Int = -1

    // filters

    private var opacityLocation: Int = -1
    private var transColorLocation: Int = -1

    /**
     * buffers[0] holds the vertex data and buffers[1] the index data once setupProgram has filled
     * them.
     */
    private val buffers = IntArray(2)

    /**
     * This one instance is passed to calculateTransformMatrix on every draw call.
     */
    private val matrixData =
        MatrixData(-1, -1, 0f, FloatArray(0), 0f, 0f)

    /**
     * Refilled each frame by getTransformMatrix with the 4x4 texture-coordinate transform for the
     * latched frame.
     */
    private val texMatrix = FloatArray(16)

    // endregion

    // region Init

    init {
        // GL reads from native memory, so the buffer must be direct and in native byte order; 20
        // floats at 4 bytes each make 80 bytes.
        val vBuffer = ByteBuffer.allocateDirect(vertexData.size * 4)
        vBuffer.order(ByteOrder.nativeOrder())
        vertexBuffer = vBuffer.asFloatBuffer()
        vertexBuffer.put(vertexData)
        // Rewinds the buffer so glBufferData reads from the first value, not from the end where
        // put left it.
        vertexBuffer.position(0)

        val iBuffer = ByteBuffer.allocateDirect(indexData.size * 4)
        iBuffer.order(ByteOrder.nativeOrder())
        indexBuffer = iBuffer.asIntBuffer()
        indexBuffer.put(indexData)
        indexBuffer.position(0)

        setupProgram()
    }

    private fun setupProgram() {
        if (program != -1) GLES20.glDeleteProgram(program)

        // prepare buffers for shaders

        GLES20.glGenBuffers(2, buffers, 0)
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, buffers[0])
        // Sizes are in bytes: 20 floats give 80 bytes here and 6 ints give 24 bytes for the index
        // buffer.
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, vertexData.size * 4, vertexBuffer, GLES20.GL_DYNAMIC_DRAW)
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, buffers[1])
        GLES20.glBufferData(GLES20.GL_ELEMENT_ARRAY_BUFFER, indexData.size * 4, indexBuffer, GLES20.GL_DYNAMIC_DRAW)

        // create shader program
        program = loadProgram(
            context,
            R.raw.frame_vertex_shader,
            R.raw.frame_fragment_shader
        )

        // These names must match the attributes and uniforms declared in the shader sources, or
        // the lookup returns -1.
        positionHandle = GLES20.glGetAttribLocation(program, "vertexPosition") //position
        uvsHandle = GLES20.glGetAttribLocation(program, "uvs") //texture position

        texMatrixLocation = GLES20.glGetUniformLocation(program, "texMatrix")
        mvpLocation = GLES20.glGetUniformLocation(program, "mvp")

        // filters
        opacityLocation = GLES20.glGetUniformLocation(program, "u_Opacity")
        transColorLocation = GLES20.glGetUniformLocation(program, "transColor")
    }

    // endregion

    // region Operations

    fun draw(
        videoWidth: Int,
        videoHeight: Int,
        viewWidth: Int,
        viewHeight: Int,
        rotation: Float,
        scaleX: Float,
        translateX: Float,
        translateY: Float,
        opacity: Float,
        transColor: Int?
    ) {
        GLES20.glUseProgram(program)

        val matrix = calculateTransformMatrix(
            videoWidth, videoHeight, viewWidth, viewHeight,
            rotation, scaleX, translateX, translateY, matrixData, 1
        )

        // updateTexImage must come before getTransformMatrix, because the matrix belongs to the
        // frame just latched.
        surfaceTexture.updateTexImage()
        surfaceTexture.getTransformMatrix(texMatrix)

        // transformations

        GLES20.glUniformMatrix4fv(texMatrixLocation, 1, false, texMatrix, 0)
        GLES20.glUniformMatrix4fv(mvpLocation, 1, false, matrix, 0)

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, buffers[0])
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, buffers[1])

        // Vertex shader input setup.
        GLES20.glEnableVertexAttribArray(positionHandle)
        // The stride of 5 * 4 = 20 bytes skips a whole vertex; position starts at byte 0 of each
        // vertex.
        GLES20.glVertexAttribPointer(positionHandle, 3, GLES20.GL_FLOAT, false, 5 * 4, 0)
        // Texture coordinates start 3 * 4 = 12 bytes in, right after x, y and z.
        GLES20.glEnableVertexAttribArray(uvsHandle)
        GLES20.glVertexAttribPointer(
            uvsHandle,
            2,
            GLES20.GL_FLOAT,
            false,
            5 * 4,
            3 * 4
        )

        // Filters
        GLES20.glUniform1f(opacityLocation, opacity)
        // With no transColor, -1 is sent in all four channels instead of an extracted color.
        if (transColor != null)
            GLES20.glUniform4f(
                transColorLocation,
                extractRed(transColor),
                extractGreen(transColor),
                extractBlue(transColor),
                extractAlpha(transColor),
            )

        else
            GLES20.glUniform4f(
                transColorLocation,
                -1f,
                -1f,
                -1f,
                -1f
            )

        // Draw call
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, 6, GLES20.GL_UNSIGNED_INT, 0)

        // Disable vertex array
        GLES20.glDisableVertexAttribArray(uvsHandle)
        // Turns both attribute arrays off again after the draw, so later GL code does not inherit
        // them.
        GLES20.glDisableVertexAttribArray(positionHandle)
    }

    /**
     * Runs setupProgram again, which generates new buffer objects and builds a new program.
     */
    fun reload() = setupProgram()

    fun release() {
        surfaceTexture.release()
        GLES20.glDeleteBuffers(2, buffers, 0)
        GLES20.glDeleteProgram(program)

        // clear on an NIO buffer only resets its position and limit; the memory stays allocated.
        vertexBuffer.clear()
        indexBuffer.clear()
    }

    // endregion
}
