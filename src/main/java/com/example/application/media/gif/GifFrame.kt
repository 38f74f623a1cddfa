package com.example.application.media.gif

import java.nio.ByteBuffer

/**
 * One decoded frame: ARGB_8888 pixels, row by row.
 */
class GifFrame(val buffer: ByteBuffer, val width: Int, val height: Int)
