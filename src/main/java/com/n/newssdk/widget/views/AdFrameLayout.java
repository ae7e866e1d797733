/*
 * A frame layout that calls a registered callback once each time it scrolls into view, and again
 * each time it returns after leaving. It adds a scroll listener to the view tree on attach and
 * removes it on detach. On every scroll change the listener compares the view's top edge on screen
 * with the screen height and uses the exposed flag so that one stay in view gives only one call.
 */
package com.n.newssdk.widget.views;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.n.newssdk.utils.ScreenUtils;

public class AdFrameLayout extends FrameLayout {

    public interface AdVisibilityCallBack {
        void onVisible(View view);
    }

    /**
     * True from the moment the callback fires until a scroll finds the view out of range or not
     * VISIBLE. Staying true is what keeps repeated scroll events from calling the callback again.
     */
    private boolean exposed;
    private AdVisibilityCallBack callback;

    private ViewTreeObserver.OnScrollChangedListener scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
        @Override
        public void onScrollChanged() {
            Context context = getContext();
            // The check runs only when the view's context is an Activity. In any other context
            // scrolling never triggers the callback.
            if (context == null || !(context instanceof Activity)) {
                return;
            }

            int visibleHeight = ScreenUtils.getScreenHeight();
            int[] outPoint = new int[2];
            getLocationOnScreen(outPoint);

            // Only the top edge is tested, against the full screen height. With a 1920 px screen,
            // a top at y = 1900 counts as visible, and so does a view scrolled above the screen
            // with a negative y.
            if (outPoint[1] < visibleHeight && getVisibility() == VISIBLE) { // 露出一点点都上报
                // With no callback set, exposed stays false, so a callback set later fires on the
                // next scroll while the view is in range.
                if (callback != null && !exposed) {
                    callback.onVisible(AdFrameLayout.this);
                    exposed = true;
                }
            } else {
                // Clearing the flag lets the next entry into range fire the callback again.
                exposed = false;
            }
        }
    };

    public AdFrameLayout(Context context) {
        super(context);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnScrollChangedListener(scrollListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
    }

    public void setAdVisibilityCallBack(AdVisibilityCallBack callback) {
        this.callback = callback;
    }

    public AdFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public AdFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AdFrameLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRez) {
        super(context, attrs, defStyleAttr, defStyleRez);
    }
}
