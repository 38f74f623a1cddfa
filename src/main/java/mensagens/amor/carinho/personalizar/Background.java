/*
 * Renders a background image with a formatted phrase drawn inside a text block, both on screen and
 * when exporting a PNG. setBitmapBackground decodes the image and registers a one-shot layout
 * listener. That listener fits the image to the parent and derives the scale factors, which
 * onMeasure and onDraw then use. drawText works in bitmap pixels: layoutText splits the phrase
 * into words and lines, and each word is placed by the block's alignment codes. setFrase and
 * setNome only store text and request a redraw, so the layout is redone on every draw.
 */
package mensagens.amor.carinho.personalizar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.annotation.Nullable;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mensagens.amor.carinho.Confs;
import mensagens.amor.carinho.Utilidades;

public class Background extends View {
    /**
     * Shared paint for all text; drawText changes its size, typeface and colour per word.
     */
    TextPaint textPaint;
    private ImagemBackground backgroundImage;
    private int idFraseSel;
    private Bitmap bitmap = null;
    /**
     * Bitmap-to-view factor set by getScale; it stays zero until the first layout pass after a
     * background is set.
     */
    private float scale = 0.0f;
    private float bitmapWidth = 0.0f;
    private float bitmapHeight = 0.0f;
    private float viewWidth = 0.0f;
    private float viewHeight = 0.0f;
    /**
     * Bitmap pixels per percent of width and height, used to turn text-block percentages into
     * bitmap coordinates.
     */
    private float textScaleX = 0.0f;
    private float textScaleY = 0.0f;
    Typeface boldFont;
    /**
     * Raw phrase as chosen, with tags and placeholder untouched until drawText.
     */
    String frase = "";
    /**
     * Package-private because AdapterFrases reads it directly for its row previews.
     */
    String nome = "";
    Typeface regularFont;

    /**
     * Result of layoutText: the words in order with their line numbers, one Linha per line with
     * its pixel width and count of space words, and the font's line height and descent.
     */
    public static class InfsTexto {
        private int height = 0;
        ArrayList lines = new ArrayList();
        ArrayList words = new ArrayList();
        private int descent = 0;
        private int maxWidth = 0;

        /**
         * Per-line totals that drawText uses for centring, right alignment and justification.
         */
        public class Linha {
            protected float width;
            protected int gaps;

            public Linha(float width, int gaps) {
                this.width = width;
                this.gaps = gaps;
            }
        }

        public void addLine(float width, int gaps) {
            this.lines.add(new Linha(width, gaps));
        }

        public int getDescent() {
            return this.descent;
        }

        /**
         * Returns the line height, the font metrics' bottom minus top.
         */
        public int getHeight2() {
            return this.height;
        }

        public ArrayList getLines() {
            return this.lines;
        }

        public int getMaxWidth() {
            return this.maxWidth;
        }

        public ArrayList getWords() {
            return this.words;
        }

        public void setDescent(int descent) {
            this.descent = descent;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public void setMaxWidth(int maxWidth) {
            this.maxWidth = maxWidth;
        }
    }

    public Background(Context context, @Nullable AttributeSet attributeSet) {
        super(context, attributeSet);
        init();
    }

