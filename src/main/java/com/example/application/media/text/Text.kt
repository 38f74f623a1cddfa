/*
 * Holds the settings for one styled piece of text as mutable properties with defaults: content and
 * font, size and line layout, alignment, fill, border, shadow and background. Fill and background
 * each pair a ColorStyle with a solid color, a list of linear-gradient colors with an orientation,
 * and a list of radial-gradient colors with a size.
 */
package com.example.application.media.text

import android.graphics.Color

class Text {

    var text: String = ""
    var fontName: String = "Montserrat.otf"
    var fontSize: Float = 0f
    var textHeight: Float = 0f
    var lines: Int = 0
    var resizeToFit: Boolean = false

    var isBold: Boolean = false
    var isItalic: Boolean = false
    var isUnderline: Boolean = false

    /**
     * The setter is private, so outside code can read letterSpacing but not assign it.
     */
    var letterSpacing: Float = 0f
        private set
    var lineSpacing: Float = 0f

    var textAlign: GenerateText.AlignText = GenerateText.AlignText.ALIGN_TEXT_LEFT
    var verticalTextAlign: GenerateText.AlignTextVertical = GenerateText.AlignTextVertical.VERTICAL_ALIGN_TEXT_TOP

    // text color

    var textColor: Int = Color.RED
    var textColorStyle: GenerateText.ColorStyle = GenerateText.ColorStyle.SOLID
    /**
     * Starts as an empty list, so a gradient has no colors until some are added.
     */
    var textColorsLinearGradient: ArrayList<Int> = ArrayList()
    var textColorOrientationLinearGradient: GenerateText.GradientOrientation =
        GenerateText.GradientOrientation.ORIENTATION_VERTICAL_LINEAR_GRADIENT
    var textColorsRadialGradient: ArrayList<Int> = ArrayList()
    var textColorRadialGradientSize: Float = 100f

    // border

    var borderSize: Float = 0f
    /**
     * Like letterSpacing, borderColor is read-only outside this class.
     */
    var borderColor: Int = Color.BLACK
        private set

    // shadow

    var shadowColor: Int = Color.BLACK
    var shadowPosX: Int = 0
    var shadowPosY: Int = 0
    var shadowRadius: Int = 0

    // background

    var backgroundStyle: GenerateText.TextBackgroundStyle = GenerateText.TextBackgroundStyle.NONE
        /**
         * Every background property from here down has a private setter, so outside code can only
         * read them.
         */
        private set
    var paddingBackground: Float = 0f
        private set
    var backgroundColor: Int = Color.YELLOW
        private set
    var backgroundColorStyle: GenerateText.ColorStyle = GenerateText.ColorStyle.SOLID
        private set
    var backgroundColorsLinearGradient: ArrayList<Int> = ArrayList()
        private set
    var backgroundColorOrientationLinearGradient: GenerateText.GradientOrientation =
        GenerateText.GradientOrientation.ORIENTATION_VERTICAL_LINEAR_GRADIENT
        private set
    var backgroundColorsRadialGradient: ArrayList<Int> = ArrayList()
        private set
    var backgroundColorRadialGradientSize: Float = 100f
        private set
}
