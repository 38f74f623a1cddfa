/*
 * Renders a Text model into a width x height box on a Canvas, with wrapping, optional
 * shrink-to-fit, backgrounds, borders, shadows and gradients. layoutText wraps the text into
 * lines. drawTextAt may shrink the font and relayout, then draws each line into four Picture
 * layers: background, shadow, border and glyphs. It replays those layers onto the caller's canvas
 * in that order, so glyphs end up on top. The paints, pictures and recording canvases are instance
 * state shared by every call, so calls on one instance must not overlap. Gradients are set on a
 * paint right before a draw and cleared right after it.
 */
package com.example.application.media.text

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Picture
import android.graphics.PorterDuff
import android.graphics.RadialGradient
import android.graphics.Shader
import android.graphics.Typeface
import android.text.TextPaint

//Draw text to canvas with background, border, shadow, align, linear and radial gradients support
class GenerateText(private val context: Context) {
    /**
     * With JUSTIFY, every line but the last is spread across the box width by widening the gaps
     * between its words.
     */
    enum class AlignText{ALIGN_TEXT_LEFT, ALIGN_TEXT_CENTER, ALIGN_TEXT_RIGHT, ALIGN_TEXT_JUSTIFY}
    enum class ColorStyle{SOLID, GRADIENT_LINEAR, GRADIENT_RADIAL}
    enum class GradientOrientation{ORIENTATION_VERTICAL_LINEAR_GRADIENT, ORIENTATION_HORIZONTAL_LINEAR_GRADIENT}
    /**
     * NONE draws no background and FULL fills the whole box. ONLY_TEXT fills each line at its own
     * width, and FULL_TEXT fills every line at the widest line's width, or at the box width when
     * justified. TEXT_LINE draws a separate padded box per line, with a gap of the line spacing
     * between boxes.
     */
    enum class TextBackgroundStyle{NONE, ONLY_TEXT, FULL_TEXT, TEXT_LINE, FULL}
    enum class AlignTextVertical{VERTICAL_ALIGN_TEXT_TOP, VERTICAL_ALIGN_TEXT_CENTER, VERTICAL_ALIGN_TEXT_BOTTOM}

    private lateinit var textPaint: TextPaint
    private lateinit var backgroundPaint: Paint
    private var typeface: Typeface? = null
    /**
     * Each Picture records one layer per drawTextAt call, and its paired nullable Canvas is the
     * recording canvas that beginRecording returns for it.
     */
    private lateinit var backgroundPicture: Picture
    private var backgroundCanvas: Canvas? = null
    private lateinit var shadowPicture: Picture
    private var shadowCanvas: Canvas? = null
    private lateinit var borderPicture: Picture
    private var borderCanvas: Canvas? = null
    private lateinit var textPicture: Picture
    private var textCanvas: Canvas? = null
    /**
     * Paragraph breaks are found by using this system value as a regex pattern.
     */
    private val lineSeparator = System.getProperty("line.separator")

    //laid out text lines with font metrics and widest line width
    inner class InfsTexto{
        // addLine is the only place that changes lineCount, so it always equals the size of lines.
        private var lineCount = 0
        // Rounded pixel values taken from the paint's font metrics at layout time.
        private var lineHeight = 0
        private var descent = 0
        // Widest line so far, padding included; it only ever grows during one layout.
        private var width = 0
        private val lines = mutableListOf<Linha>()

        // A single wrapped line, with its trimmed text and its measured width including the
        // padding on both sides.
        inner class Linha(texto: String, lineWidth: Int){
            private val text = texto
            private val width = lineWidth
            fun getWidth(): Int{
                return width
            }
            fun getText(): String{
                return text
            }
        }

        // Adds the line and counts it; the widest width is updated separately by the caller
        // through setWidth.
        fun addLine(txt: String, lineWidth: Int){
            lines.add(Linha(txt, lineWidth))
            lineCount++
        }

        fun getDescent(): Int{
            return descent
        }

        fun getLineHeight(): Int{
            return lineHeight
        }

        fun getLine(index: Int): Linha{
            return lines[index]
        }

        fun getWidth(): Int{
            return width
        }

        fun getLineCount(): Int{
            return lineCount
        }

        fun setDescent(value: Int){
            descent = value
        }

        fun setLineHeight(value: Int){
            lineHeight = value
        }

        fun setWidth(value: Int) {
            width = value
        }
    }