    // Splits the text into words and <b>, <r>, <bl/> tags, wrapping lines at maxWidth
    private InfsTexto layoutText(String text, float maxWidth, Paint paint, Typeface regular, Typeface bold) {
        InfsTexto infsTexto = new InfsTexto();
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        int descent = Math.round(fontMetrics.descent);
        int lineHeight = Math.round(fontMetrics.bottom - fontMetrics.top);
        Rect rect = new Rect();
        infsTexto.setHeight(lineHeight);
        infsTexto.setDescent(descent);
        Rect spaceRect = new Rect();
        // A space is measured as half the bounds of two spaces; the sum is integer-divided before
        // it becomes a float, so left 2 and right 17 give 9.
        paint.getTextBounds("  ", 0, 2, spaceRect);
        float spaceWidth = (spaceRect.left + spaceRect.right) / 2;
        // Each token is a tag, a single space or period, or a run of characters up to the next
        // space or '<'. A period is split off only when a token starts with it, so "dia." stays
        // one word.
        Matcher matcher = Pattern.compile("(</?\\w+/?>|[ .]|[^ <]+)", 10).matcher(text);
        paint.setTypeface(regular);
        boolean isBold = false;
        boolean isRed = false;
        float lineWidth = 0.0f;
        // line is the 1-based line given to each word; lineCount drives the line collection after
        // the loop.
        int lineCount = 1;
        int line = 1;
        while (matcher.find()) {
            String group = matcher.toMatchResult().group(1);
            // A forced break starts a new line and drops a trailing space word, but only when more
            // than one word exists.
            if (group.equals("<bl/>")) {
                line++;
                lineWidth = 0.0f;
                if ((infsTexto.getWords().size() > 1) && ((PalavraRich) infsTexto.getWords().get(infsTexto.getWords().size() - 1)).word.equals(" ")) {
                    infsTexto.getWords().remove(infsTexto.getWords().size() - 1);
                }
            } else if (group.equals("<b>")) {
                // The paint's typeface switches here so the words that follow are measured in the
                // font they will be drawn with.
                paint.setTypeface(bold);
                isBold = true;
            } else if (group.equals("</b>")) {
                paint.setTypeface(regular);
                isBold = false;
            } else if (group.equals("<r>")) {
                isRed = true;
            } else if (group.equals("</r>")) {
                isRed = false;
            } else {
                PalavraRich palavraRich = new PalavraRich(group);
                palavraRich.setBold(isBold);
                palavraRich.setRed(isRed);
                infsTexto.getWords().add(palavraRich);
                paint.getTextBounds(group, 0, group.length(), rect);
                // Width is taken as left plus right of the glyph bounds; spaces use the fixed
                // space width.
                float wordWidth = group.equals(" ") ? spaceWidth : rect.left + rect.right;
                float newWidth = lineWidth + wordWidth;
                palavraRich.setWidth(wordWidth);
                // A word that would reach or pass maxWidth moves to a new line. Example: maxWidth
                // 300, lineWidth 280 and a 40 px word give 320, so line goes up, 320 is kept if it
                // is the widest so far, and lineWidth restarts at 40.
                if (newWidth >= maxWidth) {
                    if (!group.equals("")) {
                        int rounded = Math.round(newWidth);
                        if (infsTexto.getMaxWidth() >= rounded) {
                            rounded = infsTexto.getMaxWidth();
                        }
                        infsTexto.setMaxWidth(rounded);
                    }
                    line++;
                    // Drops the space before the wrapped word, and the word itself if it is a
                    // space, so the break does not keep that gap.
                    if ((infsTexto.getWords().size() > 1) && ((PalavraRich) infsTexto.getWords().get(infsTexto.getWords().size() - 2)).word.equals(" ")) {
                        infsTexto.getWords().remove(infsTexto.getWords().size() - 2);
                    }
                    if ((infsTexto.getWords().size() > 0) & ((PalavraRich) infsTexto.getWords().get(infsTexto.getWords().size() - 1)).word.equals(" ")) {
                        infsTexto.getWords().remove(infsTexto.getWords().size() - 1);
                    }
                    // the word starts the new line
                    lineWidth = wordWidth;
                } else {
                    lineWidth = newWidth;
                }
                palavraRich.setLine(line);
            }
        }
        // collect width and number of spaces of each line
        int width = 0;
        int gaps = 0;
        // Words are walked in order. When a word's line is past lineCount, the running width and
        // gap count are pushed and reset once per line crossed, so consecutive breaks yield
        // zero-width lines.
        for (PalavraRich palavraRich : (ArrayList<PalavraRich>) infsTexto.getWords()) {
            if (palavraRich.word.equals(" ")) {
                gaps++;
            }
            while (palavraRich.line != lineCount) {
                infsTexto.addLine(width, gaps);
                lineCount++;
                width = 0;
                gaps = 0;
            }
            // The width is truncated to int on each addition.
            width = (int) (width + palavraRich.width);
        }
        // Pushes the last line. With no words the loop never runs, so lineCount 1 differs from the
        // empty list size 0 and a single zero-width line is added; the result therefore always has
        // at least one line.
        if (lineCount != infsTexto.getLines().size()) {
            infsTexto.addLine(width, gaps);
        }
        return infsTexto;
    }

