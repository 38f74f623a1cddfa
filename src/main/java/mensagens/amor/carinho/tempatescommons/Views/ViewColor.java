/*
 * Draws a circle filling a square view, painted from a BackgroundColor as a solid fill or as a
 * linear or radial gradient set up by BackgroundColor's helpers from the view size. setColor
 * stores the color and requests a redraw, and onDraw builds a fresh Paint on each pass.
 */
package mensagens.amor.carinho.tempatescommons.Views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import mensagens.amor.carinho.tempatescommons.Objects.BackgroundColor;

public class ViewColor extends View {

    public ViewColor(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    private BackgroundColor color;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // keeps the view square, using the width spec for both dimensions
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Paint p = new Paint();
        p.setAntiAlias(true);

        // With the center at (radius, radius) and the radius half the width, the circle touches
        // all four edges of the square view.
        float radius = getWidth() / 2.0F;
        // With no color set, or a type none of the branches match, the default Paint is used,
        // which draws in black.
        if (color != null) {
            if (color.getType() == BackgroundColor.BackgroundColorType.Solid) {
                p.setColor(color.getColor());
                p.setStyle(Paint.Style.FILL);
            } else if (color.getType() == BackgroundColor.BackgroundColorType.Linear) {
                BackgroundColor.applyLinearGradient(color, p, getWidth(), getHeight());
            } else if (color.getType() == BackgroundColor.BackgroundColorType.Radial) {
                BackgroundColor.applyRadialGradient(color, p, getWidth(), getHeight());
            }
        }
        canvas.drawCircle(radius, radius,radius, p);
    }
    public void setColor(BackgroundColor color) {
        this.color = color;
        invalidate();
    }
}