    /**
     * The paints and pictures are lateinit, so they have to exist before any draw or measure call.
     */
    init {
        initialize()
    }

    //////layout text, wrap text and split lines
    private fun layoutText(texto: String?, paint: Paint, padding: Float, width: Int): InfsTexto {
        //wrap text
        var txTmp: String?
        val txt = InfsTexto()
        // Each paragraph is wrapped on its own, and a null text is treated as empty.
        val arr = Regex(lineSeparator).split(texto ?: "").toTypedArray()
        val du = Regex(" ")

        val fm = paint.fontMetrics
        val descent = Math.round(fm.descent)
        // Line height is bottom minus top, the full glyph extent. For example, top -40.3 and
        // bottom 10.6 give round(50.9) = 51.
        txt.setLineHeight(Math.round(fm.bottom - fm.top)) //lineHeight
        txt.setDescent(descent)

        for (i in arr.indices) {
            // A paragraph is wrapped only if it is wider than the box once padding is added. With
            // width 300 and padding 10, a 290 px paragraph gives 310 > 300 and wraps.
            if (paint.measureText(arr[i]) + (2 * padding) > width) {
                val words = du.split(arr[i])
                val lpad = Regex("^\\s+")
                val tpad = Regex("\\s+$")
                var txLine = ""
                for (j in words.indices) {
                    // Candidate line: the current line plus a space and the next word.
                    txTmp = if(txLine !== "") "$txLine ${words[j]}" else words[j]
                    // The test here is >=, so a line that would exactly fill the box also breaks,
                    // while the paragraph test above uses >.
                    if (paint.measureText(txTmp) + (2 * padding) >= width) {
                        // The finished line is trimmed before it is stored; if trimming leaves
                        // nothing, no line is added.
                        var l = lpad.replace(txLine, "")
                        l = tpad.replace(l, "")
                        if(l != ""){
                            var w = Math.round(paint.measureText(l) + (2 * padding))
                            txt.addLine(l, w)
                            // Keeps the stored width at the widest line seen, so it ends as the
                            // maximum over all lines.
                            if(txt.getWidth() >= w){w = txt.getWidth()}
                            txt.setWidth(w)
                        }
                        // The word that overflowed starts the next line. A single word wider than
                        // the box therefore stays alone on its line, wider than the box.
                        txTmp = words[j]
                    }
                    txLine = txTmp
                }

                // Flushes the words still pending after the last break.
                if (txLine !== "") {
                    val l = lpad.replace(txLine, "")
                    val t = tpad.replace(l, "")
                    var w = Math.round(paint.measureText(t) + (2 * padding))
                    txt.addLine(t, w)
                    if(txt.getWidth() >= w){w = txt.getWidth()}
                    txt.setWidth(w) //widest line
                }
            } else {
                // A paragraph that fits is trimmed at both ends and stored as one line.
                val lpad = Regex("^\\s+").replace(arr[i], "")
                val tpad = Regex("\\s+$").replace(lpad, "")
                arr[i] = tpad
                var w = Math.round(paint.measureText(arr[i]) + (2 * padding))
                txt.addLine(arr[i], w)
                if( txt.getWidth() >= w){w = txt.getWidth()}
                txt.setWidth(w) //widest line
            }
        }

        return txt
    }