    /**
     * Under the AT_MOST mode the desired size is capped by the spec size. Under EXACTLY the spec
     * size is used. Otherwise the desired size is used.
     */
    private int measureDimension(int measureSpec, int desired) {
        int mode = View.MeasureSpec.getMode(measureSpec);
        int size = View.MeasureSpec.getSize(measureSpec);
        return mode != View.MeasureSpec.AT_MOST ? mode != View.MeasureSpec.EXACTLY ? desired : size : Math.min(desired, size);
    }

    /**
     * Creates the paint and the regular and bold typefaces. getScale is registered here and again
     * by each setBitmapBackground call, and whichever listener runs reads the bitmap size current
     * at layout time.
     */
    private void init() {
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        getScale();
        TextPaint textPaint = new TextPaint();
        this.textPaint = textPaint;
        textPaint.setAntiAlias(true);
        Typeface createFromAsset = Typeface.createFromAsset(getContext().getAssets(), "fonts/ComicRelief.ttf");
        this.regularFont = createFromAsset;
        // Bold is derived from the same asset font, not loaded separately.
        this.boldFont = Typeface.create(createFromAsset, Typeface.BOLD);
        postInvalidate();
    }

    public int getIdFraseSel() {
        return this.idFraseSel;
    }

    public ImagemBackground getImagemBackgroundWork() {
        return this.backgroundImage;
    }

    public String getNome() {
        return this.nome;
    }

