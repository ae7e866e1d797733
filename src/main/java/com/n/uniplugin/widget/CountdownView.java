/*
 * Styles itself from the static fields when constructed, so changing them affects only views made
 * afterwards. A non-empty image URL is loaded asynchronously and set as the left drawable once it
 * arrives; otherwise the view shows text only.
 */
package com.n.uniplugin.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * The reading reward's countdown view that NewsModule configures: its colours and an optional
 * icon come from the JS options, kept in the static fields.
 */
public class CountdownView extends TextView {

    public static int sColor = Color.WHITE;
    /**
     * Black at 0xCC alpha, i.e. about 80 % opaque.
     */
    public static int sBackgroundColor = 0xCC000000;
    public static String sImageUrl;

    public CountdownView(Context context) {
        super(context);
        setTextColor(sColor);
        setBackgroundColor(sBackgroundColor);
        setGravity(Gravity.CENTER_VERTICAL);
        // 8 dp in pixels, truncated: density 2.0 gives 16 px, used for both padding and icon
        // spacing.
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        setCompoundDrawablePadding(padding);
        if (!TextUtils.isEmpty(sImageUrl)) {
            ImageLoader.getInstance().loadImage(sImageUrl, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap image) {
                    setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(getResources(), image), null, null, null);
                }
            });
        }
    }
}