    /**
     * A zero width or height draws nothing. The call writes the laid-out text height into
     * text.textHeight. When resizeToFit shrinks the font, textPaint keeps the smaller size but
     * text.fontSize is not changed.
     */
    fun drawTextAt(canvas: Canvas, text: Text, posX: Float, posY: Float, width: Int, height: Int, clearFrame: Boolean) {
        if(width == 0 || height == 0){ return }
        // The clear runs before translate and clip, so it wipes the whole canvas, not only the
        // box.
        if(clearFrame) canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        // Paired with the restore at the end, so the translate and clip do not leak into the
        // caller's canvas.
        canvas.save()
        canvas.translate(posX, posY)//Posicion
        canvas.clipRect(0, 0, width, height)//clip text

        // typeface stays null until the first call loads a font, so that first call recreates the
        // paints and pictures.
        if(typeface == null) { initialize() }

        // Any open recording is closed first, then each layer starts a fresh recording at the box
        // size, which drops content from earlier calls.
        shadowPicture.endRecording()
        borderPicture.endRecording()
        textPicture.endRecording()
        backgroundPicture.endRecording()
        backgroundCanvas = backgroundPicture.beginRecording(width, height)
        shadowCanvas = shadowPicture.beginRecording(width, height)
        borderCanvas =  borderPicture.beginRecording(width, height)
        textCanvas = textPicture.beginRecording(width, height)
        backgroundCanvas?.clipRect(0,0, width, height)
        shadowCanvas?.clipRect(0,0, width, height)
        borderCanvas?.clipRect(0,0, width, height)
        textCanvas?.clipRect(0,0, width, height)

        try{
            // Fonts come from assets/fonts; if loading fails for any reason, the first file listed
            // in that folder is used.
            typeface = Typeface.createFromAsset(context.assets, "fonts/" + text.fontName)
        }catch (ex:Exception){
            typeface = Typeface.createFromAsset(context.assets, "fonts/" + context.assets.list("fonts")!![0])
        }
        // Neither flag gives NORMAL, bold alone BOLD, italic alone ITALIC, and both BOLD_ITALIC.
        textPaint.typeface = Typeface.create(typeface,
            if(!text.isBold and !text.isItalic) Typeface.NORMAL else if (text.isBold and !text.isItalic) Typeface.BOLD else if (!text.isBold and text.isItalic) Typeface.ITALIC else Typeface.BOLD_ITALIC
        )
        backgroundPaint.color = text.backgroundColor
        backgroundPaint.style = Paint.Style.FILL
        textPaint.color = text.textColor
        textPaint.textSize = text.fontSize
        textPaint.typeface = Typeface.create(typeface,
            (if(!text.isBold and !text.isItalic) Typeface.NORMAL else if (text.isBold and !text.isItalic) Typeface.BOLD else if (!text.isBold and text.isItalic) Typeface.ITALIC else Typeface.BOLD_ITALIC
        ))
        textPaint.typeface = Typeface.create(typeface,
            if(!text.isBold and !text.isItalic) Typeface.NORMAL else if (text.isBold and !text.isItalic) Typeface.BOLD else if (!text.isBold and text.isItalic) Typeface.ITALIC else Typeface.BOLD_ITALIC
        )
        textPaint.style = Paint.Style.FILL
        textPaint.isUnderlineText = text.isUnderline
        // Paint letter spacing is in ems, so 50 becomes 0.05. Zero or negative values draw with
        // no extra spacing.
        textPaint.letterSpacing = if(text.letterSpacing > 0) text.letterSpacing / 1000 else 0f

        //print background rect
        if(text.backgroundStyle == TextBackgroundStyle.FULL){
            // The FULL background is filled once over the whole box here; the per-line background
            // code below does not handle FULL.
            backgroundCanvas?.drawRect(0F, 0F, width.toFloat(), height.toFloat(), backgroundPaint)
        }

        // Padding and line spacing are stored in tenths of a pixel, so a paddingBackground of 125
        // becomes round(12.5) = 13 px.
        val px = Math.round(text.paddingBackground / 10.0F)
        val ls = Math.round(text.lineSpacing / 10.0F)
        val txt = text.text

        //layout text lines
        var texto = layoutText(txt, textPaint, px.toFloat(), width)

        //enable resize text to fit
        if(text.resizeToFit && exceedsBounds(blockHeight(texto, text.backgroundStyle, px, ls), height, texto.getWidth(), width, texto.getLineCount(), text.lines)){
            var fontSize = text.fontSize
            var flag = false
            var idx = 0
            //shrink by halves, then by 0.75 and 0.99 steps starting again from the last size that did not fit
            while(!flag){
                // Each pass shrinks from fontSize, the last size that did not fit. It halves
                // first, then uses 0.75 steps, then 0.99 steps, moving to the next factor once a
                // size fits. A fit at the 0.99 step ends the loop, and so does a size that no
                // longer shrinks, when no size fits (at zero). Example: starting at 100
                // with a fit only at 40 or below, 50 fails, 25 fits, 37.5 fits, then 49.5, 49.005
                // and so on fall by 1% until the first size at or just under 40.
                var size = if(idx==0) 0.5f * fontSize else fontSize
                if(idx==1) size *= 0.75f
                if(idx==2) size *= 0.99f
                if(size == fontSize) break

                textPaint.textSize = size
                val txt1 = text.text
                texto = layoutText(txt1, textPaint, px.toFloat(), width)
                // Uses the same height sum as the placement code below, so a size that fits here
                // also fits when drawn.
                if(!exceedsBounds(blockHeight(texto, text.backgroundStyle, px, ls), height, texto.getWidth(), width, texto.getLineCount(), text.lines)){
                    if(idx < 2) {
                        idx++
                        continue
                    }
                    fontSize = size
                    flag = true
                    continue
                }
                // A size that still overflows becomes the new base, and the same factor is applied
                // to it again.
                fontSize = size
            }
        }

        val lCount = texto.getLineCount()
        val lHeight = texto.getLineHeight()
        val descent = texto.getDescent()
        // Text height is the line count times the line height, with no spacing or padding.
        val tHeight = lCount * lHeight
        text.textHeight = tHeight.toFloat()

        val fWidth = if(text.textAlign == AlignText.ALIGN_TEXT_JUSTIFY) width else texto.getWidth()
        // TEXT_LINE adds one padding per line box, while the other styles add padding once at the
        // top and once at the bottom.
        val backHeight = if(text.backgroundStyle == TextBackgroundStyle.TEXT_LINE) lCount else 2
        // Example with 3 lines, lHeight 50, ls 5 and px 10: TEXT_LINE gives 150 + 2*5 + 3*10 =
        // 190, and other styles give 150 + 3*5 + 2*10 = 185.
        val fHeight = (if(text.backgroundStyle == TextBackgroundStyle.TEXT_LINE) lCount - 1 else lCount) * ls
        val pBackH = backHeight * px
        val fbackHeight = pBackH + fHeight + tHeight
        // y1 is the top of the text block. Centered in a height of 300 with a 185 block: 150 - 75
        // - 7 - 10 = 58.
        val y1 = if(text.verticalTextAlign == AlignTextVertical.VERTICAL_ALIGN_TEXT_CENTER) (height/2) - (tHeight/2) - (fHeight/2) - (pBackH/2) else if(text.verticalTextAlign == AlignTextVertical.VERTICAL_ALIGN_TEXT_BOTTOM) height - tHeight - fHeight - pBackH else 0
        // y is the top of the whole padded block and is used as the origin of block-wide
        // background gradients. It matches y1 above up to integer rounding.
        val y = if(text.verticalTextAlign == AlignTextVertical.VERTICAL_ALIGN_TEXT_CENTER) (height/2) - (fbackHeight/2) else if(text.verticalTextAlign == AlignTextVertical.VERTICAL_ALIGN_TEXT_BOTTOM) height - fbackHeight else 0

        //line background bounds, kept from the previous line when not recomputed
        var top = 0
        var bottom = 0

        for(i in 0 until lCount){
            val line = texto.getLine(i).getText()
            var w = texto.getLine(i).getWidth()
            // Width of the glyphs alone, used as the width of the text gradient for non-justified
            // lines.
            val wi = texto.getLine(i).getWidth() - (px * 2)
            val firstLine = i == 0
            val lastLine = i == lCount - 1
            var x = 0
            //baseline of the line
            val y0: Int
            when(text.backgroundStyle) {
                TextBackgroundStyle.TEXT_LINE -> {
                    val base = ((i + 1) * lHeight) + y1 - descent + ls * i + px * i + px
                    top = base - lHeight + descent - px
                    bottom = top + lHeight + px
                    y0 = base - (px / 2)
                }
                TextBackgroundStyle.NONE -> {
                    // With no background, the block starts with one padding and lines are
                    // separated only by the line spacing.
                    y0 = ((i + 1) * lHeight) + y1 - descent + ls * i + px
                }
                else -> {
                    val base = ((i + 1) * lHeight) + y1 - descent + ls * i + px
                    top = base - lHeight + descent - (if(firstLine) px else 0)
                    bottom = (if(lastLine) ls + px else ls) + (base + descent)
                    y0 = base + (ls / 2)
                }
            }

            if(text.textAlign == AlignText.ALIGN_TEXT_JUSTIFY){
                // full justify
                val words = Regex(" ").split(line)
                val sumWidth = textPaint.measureText(" ")
                // Full-justified lines use the inner box width for the text gradient; the last
                // line, a one-word line, or a line wider than the box uses its own width less the
                // padding.
                val nw = if(width >= w && lastLine == false && words.size - 1 != 0) width - (2 * px) else w - (2 * px)
                // Justified lines other than the last get a background as wide as the box.
                if(text.backgroundStyle == TextBackgroundStyle.ONLY_TEXT || text.backgroundStyle == TextBackgroundStyle.TEXT_LINE){ if(lastLine == false) w = width }
                val clean = Regex(" ").replace(line, "")
                val p = words.size - 1
                // Gap between words: the inner width left after the words' widths, divided by the
                // number of gaps. With width 300, px 10, 200 px of words and 3 words: (280 - 200)
                // / 2 = 40.
                val n = (width - (2 * px) - textPaint.measureText(clean)) / p
                x = px
                for(wo in words){
                    val tmpW = textPaint.measureText(wo)
                    // Each word gets its border, then its glyphs, then its shadow. The gradient
                    // origin stays at px for every word, so the gradient runs on unbroken across
                    // the words of a line.
                    drawBorder(borderCanvas!!, textPaint, wo, x, y0, text)

                    when(text.textColorStyle){
                        ColorStyle.GRADIENT_LINEAR -> applyLinearGradient(textPaint, px, y0 + descent - lHeight, nw, lHeight, 0, text)
                        ColorStyle.GRADIENT_RADIAL -> applyRadialGradient(textPaint, px.toFloat(), (y0 + descent - lHeight).toFloat(), nw.toFloat(), lHeight.toFloat(), 0, text)
                        else -> {}
                    }
                    textCanvas?.drawText(wo, x.toFloat(), y0.toFloat(), textPaint)
                    // Cleared before the shadow, which copies the paint, so the shadow is drawn in
                    // flat color.
                    textPaint.shader = null

                    drawShadow(shadowCanvas!!, textPaint, wo, x, y0, text)
                    // The last justified line uses ordinary space widths. x is truncated to an int
                    // after each word.
                    x += (if(!(lastLine)) tmpW + n else tmpW + sumWidth).toInt()
                }
            }else{
                if(text.textAlign == AlignText.ALIGN_TEXT_LEFT){
                    x = px
                }else if(text.textAlign == AlignText.ALIGN_TEXT_CENTER){
                    // w includes both paddings, so px is added back to start the glyphs inside the
                    // left padding. With width 300, w 120 and px 10, x is 100 and the background
                    // covers 90..210.
                    x = (width/2) - (w/2) + px
                }else if(text.textAlign == AlignText.ALIGN_TEXT_RIGHT){
                    x = width - w + px
                }

                drawBorder(borderCanvas!!, textPaint, line, x, y0, text)
                when(text.textColorStyle){
                    ColorStyle.GRADIENT_LINEAR -> applyLinearGradient(textPaint, x, y0 + descent - lHeight, wi, lHeight, 0, text)
                    ColorStyle.GRADIENT_RADIAL -> applyRadialGradient(textPaint, x.toFloat(), (y0 + descent - lHeight).toFloat(), wi.toFloat(), lHeight.toFloat(), 0, text)
                    else -> {}
                }
                textCanvas?.drawText(line, x.toFloat(), y0.toFloat(), textPaint)
                textPaint.shader = null

                drawShadow(shadowCanvas!!, textPaint, line, x, y0, text)
            }

            //background
            w = if(text.backgroundStyle == TextBackgroundStyle.FULL_TEXT) fWidth else w
            var x1 = 0
            var x2 = 0
            // x1 is this line's background left edge and x2 is the left edge of the widest line,
            // used as the block gradient origin. Left alignment leaves both at 0.
            if(text.textAlign == AlignText.ALIGN_TEXT_CENTER){
                x1 = (width/2) - (w/2)
                x2 = (width/2) - (fWidth/2)
            }else if(text.textAlign == AlignText.ALIGN_TEXT_RIGHT){
                x2 = width - fWidth
                x1 = width - w
            }

            if(text.backgroundStyle == TextBackgroundStyle.ONLY_TEXT || text.backgroundStyle == TextBackgroundStyle.FULL_TEXT){
                when(text.backgroundColorStyle){
                    // These styles draw one rectangle per line, but the gradient spans the whole
                    // padded block, so the shading continues from line to line.
                    ColorStyle.GRADIENT_LINEAR -> applyLinearGradient(backgroundPaint, x2, y, fWidth, fbackHeight, 3, text)
                    ColorStyle.GRADIENT_RADIAL -> applyRadialGradient(backgroundPaint, x2.toFloat(), y.toFloat(), fWidth.toFloat(), fbackHeight.toFloat(), 3, text)
                    else -> {}
                }
                backgroundCanvas?.drawRect(x1.toFloat(), top.toFloat(), (x1 + w).toFloat(), bottom.toFloat(), backgroundPaint)
            }else if(text.backgroundStyle == TextBackgroundStyle.TEXT_LINE){
                when(text.backgroundColorStyle){
                    // Each TEXT_LINE box gets its own gradient, fitted to that box.
                    ColorStyle.GRADIENT_LINEAR -> applyLinearGradient(backgroundPaint, x1, top, w, (bottom - top), 3, text)
                    ColorStyle.GRADIENT_RADIAL -> applyRadialGradient(backgroundPaint, x1.toFloat(), top.toFloat(), w.toFloat(), (bottom - top).toFloat(), 3, text)
                    else -> {}
                }
                backgroundCanvas?.drawRect(x1.toFloat(), top.toFloat(), (x1 + w).toFloat(), bottom.toFloat(), backgroundPaint)
            }
            // Cleared so the next line's rectangle starts from a plain color unless a gradient is
            // applied again.
            backgroundPaint.shader = null
        }

        // The recordings must be closed before the pictures can be replayed.
        shadowPicture.endRecording()
        borderPicture.endRecording()
        textPicture.endRecording()
        backgroundPicture.endRecording()

        // Replayed back to front: background, shadow, border, then glyphs.
        canvas.drawPicture(backgroundPicture)
        canvas.drawPicture(shadowPicture)
        canvas.drawPicture(borderPicture)
        canvas.drawPicture(textPicture)
        canvas.restore()
    }

