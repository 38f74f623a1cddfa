/*
 * Writes 16-bit PCM chunks into a WAV file in the app cache, scaling each sample by the volume on
 * the way. The first non-null buffer opens the stream and writes a header with an empty payload.
 * Later chunks are appended, and their byte count is added up in dataSize. When the end-of-stream
 * flag or the empty format arrives, finish closes the stream and patches the header's size fields.
 * presentationTimeUs, format and isEndOfStream let callers follow progress, and release deletes
 * the whole cache sound directory.
 */
package com.example.application.media.sound.output

import android.content.Context
import android.media.MediaCodec
import com.example.application.media.sound.SoundProcessor
import com.example.application.media.sound.output.AudioOutput.AudioFormat
import com.example.application.media.sound.output.AudioOutput.OutputData
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream
import java.io.RandomAccessFile
import java.util.LinkedList
import java.util.Objects

class RendererAudioOutput(context: Context) : AudioOutput {

    private val pendingData = LinkedList<OutputData>()
    val file = createOutputFile(context)

    override var volume = 1f
    private var outputStream: OutputStream? = null
    private var endOfStream: Boolean = false

    val isEndOfStream get() = endOfStream

    var presentationTimeUs: Long? = null
        private set

    var format: AudioFormat? = null
        private set

    private var headerWritten: Boolean = false

    private var dataSize = 0

    private fun createOutputFile(context: Context): File {
        val dir = File(context.cacheDir.toString() + "/sound/")

        if (!dir.exists()) {
            dir.mkdir()
        }

        // The name comes from this instance's hash code. createNewFile leaves an existing file of
        // that name as it is, and openStream later truncates it.
        val name = Objects.hash(this).toString()

        val outputFile = File(dir, name)
        outputFile.createNewFile()

        return outputFile
    }

    private fun openStream(data: OutputData) {
        outputStream = FileOutputStream(file).buffered()

        // The header is built with a zero-length payload, so its size fields stay wrong until
        // finish rewrites them at offsets 4 and 40 of the standard 44-byte layout.
        val bytes = SoundProcessor.wrapWithWavBytes(ByteArray(0), data.format)
        outputStream?.write(bytes)
        headerWritten = true
    }

    /**
     * RandomAccessFile.write(Int) keeps only the low 8 bits, so this emits the lowest byte first;
     * 0x12345678 becomes 78 56 34 12.
     */
    private fun RandomAccessFile.writeLittleEndianInt(value: Int) {
        write(value)
        write(value shr 8)
        write(value shr 16)
        write(value shr 24)
    }

    override fun writeOutput(data: OutputData): Boolean {
        // A null buffer is ignored, and so is any chunk that arrives after the stream has ended.
        data.buffer?.let { buf ->
            if (!endOfStream) {
                if (!headerWritten) {
                    openStream(data)
                }

                // The flag is read before the data is written, so the last chunk's bytes are still
                // stored before finish runs.
                endOfStream = data.info.flags.and(MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0
                presentationTimeUs = data.info.presentationTimeUs
                format = data.format

                // This chunk's bytes are dropped, and this is the only path that returns true.
                if (data.format == AudioOutput.AudioFormat.empty) {
                    finish()
                    return true
                }

                val size = buf.remaining()
                val byteBuffer = ByteArray(size)
                    .also { buf.get(it) }
                dataSize += size

                // Samples are 16-bit little-endian, so each pair of bytes is scaled as one value.
                val volume = volume
                // Stopping at size - 1 leaves a trailing odd byte unscaled; for size 5 only i = 0
                // and 2 are processed.
                for (i in 0 until size - 1 step 2) {
                    // The high byte keeps its sign and the low byte is masked. For example, bytes
                    // 00 80 give -32768, and volume 2 gives -65536, which is clamped back to
                    // -32768.
                    val sample = (byteBuffer[i + 1].toInt() shl 8) or (byteBuffer[i].toInt() and 0xFF)
                    val scaled = (sample * volume).toInt().coerceIn(Short.MIN_VALUE.toInt(), Short.MAX_VALUE.toInt())
                    byteBuffer[i] = scaled.toByte()
                    byteBuffer[i + 1] = (scaled shr 8).toByte()
                }

                outputStream?.write(byteBuffer)

                if (endOfStream) {
                    finish()
                }
            }
        }

        // False is returned for written, skipped and null chunks alike.
        return false
    }

    /**
     * Only the recorded format changes; the header already written keeps the format of the first
     * chunk.
     */
    override fun setFormat(format: AudioOutput.AudioFormat) {
        this.format = format
    }

    fun finish() {
        endOfStream = true
        // Closing the buffered stream flushes it, which must happen before RandomAccessFile
        // reopens the file.
        outputStream?.close()
        outputStream = null

        // The maximum value places the finished output after every real timestamp.
        presentationTimeUs = Long.MAX_VALUE

        // patch the RIFF chunk size and the data chunk size in the WAV header
        RandomAccessFile(file, "rw").let {
            it.seek(4)
            // The RIFF size excludes the first 8 header bytes: for 1000 data bytes, 1036 goes here
            // and 1000 goes at offset 40.
            it.writeLittleEndianInt(dataSize + 36)
            it.seek(40)
            it.writeLittleEndianInt(dataSize)
            it.close()
        }
    }

    override fun release() {
        file.parentFile?.deleteRecursively()

        // After finish the stream is already closed and null.
        if (!endOfStream) {
            outputStream?.close()
            outputStream = null
        }
    }
}
