/*
 * Robolectric tests for four custom news SDK views. Each test builds a view from the application
 * context or an activity and drives it by hand through measuring, setters, clicks, visibility
 * changes and scroll notifications, then checks the visible result. The ad frame is set as an
 * activity's content, so it sits in an attached view tree whose observer the scroll helper can
 * notify.
 */
package com.n.newssdk.widget.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.n.newssdk.R;
import com.n.newssdk.utils.ContextHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void ratioImageViewHeightFollowsItsRatioAttribute() {
        // The ratio comes in as an XML attribute, as a layout file would supply it, so the
        // constructor's attribute parsing is part of what is checked.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.length_width_ratio, "0.75").build();
        YdRatioImageView view = new YdRatioImageView(context, attrs);

        view.measure(View.MeasureSpec.makeMeasureSpec(401, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        // A width of 401 at ratio 0.75 gives 300.75; the expected 300 shows the fractional pixel
        // is dropped rather than rounded up.
        assertEquals(401, view.getMeasuredWidth());
        assertEquals(300, view.getMeasuredHeight());

        // Laying the view out clears its pending layout request, so the check below passes only if
        // setLengthWidthRatio asks for a new layout itself.
        view.layout(0, 0, 401, 300);
        view.setLengthWidthRatio(0.5f);
        assertTrue(view.isLayoutRequested());
    }

    @Test
    public void toolbarShowsTitleAndIconAndReportsBackClicks() {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.navigationIcon2, "@drawable/newssdk_back_arrow").build();
        Toolbar toolbar = new Toolbar(context, attrs);
        final List<View> clicks = new ArrayList<>();
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicks.add(v);
            }
        });
        Drawable icon = new ColorDrawable(0xFF000000);

        toolbar.setToolBarTxt("Channel");
        toolbar.setNavigationIcon(icon);
        // The button is looked up inside the toolbar, so the click goes through the same button
        // whose drawable is checked below.
        ImageButton back = toolbar.findViewById(R.id.backBtn);
        back.performClick();

        assertEquals("Channel", toolbar.getToolTextView().getText().toString());
        assertSame(icon, back.getDrawable());
        assertEquals(1, clicks.size());
    }

    @Test
    public void toolbarBuiltFromBareContextIgnoresItsSetters() {
        // Built without attributes, the toolbar is expected to have no children, and its setters
        // must then return without touching the missing views.
        Toolbar toolbar = new Toolbar(context);

        toolbar.setToolBarTxt("ignored");
        toolbar.setNavigationIcon(new ColorDrawable(0xFF000000));
        toolbar.setNavigationOnClickListener(null);

        assertNull(toolbar.getToolTextView());
        assertEquals(0, toolbar.getChildCount());
    }

    @Test
    public void toastTabViewShowsTextOnTheThemeColour() {
        ContextHolder.setContext(context);
        ToastTabView view = new ToastTabView(context);

        view.showTextRes(R.string.app_name);

        TextView text = view.findViewById(R.id.toastTxt);
        assertEquals(context.getString(R.string.app_name), text.getText().toString());
        assertEquals(View.VISIBLE, view.getVisibility());
        // The cast requires the toast text to have a plain ColorDrawable background, not just the
        // right colour.
        assertEquals(context.getColor(R.color.newssdk_tip_bg), ((ColorDrawable) text.getBackground()).getColor());
    }

    @Test
    public void adFrameLayoutReportsOnceEachTimeItComesOnScreen() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdFrameLayout layout = new AdFrameLayout(activity);
        final List<View> exposures = new ArrayList<>();
        layout.setAdVisibilityCallBack(new AdFrameLayout.AdVisibilityCallBack() {
            @Override
            public void onVisible(View view) {
                exposures.add(view);
            }
        });
        activity.setContentView(layout);

        // Two scroll notifications during one stay on screen must count as a single exposure.
        scroll(layout);
        scroll(layout);
        assertEquals(1, exposures.size());

        // A scroll while GONE reports nothing. Becoming VISIBLE and scrolling again starts a new
        // stay, so a second exposure arrives, carrying the layout itself.
        layout.setVisibility(View.GONE);
        scroll(layout);
        layout.setVisibility(View.VISIBLE);
        scroll(layout);
        assertEquals(2, exposures.size());
        assertSame(layout, exposures.get(1));
    }

    /**
     * Calls ViewTreeObserver.dispatchOnScrollChanged, which is not public API, by reflection,
     * since Robolectric draws no frames that would call it.
     */
    private static void scroll(View view) {
        // What the view root does after a frame in which something scrolled.
        ReflectionHelpers.callInstanceMethod(view.getViewTreeObserver(), "dispatchOnScrollChanged");
    }
}