    /**
     * Lays the text out in width x height as drawTextAt does, which sets text.textHeight; the
     * canvas may have no bitmap.
     */
    fun measureText(canvas: Canvas, text: Text, width: Int, height: Int) = drawTextAt(canvas, text, 0f, 0f, width, height, false)

    /**
     * Like measureText, but the whole canvas is cleared first.
     */
    fun drawText(canvas: Canvas, text: Text, width: Int, height: Int){
        drawTextAt(canvas, text, 0f, 0f, width, height, true)
    }

    //print text border
    fun drawBorder(canvas: Canvas, paint: Paint, texto: String, x: Int, y: Int, text: Text) {
        // borderSize is in thousandths of the text size, so 50 at a 40 px text size gives a 2 px
        // stroke. The size used is the current paint size, which may be shrunk.
        if(text.borderSize > 0){
            paint.style = Paint.Style.STROKE
            paint.strokeWidth = Math.round(text.borderSize * (paint.textSize / 1000.0F)).toFloat()
            paint.color = text.borderColor
            paint.strokeJoin = Paint.Join.MITER
            canvas.drawText(texto, x.toFloat(), y.toFloat(), paint)
            // Restores fill style, zero stroke width and the text color, so the glyph draw that
            // follows is unaffected.
            paint.style = Paint.Style.FILL
            paint.strokeWidth = 0f
            paint.color = text.textColor
        }
    }

