/*
 * A linear layout that reports the ad object held in its tag the first time it scrolls into view.
 * The scroll listener is added on attach and removed on detach, and it also removes itself after
 * the first time the view passes the check. Because of that, reporting happens at most once per
 * attach, and again only after the view is detached and attached anew.
 */
package com.n.newssdk.widget.views;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.n.newssdk.utils.ScreenUtils;

import news.ad.AdLoaderCallback;
import news.report.AdReporter;

public class AdLinearLayout extends LinearLayout {

    private ViewTreeObserver.OnScrollChangedListener scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
        @Override
        public void onScrollChanged() {
            Context context = getContext();
            // Views whose context is not an Activity never report.
            if (context == null || !(context instanceof Activity)) {
                return;
            }

            int visibleHeight = ScreenUtils.getScreenHeight();
            int[] outPoint = new int[2];
            getLocationOnScreen(outPoint);

            // Same test as the frame layout: the view's top y must be less than the screen height
            // and the view must be VISIBLE, so a view above the screen with a negative y also
            // passes.
            if (outPoint[1] < visibleHeight && getVisibility() == VISIBLE) { // 露出一点点都上报
                reportAd();
                // The listener is dropped even when the tag held nothing reportable, so a tag set
                // after this point goes unreported until the view is attached again.
                getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
            }
        }
    };

    public AdLinearLayout(Context context) {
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

    /**
     * Only a tag that is an AdLoaderCallback is passed to AdReporter; a null tag or a tag of
     * another type is skipped silently.
     */
    private void reportAd() {
        Object tag = getTag();
        if (tag != null && tag instanceof AdLoaderCallback) {
            AdReporter.report((AdLoaderCallback) tag);
        }
    }

    public AdLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public AdLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AdLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRez) {
        super(context, attrs, defStyleAttr, defStyleRez);
    }
}
