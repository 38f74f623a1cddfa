/*
 * Draws a bitmap with OpenGL ES 2.0 as a textured quad, placed by calculateTransformMatrix and
 * shaded with an opacity and an optional color uniform. The constructor fills the vertex and index
 * buffers and calls initGl, so it must run with a current GL context, as must draw, release and
 * reloadTexture. Texture upload is lazy: setBitmap clears textureReady and the next draw uploads
 * the new bitmap before drawing. Once the bitmap is recycled, draw returns false and nothing is
 * uploaded.
 */
package com.example.application.media.image

import android.content.Context
import android.graphics.Bitmap
import android.opengl.GLES20.*
import com.example.application.R
import com.example.application.util.calculateTransformMatrix
import com.example.application.util.extractAlpha
import com.example.application.util.extractBlue
import com.example.application.util.extractGreen
import com.example.application.util.extractRed
import com.example.application.util.loadProgram
import com.example.application.util.MatrixData
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer
import java.nio.IntBuffer

internal class BitmapDrawer(private val sourceBitmap: Bitmap, private val context: Context) {
    var bitmap: Bitmap = sourceBitmap
        private set
    private var textureReady = false
        get() {
            return field
        }
        set(value) {
            field = value
        }
    /**
     * Four corners of the full clip-space square, five floats each, with U and V running from 0 to
     * 1 across it.
     */
    private val vertices = floatArrayOf(
        // X, Y, Z, U, V
        -1.0f, -1.0f, 0f, 0f, 0f, -1.0f, 1.0f, 0f, 0f, 1f, 1.0f, 1.0f, 0f, 1f, 1f, 1.0f, -1.0f, 0f, 1f, 0f
    )
    /**
     * Two triangles, 2-1-0 and 0-3-2, share the diagonal from corner 0 to corner 2 and together
     * cover the square.
     */
    private val indices = intArrayOf(2, 1, 0, 0, 3, 2)
    private val vertexBuffer: FloatBuffer
    private val indexBuffer: IntBuffer
    private var program = -1
    private var transColorLocation = -1
    private var opacityLocation = -1
    private var positionLocation = -1
    private var uvLocation = -1
    private var mvpLocation = -1
    /**
     * Index 0 holds the vertex buffer and index 1 the element buffer.
     */
    private val bufferIds = IntArray(2)
    private val textureIds = IntArray(1)
    /**
     * Passed to calculateTransformMatrix on every draw; setMatrixData replaces it.
     */
    private var matrixData = MatrixData(-1, -1, 0f, FloatArray(0),0f, 0f)

    private fun uploadTexture() {
        if (bitmap.isRecycled) {
            return
        }
        // Deletes the previous texture before generating a new one, so repeated uploads after
        // setBitmap do not keep old textures alive; on the first call the id is 0, which
        // glDeleteTextures ignores.
        glDeleteTextures(1, textureIds, 0)
        glGenTextures(1, textureIds, 0)
        glBindTexture(GL_TEXTURE_2D, textureIds[0])
        glTexParameteri(
            GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER,
            GL_LINEAR
        )
        glTexParameteri(
            GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER,
            GL_LINEAR
        )
        glTexParameteri(
            GL_TEXTURE_2D, GL_TEXTURE_WRAP_S,
            GL_CLAMP_TO_EDGE
        )
        glTexParameteri(
            GL_TEXTURE_2D, GL_TEXTURE_WRAP_T,
            GL_CLAMP_TO_EDGE
        )
        // Byte alignment lets rows of any width be read without assumed padding.
        glPixelStorei(GL_UNPACK_ALIGNMENT, 1)
        android.opengl.GLUtils.texImage2D(GL_TEXTURE_2D, 0, bitmap, 0)
        glBindTexture(GL_TEXTURE_2D, 0)
        textureReady = true
    }

    @Synchronized
    fun release() {
        // clear only resets position and limit; the Java buffers themselves are not freed here.
        vertexBuffer.clear()
        indexBuffer.clear()
        glDeleteBuffers(2, bufferIds, 0)
        glDeleteTextures(1, textureIds, 0)
        glDeleteProgram(program)
    }