    //print text shadow
    fun drawShadow(canvas: Canvas, paint: Paint, texto: String, x: Int, y: Int, text: Text) {
        // shadowRadius is in thousandths of the font size and the offsets are in hundredths:
        // shadowPosX 10 at fontSize 40 gives a 4 px offset. Both use text.fontSize, not the shrunk
        // paint size.
        if(text.shadowRadius > 0){
            // The shadow is drawn with a copy, so the shadow layer and color never reach the
            // shared textPaint.
            val paintTmp = Paint()
            paintTmp.set(paint)
            val posX = Math.round(text.shadowPosX * (text.fontSize / 100f))
            val posY = Math.round(text.shadowPosY * (text.fontSize / 100f))
            val sa = Color.alpha(text.shadowColor).toFloat()
            // Gradient text counts as fully opaque when the shadow alpha is scaled.
            val ta = if(text.textColorStyle == ColorStyle.SOLID) Color.alpha(text.textColor).toFloat() else 255f
            val ba = Color.alpha(text.borderColor).toFloat()

            paintTmp.setShadowLayer(text.shadowRadius * (text.fontSize / 1000f), posX.toFloat(), posY.toFloat(), text.shadowColor)
            // Shadow alpha is text alpha times shadow alpha / 255, so text alpha 128 with an
            // opaque shadow color gives 128.
            paintTmp.color = Color.argb(Math.round(ta * (sa / 255f)), Color.red(text.shadowColor), Color.green(text.shadowColor), Color.blue(text.shadowColor))
            paintTmp.style = Paint.Style.FILL
            paintTmp.strokeWidth = 0f
            canvas.drawText(texto, x.toFloat(), y.toFloat(), paintTmp)
            paintTmp.clearShadowLayer()
        }
    }

