/*
 * An ImageView that strokes a rectangle over its image after drawing it. The thickness and colour
 * setters store the value on the paint and redraw.
 */
package ad.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.ImageView;

/** An image with a border of the given thickness and colour drawn along its outside edge. */
public class BorderImageView extends ImageView {

    private final Paint borderPaint = new Paint();
    private int borderThickness;

    public BorderImageView(Context context) {
        super(context);
        borderPaint.setStyle(Paint.Style.STROKE);
    }

    public void setBorderThickness(int thickness) {
        borderThickness = thickness;
        borderPaint.setStrokeWidth(thickness);
        invalidate();
    }

    public void setBorderOutsideColor(int color) {
        borderPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (borderThickness > 0) {
            // A stroke is centred on its path, so insetting by half the thickness keeps it inside
            // the view. For example, thickness 4 on a 100 px wide view strokes from x = 2 to 98. A
            // thickness of 0 or less draws no border.
            float inset = borderThickness / 2F;
            canvas.drawRect(inset, inset, getWidth() - inset, getHeight() - inset, borderPaint);
        }
    }
}
