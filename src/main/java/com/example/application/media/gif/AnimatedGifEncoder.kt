package com.example.application.media.gif

import android.graphics.Bitmap
import java.io.ByteArrayOutputStream
import java.io.OutputStream

/**
 * Writes an animated GIF89a: frames of the first frame's size on one global 256-colour palette
 * (3 bits red, 3 green, 2 blue), LZW-compressed.
 */
class AnimatedGifEncoder {

    private var out: OutputStream? = null
    private var width = 0
    private var height = 0
    private var delay = 0
    private var repeat = -1
    private var firstFrame = true

    /**
     * Loop count of the animation: 0 repeats forever, -1 plays it once.
     */
    fun setRepeat(repeat: Int) {
        this.repeat = repeat
    }

    /**
     * Delay after each frame, in milliseconds (GIF stores hundredths of a second).
     */
    fun setDelay(ms: Int) {
        delay = (ms + 5) / 10
    }

    fun start(os: OutputStream): Boolean {
        out = os
        firstFrame = true
        os.write("GIF89a".toByteArray())
        return true
    }

    fun addFrame(frame: Bitmap): Boolean {
        val os = out ?: return false
        if (firstFrame) {
            width = frame.width
            height = frame.height
            writeScreen(os)
            firstFrame = false
        }
        val image = if (frame.width == width && frame.height == height) frame
        else Bitmap.createScaledBitmap(frame, width, height, true)
        val pixels = IntArray(width * height)
        image.getPixels(pixels, 0, width, 0, 0, width, height)
        // Graphic control extension: no disposal, no transparency, the frame delay.
        os.write(byteArrayOf(0x21, 0xF9.toByte(), 4, 0))
        writeShort(os, delay)
        os.write(byteArrayOf(0, 0))
        // Image descriptor: the whole screen, on the global palette.
        os.write(0x2C)
        writeShort(os, 0)
        writeShort(os, 0)
        writeShort(os, width)
        writeShort(os, height)
        os.write(0)
        writeLzw(os, ByteArray(pixels.size) { paletteIndex(pixels[it]).toByte() })
        return true
    }

    fun finish(): Boolean {
        val os = out ?: return false
        out = null
        os.write(0x3B)
        os.flush()
        os.close()
        return true
    }

    private fun writeScreen(os: OutputStream) {
        writeShort(os, width)
        writeShort(os, height)
        // A global palette of 2^(7+1) colours with 8 bits per primary.
        os.write(byteArrayOf(0xF7.toByte(), 0, 0))
        for (i in 0 until 256) {
            os.write((i shr 5) * 255 / 7)
            os.write((i shr 2 and 7) * 255 / 7)
            os.write((i and 3) * 255 / 3)
        }
        if (repeat >= 0) {
            os.write(byteArrayOf(0x21, 0xFF.toByte(), 11))
            os.write("NETSCAPE2.0".toByteArray())
            os.write(byteArrayOf(3, 1))
            writeShort(os, repeat)
            os.write(0)
        }
    }

    private fun paletteIndex(color: Int): Int {
        val r = ((color shr 16 and 0xFF) * 7 + 127) / 255
        val g = ((color shr 8 and 0xFF) * 7 + 127) / 255
        val b = ((color and 0xFF) * 3 + 127) / 255
        return r shl 5 or (g shl 2) or b
    }

    private fun writeShort(os: OutputStream, value: Int) {
        os.write(value and 0xFF)
        os.write(value shr 8 and 0xFF)
    }

    /**
     * Variable-width LZW on 8-bit indices, in sub-blocks of at most 255 bytes.
     */
    private fun writeLzw(os: OutputStream, indices: ByteArray) {
        val clear = 256
        val end = 257
        val data = ByteArrayOutputStream()
        var bits = 0L
        var bitCount = 0
        var codeSize = 9
        var nextCode = end + 1
        val table = HashMap<Int, Int>()
        fun emit(code: Int) {
            bits = bits or (code.toLong() shl bitCount)
            bitCount += codeSize
            while (bitCount >= 8) {
                data.write((bits and 0xFF).toInt())
                bits = bits shr 8
                bitCount -= 8
            }
        }
        // After each code the width grows once the next free code no longer fits, as a decoder
        // does when it adds its entry.
        fun grow() {
            if (nextCode > (1 shl codeSize) - 1 && codeSize < 12) codeSize++
        }
        emit(clear)
        var prefix = indices[0].toInt() and 0xFF
        for (i in 1 until indices.size) {
            val k = indices[i].toInt() and 0xFF
            val key = prefix shl 8 or k
            val code = table[key]
            if (code != null) {
                prefix = code
                continue
            }
            emit(prefix)
            if (nextCode < 4096) {
                grow()
                table[key] = nextCode++
            } else {
                emit(clear)
                table.clear()
                nextCode = end + 1
                codeSize = 9
            }
            prefix = k
        }
        emit(prefix)
        grow()
        emit(end)
        if (bitCount > 0) data.write((bits and 0xFF).toInt())
        os.write(8)
        val bytes = data.toByteArray()
        for (offset in bytes.indices step 255) {
            val size = minOf(255, bytes.size - offset)
            os.write(size)
            os.write(bytes, offset, size)
        }
        os.write(0)
    }
}