    /**
     * Creates new paints and empty pictures, discarding earlier paint settings. It runs at
     * construction and again from drawTextAt before the first font is loaded.
     */
    fun initialize(){
        //Initialize paints
        textPaint = TextPaint(TextPaint.ANTI_ALIAS_FLAG or TextPaint.DITHER_FLAG or TextPaint.LINEAR_TEXT_FLAG or TextPaint.SUBPIXEL_TEXT_FLAG)
        backgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        backgroundPicture = Picture()
        shadowPicture = Picture()
        borderPicture = Picture()
        textPicture = Picture()
    }

    //apply linear gradient to paint for text or background
    fun applyLinearGradient(paint: Paint?, offsetX: Int, offsetY: Int, width: Int, height: Int, target: Int, text: Text){
        var colors: MutableList<Int> = mutableListOf()
        var ori = GradientOrientation.ORIENTATION_VERTICAL_LINEAR_GRADIENT

        // Target 0 picks the text gradient settings and 3 picks the background ones.
        when(target){
            0 -> {
                colors = text.textColorsLinearGradient
                ori = text.textColorOrientationLinearGradient
            }
            3 -> {
                colors = text.backgroundColorsLinearGradient
                ori = text.backgroundColorOrientationLinearGradient
            }
        }

        // The gradient runs from 0,0 to (width,0) when horizontal or to (0,height) when vertical.
        // With null positions the colors are evenly spaced, and past the end the pattern repeats.
        val lg = LinearGradient(0f, 0f, if(ori == GradientOrientation.ORIENTATION_HORIZONTAL_LINEAR_GRADIENT) width.toFloat() else 0f, if(ori == GradientOrientation.ORIENTATION_VERTICAL_LINEAR_GRADIENT) height.toFloat() else 0f, colors.toIntArray(),null, Shader.TileMode.REPEAT)
        val matrix = Matrix()
        // Moves the gradient from the origin to the top-left of the area being painted.
        matrix.postTranslate(offsetX.toFloat(), (offsetY).toFloat())//move gradient
        lg.setLocalMatrix(matrix)

        paint?.shader = lg
    }

