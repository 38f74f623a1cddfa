/*
 * Value object describing a background fill as one of three kinds: a solid color, a linear
 * gradient with an orientation, or a radial gradient with a radius factor. Each constructor fixes
 * the kind and the gradient flag. The two static helpers turn a gradient description into an
 * Android shader set on a Paint, sized to a given width and height.
 */
package mensagens.amor.carinho.tempatescommons.Objects;

import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;

import java.util.ArrayList;

import mensagens.amor.carinho.Utilidades;

public class BackgroundColor {

    public enum BackgroundColorType {
        Solid,
        Linear,
        Radial;
    }

    public enum LinearGradientOrientation {
        Vertical,
        Horizontal;
    }


    private BackgroundColorType type = BackgroundColorType.Solid;
    private int color = 0;
    /**
     * Gradient colors; for a solid fill it stays empty and color holds the value instead.
     */
    private ArrayList colors = new ArrayList();
    private LinearGradientOrientation orientation = LinearGradientOrientation.Horizontal;
    /**
     * Radial only: a factor applied to half the larger side, not a pixel size.
     */
    private float radius = 0.0f;
    private boolean isGradient = false;

    public BackgroundColorType getType() {
        return this.type;
    }

    public ArrayList getColors() {
        return this.colors;
    }

    public LinearGradientOrientation getOrientation() {
        return this.orientation;
    }

    public float getRadius() {
        return this.radius;
    }

    public int getColor() {
        return this.color;
    }

    public boolean isGradient() {
        return this.isGradient;
    }

    /**
     * Keeps the caller's list itself rather than a copy.
     */
    public BackgroundColor(ArrayList colors, LinearGradientOrientation orientation) {
        this.colors = colors;
        this.type = BackgroundColorType.Linear;
        this.orientation = orientation;
        this.isGradient = true;
    }

    public BackgroundColor(ArrayList colors, float radius) {
        this.colors = colors;
        this.type = BackgroundColorType.Radial;
        this.radius = radius;
        this.isGradient = true;
    }

    public BackgroundColor(int color) {
        this.color = color;
        this.type = BackgroundColorType.Solid;
        this.isGradient = false;
    }

    /**
     * The gradient runs from the top-left corner to the right edge for Horizontal or to the bottom
     * edge for Vertical, so Vertical on 200x400 gives (0,0) to (0,400). Null positions spread the
     * colors evenly, and REPEAT tiles the gradient beyond that span.
     */
    public static void applyLinearGradient(BackgroundColor backgroundColor, Paint paint, float width, float height) {
        float horizontalPixel = 0.0f;
        if (backgroundColor.getOrientation() == LinearGradientOrientation.Horizontal) {
            horizontalPixel = width;
        }
        float verticalPixel = 0.0f;
        if (backgroundColor.getOrientation() == LinearGradientOrientation.Vertical) {
            verticalPixel = height;
        }
        LinearGradient gradient = new LinearGradient(0.0f, 0.0f, horizontalPixel, verticalPixel, Utilidades.toIntArray(backgroundColor.getColors()), null, Shader.TileMode.REPEAT);
        paint.setShader(gradient);
    }

    /**
     * Centered gradient whose base radius is half the larger side, scaled by the stored factor:
     * for 300x500 and factor 0.8, radius is 250 * 0.8 = 200. CLAMP extends the edge colors
     * outward.
     */
    public static void applyRadialGradient(BackgroundColor backgroundColor, Paint paint, float width, float height) {
        float radius;
        if (width < height) {
            radius = (height / 2);
        } else {
            radius = (width / 2);
        }
        RadialGradient gradient = new RadialGradient(width / 2, height / 2, radius * backgroundColor.getRadius(), Utilidades.toIntArray(backgroundColor.getColors()), null, Shader.TileMode.CLAMP);
        paint.setShader(gradient);
    }
}