    /**
     * Registers a listener that runs once at the next global layout and then removes itself.
     */
    public void getScale() {
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override // android.view.ViewTreeObserver.OnGlobalLayoutListener
            public void onGlobalLayout() {
                Background.this.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // The sizes come from the parent, so the parent must already be laid out, and the
                // smaller ratio is chosen so the whole bitmap fits. Example: a 1080×1500 parent
                // and an 800×1000 bitmap give ratios 1.35 and 1.5, so scale is 1.35, the view
                // becomes 1080×1350, and textScale becomes 8 and 10.
                float width = ((View) Background.this.getParent()).getWidth();
                float height = ((View) Background.this.getParent()).getHeight();
                // fit the bitmap inside the parent
                Background.this.scale = width / Background.this.bitmapWidth > height / Background.this.bitmapHeight
                        ? height / Background.this.bitmapHeight : width / Background.this.bitmapWidth;
                Background.this.viewWidth = Background.this.bitmapWidth * Background.this.scale;
                Background.this.viewHeight = Background.this.bitmapHeight * Background.this.scale;
                // text block coordinates are percentages of the bitmap size
                Background.this.textScaleX = Background.this.bitmapWidth / 100.0f;
                Background.this.textScaleY = Background.this.bitmapHeight / 100.0f;
                // requestLayout makes onMeasure report the new scaled size, and postInvalidate
                // redraws at that scale.
                Background.this.requestLayout();
                Background.this.postInvalidate();
            }
        });
        requestLayout();
    }

    /**
     * Draws at the bitmap's own resolution with no scaling, so the file is full size whatever the
     * on-screen scale.
     */
    public File exportImage() {
        Bitmap image = Bitmap.createBitmap((int) this.bitmapWidth, (int) this.bitmapHeight, Bitmap.Config.ARGB_8888);
        drawText(new Canvas(image));
        File file = new File(Utilidades.getCachePath() + File.separator + Confs.getTempShareImageName());
        // Creates the share subfolder in the cache; if it already exists, mkdir returns false and
        // the temp file still goes there.
        file.mkdir();
        File tempFile = null;
        try {
            // createTempFile inserts a unique part between prefix and suffix, so repeated shares
            // do not overwrite each other.
            tempFile = File.createTempFile("temp", ".png", file);
            FileOutputStream fileOutputStream = new FileOutputStream(tempFile);
            // PNG is lossless, so the quality argument has no effect.
            image.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
        } catch (IOException e) {
            // On a write failure the partial file is deleted and null is returned, which the
            // activity turns into a toast.
            e.printStackTrace();
            if (tempFile != null) {
                tempFile.delete();
            }
            image.recycle();
            return null;
        }
        Log.i("FILE", tempFile.getAbsolutePath());
        // The export bitmap is recycled once written, since only the file is kept.
        image.recycle();
        return tempFile;
    }

    /**
     * Draws in bitmap pixel coordinates: onDraw scales the canvas for the screen, while
     * exportImage draws unscaled. The bitmap and backgroundImage must already be set. Example: a
     * text size of 4.5 on a 1000-pixel-high bitmap gives 45 px text.
     */
    public void drawText(Canvas canvas) {
        canvas.drawBitmap(this.bitmap, 0.0f, 0.0f, (Paint) null);
        float left = this.backgroundImage.getTextBlock().getRect().x * this.textScaleX;
        float top = this.backgroundImage.getTextBlock().getRect().y * this.textScaleY;
        float blockWidth = this.backgroundImage.getTextBlock().getRect().width * this.textScaleX;
        float blockHeight = this.backgroundImage.getTextBlock().getRect().height * this.textScaleY;
        float textSize = this.backgroundImage.getTextBlock().getTextSize() * this.textScaleY;
        this.textPaint.setTextSize(textSize);
        this.textPaint.setTypeface(this.regularFont);
        // The name is substituted before layout, so its width counts toward wrapping. layoutText
        // runs again on every draw, which also discards any widths that the justification below
        // changed.
        InfsTexto infsTexto = layoutText(this.frase.replace("%nome%", this.nome), blockWidth, this.textPaint, this.regularFont, this.boldFont);
        // Total block height, where each line takes the text size plus the descent.
        float textHeight = (textSize + infsTexto.getDescent()) * infsTexto.getLines().size();
        float descent = infsTexto.getDescent();
        int lastLine = 0;
        float offsetX = 0.0f;
        boolean isBold = false;
        for (PalavraRich palavraRich : (ArrayList<PalavraRich>) infsTexto.getWords()) {
            int line = palavraRich.line;
            // offsetX restarts at each new line, and each word then advances it by its width.
            if (lastLine != line) {
                offsetX = 0.0f;
            }
            // horizontal alignment: 2 centre, 3 right, 4 justified
            float alignX;
            if (this.backgroundImage.getTextBlock().getAlignHorizontal() == 2) {
                alignX = blockWidth / 2.0f - ((InfsTexto.Linha) infsTexto.getLines().get(line - 1)).width / 2.0f;
            } else if (this.backgroundImage.getTextBlock().getAlignHorizontal() == 3) {
                alignX = blockWidth - ((InfsTexto.Linha) infsTexto.getLines().get(line - 1)).width;
            } else {
                if (this.backgroundImage.getTextBlock().getAlignHorizontal() == 4 && palavraRich.word.equals(" ")) {
                    Rect rect = new Rect();
                    this.textPaint.getTextBounds("  ", 0, 2, rect);
                    float spaceWidth = (rect.left + rect.right) / 2;
                    ArrayList lines = infsTexto.getLines();
                    int index = line - 1;
                    // Justification spreads the block's free width plus the line's original spaces
                    // evenly across its gaps. Example: a 500 px block and a 440 px line with 4
                    // gaps of 10 give (500 − 400) / 4 = 25 px per gap. The last line keeps normal
                    // spaces.
                    float gapWidth = (blockWidth - (((InfsTexto.Linha) lines.get(index)).width - ((InfsTexto.Linha) infsTexto.getLines().get(index)).gaps * spaceWidth))
                            / ((InfsTexto.Linha) infsTexto.getLines().get(index)).gaps;
                    if (palavraRich.line != infsTexto.getLines().size()) {
                        palavraRich.setWidth(gapWidth);
                    }
                }
                // Left-aligned and justified lines start at the block's left edge, and unlisted
                // codes fall through to this case too.
                alignX = 0.0f;
            }
            // vertical alignment: 2 centre, 3 bottom
            float alignY;
            if (this.backgroundImage.getTextBlock().getAlignVertical() == 2) {
                float startY = blockHeight / 2.0f - textHeight / 2.0f;
                alignY = startY + descent;
            } else if (this.backgroundImage.getTextBlock().getAlignVertical() != 3) {
                alignY = 0.0f;
            } else {
                float startY = blockHeight - textHeight;
                alignY = startY + descent;
            }
            boolean wordBold = palavraRich.bold;
            // The typeface changes only when boldness differs from the previous word.
            if (wordBold != isBold) {
                this.textPaint.setTypeface(wordBold ? this.boldFont : this.regularFont);
                isBold = wordBold;
            }
            // Words inside <r> tags use a fixed colour; all others use the image's colour.
            this.textPaint.setColor(palavraRich.red ? -16711681 : this.backgroundImage.getColor());
            String word = palavraRich.word;
            float wordWidth = palavraRich.width;
            // line is 1-based, so the first baseline sits one line step (text size plus descent)
            // below the block top plus the vertical offset.
            canvas.drawText(word, alignX + left + offsetX, top + alignY + palavraRich.line * (textSize + descent), this.textPaint);
            offsetX += wordWidth;
            lastLine = line;
        }
    }

    @Override // android.view.View
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until a background bitmap has been set.
        if (this.bitmap == null) {
            return;
        }
        canvas.save();
        // The canvas is clipped to the scaled size and then scaled, so drawText's bitmap
        // coordinates map onto the view.
        canvas.clipRect(0.0f, 0.0f, this.viewWidth, this.viewHeight);
        float f = this.scale;
        canvas.scale(f, f);
        drawText(canvas);
        canvas.restore();
    }

    @Override // android.view.View
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The desired size is the fitted bitmap size from getScale, which is zero before the first
        // layout pass.
        setMeasuredDimension(measureDimension(widthMeasureSpec, Math.round(this.viewWidth)), measureDimension(heightMeasureSpec, Math.round(this.viewHeight)));
    }

    /**
     * Decodes the resource and has the scale recalculated after the next layout. Any exception,
     * such as a failed decode, is reported to Crashlytics instead of being thrown.
     */
    public void setBitmapBackground(ImagemBackground imagemBackground) {
        try {
            this.backgroundImage = imagemBackground;
            Bitmap decodeResource = BitmapFactory.decodeResource(getResources(), this.backgroundImage.getResId());
            this.bitmap = decodeResource;
            this.bitmapWidth = decodeResource.getWidth();
            this.bitmapHeight = this.bitmap.getHeight();
            getScale();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    public void setFrase(String frase) {
        this.frase = frase;
        // postInvalidate can be called from any thread; it schedules onDraw, which lays out the
        // new phrase.
        postInvalidate();
    }

    public void setIdFraseSel(int idFraseSel) {
        // Only stored; the index has no effect on drawing.
        this.idFraseSel = idFraseSel;
    }

    public void setNome(String nome) {
        this.nome = nome;
        postInvalidate();
    }
}