    //apply radial gradient to paint for text or background
    fun applyRadialGradient(paint: Paint?, x: Float, y: Float, width: Float, height: Float, target: Int, text: Text){
        var colors: MutableList<Int> = mutableListOf()
        var radius = 0.0f

        when(target){
            0 -> {
                colors = text.textColorsRadialGradient
                radius = text.textColorRadialGradientSize
            }
            3 -> {
                colors = text.backgroundColorsRadialGradient
                radius = text.backgroundColorRadialGradientSize
            }
        }

        // Centered in the box, with a radius that is a percentage of half the larger side. A
        // 200x100 box with size 50 gives 100 * 0.5 = 50 px.
        val r = if(width < height) height / 2.0f else width / 2.0f
        val rd = RadialGradient((x + (width / 2.0f)), (y + (height / 2.0f)), (r * (radius / 100.0f)), colors.toIntArray(), null, Shader.TileMode.CLAMP)
        paint?.shader = rd
    }

    //height of the laid out lines with padding and line spacing, as placed by drawTextAt
    private fun blockHeight(texto: InfsTexto, style: TextBackgroundStyle, px: Int, ls: Int): Int{
        // Must match the padded block height drawTextAt uses for placement, or resizeToFit would
        // accept sizes that overflow when drawn, or reject sizes that fit.
        val n = texto.getLineCount()
        val pads = if(style == TextBackgroundStyle.TEXT_LINE) n else 2
        val gaps = if(style == TextBackgroundStyle.TEXT_LINE) n - 1 else n
        return texto.getLineHeight() * n + gaps * ls + pads * px
    }

    //validate if text lines exceeds bounds
    fun exceedsBounds(heightText: Int, heightRect: Int, widthText: Int, widthRect: Int, lines: Int, maxLines: Int): Boolean{
        // A maxLines of zero or less sets no line limit.
        return heightText > heightRect || widthText > widthRect || (maxLines > 0 && lines > maxLines)
    }
}
