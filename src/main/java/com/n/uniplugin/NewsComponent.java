/*
 * A Weex component whose host view is a new FrameLayout, into which a news portal fragment is
 * placed through the hosting activity's fragment manager.
 */
package com.n.uniplugin;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.FrameLayout;

import com.n.newssdk.NewsPortalFragment;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXVContainer;

import java.util.Random;

public class NewsComponent extends WXComponent<FrameLayout> {
    public static final int NEWS_FRAGMENT_ID = 60000;

    public NewsComponent(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    @Override
    public FrameLayout initComponentHostView(@NonNull Context context) {
        FrameLayout layout = new FrameLayout(context);

        // The container gets a random id from 60000 to 60999. The fragment transaction finds the
        // container by this id.
        int fragmentID = NEWS_FRAGMENT_ID + new Random().nextInt(1000);
        layout.setId(fragmentID);

        // The context must be an Activity; any other context fails this cast.
        FragmentManager fm = ((Activity) context).getFragmentManager();
        NewsPortalFragment newsPortalFragment = NewsPortalFragment.newInstance();
        // Using commitAllowingStateLoss lets the transaction go through even if the activity has
        // already saved its state.
        fm.beginTransaction().replace(fragmentID, newsPortalFragment).commitAllowingStateLoss();

        return layout;
    }
}
