/*
 * Serves an in-memory byte array to Android media APIs as a MediaDataSource by copying the
 * requested ranges straight out of the array.
 */
package com.example.application.media.video

import android.media.MediaDataSource
import android.os.Build

import androidx.annotation.RequiresApi

@RequiresApi(Build.VERSION_CODES.M)
internal class ByteArrayMediaDataSource(private val bytes: ByteArray) : MediaDataSource() {
    override fun close() {
    }

    override fun readAt(position: Long, buffer: ByteArray, offset: Int, size: Int): Int {
        // Returning -1 tells the media framework the stream has ended.
        if (position >= bytes.size) return -1
        // Clamps the read to the bytes left, e.g. 10 bytes, position 8, size 4 copies 2.
        val readSize = Math.min(size, bytes.size - position.toInt())
        System.arraycopy(bytes, position.toInt(), buffer, offset, readSize)
        return readSize
    }

    override fun getSize(): Long {
        return bytes.size.toLong()
    }
}
