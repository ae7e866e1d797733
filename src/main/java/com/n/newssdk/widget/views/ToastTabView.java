/*
 * A banner that shows a short message by fading in, holding, and fading out, and that keeps its
 * background colour in step with the current theme. Construction inflates the layout, registers
 * with ThemeManager and applies the current theme at once. Each showText call cancels the
 * animation still running from an earlier call before it starts a new sequence, so only the latest
 * message animates.
 */
package com.n.newssdk.widget.views;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.n.newssdk.R;
import com.n.newssdk.utils.ContextHolder;
import com.n.newssdk.utils.ScreenUtils;

import news.theme.ThemeListener;
import news.theme.ThemeManager;

public class ToastTabView extends LinearLayout implements ThemeListener {

    /**
     * The toast height in pixels, converted from 44 dp; the slide animators use it as their
     * vertical offset.
     */
    private static final int TOAST_HEIGHT = ScreenUtils.dp2px(44.0F);
    private TextView toastText;
    /**
     * The sequence now playing. It is kept in a field so the next showText call can cancel it.
     */
    AnimatorSet animatorSet;
    ObjectAnimator fadeInAnimator;
    ObjectAnimator fadeOutAnimator;

    public ToastTabView(Context context) {
        this(context, null);
    }

    public ToastTabView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ToastTabView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View root = inflater.inflate(R.layout.news_refresh_tab_view, this, true);
        toastText = root.findViewById(R.id.toastTxt);
        // Registering here also means this view receives later theme changes for as long as
        // ThemeManager holds it.
        ThemeManager.register(this);
        onThemeChanged(ThemeManager.getTheme());
    }

    public void showTextRes(@StringRes int resId) {
        // The string is resolved through the shared ContextHolder context rather than this view's
        // own context.
        String text = ContextHolder.getContext().getString(resId);
        this.showText(text);
    }

    public void showText(String text) {
        toastText.setText(text);
        // Nothing here sets the view back to hidden. When the sequence ends the view stays
        // VISIBLE, but its alpha is 0.
        this.setVisibility(VISIBLE);
        if (animatorSet != null) {
            animatorSet.cancel();
        }

        fadeInAnimator = createFadeIn(this);
        fadeOutAnimator = createFadeOut(this);
        this.createSlideIn(this);
        this.createSlideOut(this);
        this.animatorSet = new AnimatorSet();
        // The fade-out starts after the fade-in ends and then waits its own 500 ms delay. The
        // timeline is therefore: fade in over 0 to 500 ms, hold fully shown until 1000 ms, fade
        // out until 1500 ms.
        animatorSet.play(fadeInAnimator).before(fadeOutAnimator);
        animatorSet.start();
    }

    private ObjectAnimator createFadeIn(View view) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", new float[]{0.0F, 1.0F});
        animator.setDuration(500L);
        return animator;
    }

    private ObjectAnimator createFadeOut(View view) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", new float[]{1.0F, 0.0F});
        animator.setDuration(500L);
        animator.setStartDelay(500L);
        return animator;
    }

    private ObjectAnimator createSlideIn(View view) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationY", new float[]{-TOAST_HEIGHT, 0.0F});
        animator.setDuration(0L);
        return animator;
    }

    private ObjectAnimator createSlideOut(View view) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationY", new float[]{0.0F, -TOAST_HEIGHT});
        animator.setDuration(500L);
        animator.setStartDelay(500L);
        return animator;
    }

    @Override
    public void onThemeChanged(int themeId) {
        TypedArray typedArray = null;

        try {
            // Any failure to read the theme array is treated as having no theme, and the current
            // colours are left as they are.
            typedArray = this.getContext().getResources().obtainTypedArray(themeId);
        } catch (Exception ignored) {
            typedArray = null;
        }

        if (typedArray != null) {
            // The second argument is the colour used when the theme array has no value at that
            // index.
            int tipBgColor = typedArray.getColor(R.styleable.NewsSDKTheme_newssdk_feedback_success_tip_bg, 0xFF5B5F);
            toastText.setBackgroundColor(tipBgColor);

            // The typed array is recycled before the redraw and is not read again after this
            // point.
            typedArray.recycle();
            this.invalidate();
        }
    }
}
