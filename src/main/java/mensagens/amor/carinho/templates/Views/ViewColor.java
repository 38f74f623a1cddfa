/*
 * Draws a circular swatch filled with a solid color, linear gradient or radial gradient taken from
 * a PaintFill. setColor stores the fill and requests a redraw, and onDraw turns it into a Paint.
 */
package mensagens.amor.carinho.templates.Views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import fill.PaintFill;

public class ViewColor extends View {
    /**
     * Stays null until setColor is called; the circle is then drawn with a fresh Paint's default
     * color.
     */
    private PaintFill fill;

    public ViewColor(Context context, AttributeSet set) {
        super(context, set);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // Half the width serves as both the center and the radius, which relies on the square size
        // from onMeasure; a 100-pixel view gives a circle of radius 50 at (50, 50).
        float width = ((float) getWidth()) / 2.0f;
        if (this.fill != null) {
            if (this.fill.getType() == PaintFill.FillType.Solid) {
                paint.setColor(this.fill.getColor());
                paint.setStyle(Paint.Style.FILL);
            } else if (this.fill.getType() == PaintFill.FillType.Linear) {
                PaintFill.applyLinearGradient(this.fill, paint, getWidth(), getHeight());
            } else if (this.fill.getType() == PaintFill.FillType.Radial) {
                PaintFill.applyRadialGradient(this.fill, paint, getWidth(), getHeight());
            }
        }
        canvas.drawCircle(width, width, width, paint);
    }

    // Uses the width spec for both dimensions so the view stays square.
    @Override
    protected void onMeasure(int i, int i2) {
        super.onMeasure(i, i);
    }

    public void setColor(PaintFill paintFill) {
        this.fill = paintFill;
        // Without invalidate, the new fill would not appear until something else redraws the view.
        invalidate();
    }
}
