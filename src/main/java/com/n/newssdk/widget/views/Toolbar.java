/*
 * A title bar made of an inflated back button and a title text. The constructors that take
 * attributes inflate the layout and apply an optional navigationIcon2 drawable from XML. The
 * setters that follow only change the inflated children.
 */
package com.n.newssdk.widget.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.n.newssdk.R;

public class Toolbar extends RelativeLayout {

    private ImageButton backButton;
    private TextView titleText;

    /**
     * This constructor skips init. A toolbar built this way has no inflated children, so every
     * setter does nothing and getToolTextView returns null.
     */
    public Toolbar(Context context) {
        super(context);
    }

    public Toolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public Toolbar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        LayoutInflater inflater = LayoutInflater.from(this.getContext());
        inflater.inflate(R.layout.news_custom_v7_toolbar, this, true);
        backButton = this.findViewById(R.id.backBtn);
        titleText = this.findViewById(R.id.toolbar_text);
        // The attributes are read only after inflation, because applying the icon needs backButton
        // to exist already.
        TypedArray typedArray = this.getContext().obtainStyledAttributes(attrs, R.styleable.CustomToolBar);
        Drawable navigationIcon = typedArray.getDrawable(R.styleable.CustomToolBar_navigationIcon2);
        // When the attribute is absent, the button keeps whatever image the layout gives it.
        if (navigationIcon != null) {
            this.setNavigationIcon(navigationIcon);
        }

        typedArray.recycle();
    }

    public TextView getToolTextView(){
        return titleText;
    }

    public void setNavigationIcon(@Nullable Drawable drawable) {
        // The null checks cover a toolbar built without init.
        if (this.backButton != null) {
            this.backButton.setImageDrawable(drawable);
        }

    }

    public void setNavigationOnClickListener(View.OnClickListener listener) {
        if (this.backButton != null) {
            this.backButton.setOnClickListener(listener);
        }
    }

    public void setToolBarTxt(String text) {
        if (this.titleText != null) {
            this.titleText.setText(text);
        }

    }
}