    @Synchronized
    fun draw(viewportWidth: Int, viewportHeight: Int, bitmapWidth: Int, bitmapHeight: Int, rotation: Float,
             dx: Float, dy: Float, opacity: Float = 1.0f, transColor: Int? = null): Boolean {
        // Returning false tells the caller that nothing was drawn.
        if (bitmap.isRecycled) {
            return false
        }
        if (!textureReady) {
            uploadTexture()
        }
        // Source color is added unscaled, which suits the premultiplied alpha that Android bitmaps
        // hold.
        glBlendFunc(GL_ONE, GL_ONE_MINUS_SRC_ALPHA)
        glUseProgram(program)
        val transform =
            calculateTransformMatrix(
                viewportWidth, viewportHeight, bitmapWidth, bitmapHeight,
                rotation, 1.0f, dx, dy, matrixData
            )
        glUniformMatrix4fv(mvpLocation, 1, false, transform, 0)
        glActiveTexture(GL_TEXTURE0)
        glBindTexture(GL_TEXTURE_2D, textureIds[0])
        glBindBuffer(GL_ARRAY_BUFFER, bufferIds[0])
        glBindBuffer(GL_ELEMENT_ARRAY_BUFFER, bufferIds[1])
        val vertexStride = 5 *4  // Position is 3 values of 4 bytes and UV is 2 values of 4 bytes
        glEnableVertexAttribArray(positionLocation)
        glVertexAttribPointer(positionLocation, 3, GL_FLOAT, false, vertexStride,0)
        glEnableVertexAttribArray(uvLocation)
        // UV data starts after the three position floats, at byte 12.
        glVertexAttribPointer(uvLocation, 2,GL_FLOAT,false,vertexStride,12)
        glUniform1f(opacityLocation, opacity)
        // The uniform is written on every call, so a color from an earlier draw is never left in
        // the program.
        if (transColor != null) {
            glUniform4f(transColorLocation, extractRed(transColor), extractGreen(transColor),
                extractBlue(transColor), extractAlpha(transColor)
            )
        } else {
            glUniform4f(transColorLocation, -1f, -1f, -1f, -1f)
        }
        glDrawElements(GL_TRIANGLES, indices.size, GL_UNSIGNED_INT,0)
        glBlendFunc(GL_ONE, GL_ONE_MINUS_SRC_ALPHA)
        glDisableVertexAttribArray(uvLocation)
        glDisableVertexAttribArray(positionLocation)
        glBindTexture(GL_TEXTURE_2D, 0)
        return true
    }

    /**
     * Returns the constructor's bitmap, which differs from bitmap once setBitmap has been called.
     */
    val getBitmap: Bitmap
        get() = sourceBitmap

    val getMatrixData: MatrixData
        get() = matrixData

    fun initGl() {
        if (program != -1) {
            glDeleteProgram(program)
        }
        glGenBuffers(2, bufferIds, 0)
        glBindBuffer(GL_ARRAY_BUFFER, bufferIds[0])
        // Uploads 80 bytes for the 20 vertex floats and 24 bytes for the 6 indices.
        glBufferData(GL_ARRAY_BUFFER, (4 * vertices.size), vertexBuffer, GL_DYNAMIC_DRAW)
        glBindBuffer(GL_ELEMENT_ARRAY_BUFFER, bufferIds[1])
        glBufferData(GL_ELEMENT_ARRAY_BUFFER, (4 * indices.size), indexBuffer, GL_DYNAMIC_DRAW)
        program = loadProgram(context, R.raw.bitmap_vertex_shader, R.raw.bitmap_fragment_shader)
        // These names must match the shader resources; a name that is not found gives a location
        // of -1.
        transColorLocation = glGetUniformLocation(program, "transColor")
        opacityLocation = glGetUniformLocation(program, "u_Opacity")
        positionLocation = glGetAttribLocation(program, "vertexPosition")
        uvLocation = glGetAttribLocation(program, "uvs")
        mvpLocation = glGetUniformLocation(program, "mvp")
        uploadTexture()
    }

    fun recycle() {
        // After this, draw returns false and uploadTexture does nothing until setBitmap supplies a
        // bitmap that has not been recycled.
        bitmap.recycle()
    }

    fun setMatrixData(matrixData: MatrixData) {
        this.matrixData = matrixData
    }

    // Method to set a new bitmap
    @Synchronized
    fun setBitmap(newBitmap: Bitmap) {
        bitmap = newBitmap
        textureReady = false
    }

    // Re-uploads the current bitmap into the existing texture
    fun reloadTexture() {
        if (bitmap.isRecycled) {
            return
        }
        // Reuses the current texture id and its parameters and leaves textureReady unchanged,
        // unlike uploadTexture.
        glBindTexture(GL_TEXTURE_2D, textureIds[0])
        android.opengl.GLUtils.texImage2D(GL_TEXTURE_2D, 0, bitmap, 0)
        glBindTexture(GL_TEXTURE_2D, 0)
    }

    /**
     * Sits after every property initializer, so vertices and indices are already set when the
     * buffers are filled.
     */
    init {
        // Direct buffers in native byte order are used because GL reads them from native memory;
        // position(0) makes the upload start at the first element.
        var byteBuffer = ByteBuffer.allocateDirect((4 * vertices.size))
        byteBuffer.order(ByteOrder.nativeOrder())
        val floatBuffer = byteBuffer.asFloatBuffer()
        floatBuffer.put(vertices)
        floatBuffer.position(0)
        vertexBuffer = floatBuffer
        byteBuffer = ByteBuffer.allocateDirect((4 * indices.size))
        byteBuffer.order(ByteOrder.nativeOrder())
        val intBuffer = byteBuffer.asIntBuffer()
        intBuffer.put(indices)
        intBuffer.position(0)
        indexBuffer = intBuffer

        // Initialize OpenGL program
        initGl()
    }
}
