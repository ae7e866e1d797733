/*
 * An image view whose height is a fixed multiple of its width. The ratio comes from an XML
 * attribute or from setLengthWidthRatio, and onMeasure derives the height from it.
 */
package com.n.newssdk.widget.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.n.newssdk.R;

public class YdRatioImageView extends ImageView {

    /**
     * This is height divided by width. The default 0.5 gives a view half as tall as it is wide.
     */
    private float lengthWidthRatio = 1 / 2f;

    public YdRatioImageView(Context context) {
        super(context);
    }

    public YdRatioImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public YdRatioImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.YdRatioImageView, defStyle, 0);

        lengthWidthRatio = typedArray.getFloat(R.styleable.YdRatioImageView_length_width_ratio, 1 / 2f);
        typedArray.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Only the size part of the width spec is used, whatever its mode, so wrap_content also
        // takes the full width on offer.
        int width = View.MeasureSpec.getSize(widthMeasureSpec);

        // For example, a width of 1080 with ratio 0.5 gives 540; the cast below truncates any
        // fraction.
        float height = lengthWidthRatio * width;

        setMeasuredDimension(width, (int)height);
    }

    public void setLengthWidthRatio(float lengthWidthRatio) {

        // A ratio of 0 is ignored. Any other value, including a negative one, is accepted.
        if (lengthWidthRatio == 0) {
            return;
        }

        // A relayout and redraw are requested only when the ratio actually changes.
        if (lengthWidthRatio != this.lengthWidthRatio) {
            this.lengthWidthRatio = lengthWidthRatio;
            requestLayout();
            invalidate();
        }
    }
}
