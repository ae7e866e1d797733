/*
 * Channels are fetched each time the view is created; each becomes a tab whose tag holds its id.
 * Both the first choice and every tab tap go through select, which marks the matching tab and
 * swaps in a new NewsListFragment, refresh tip on, in the list container. A failed fetch, or one
 * answering after the fragment is detached, leaves the tab row empty.
 */
package com.n.newssdk;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.n.newssdk.net.NewsApi;

import java.util.Collections;

/**
 * The news portal: a tab for each channel the news server lists, and the chosen channel's news
 * list below. It opens on the channel named by the "channel" argument, or on the first.
 */
public class NewsPortalFragment extends Fragment {

    private LinearLayout tabs;
    /**
     * Id of the channel now shown; null until the first select, so that first call always goes
     * through.
     */
    private String selected;

    public static NewsPortalFragment newInstance() {
        return new NewsPortalFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.news_portal, container, false);
        tabs = root.findViewById(R.id.news_tabs);
        NewsApi.get("channels", Collections.<String, String>emptyMap(), new NewsApi.Callback() {
            @Override
            public void onResult(JSONObject result) {
                // isAdded drops answers that arrive after the fragment has left its activity,
                // where getActivity would be null.
                if (result != null && isAdded()) {
                    showChannels(result.getJSONArray("channels"));
                }
            }
        });
        return root;
    }

    private void showChannels(JSONArray channels) {
        // The portal activity passes its intent extras as arguments, but newInstance alone sets
        // none, hence the null check.
        String wanted = getArguments() == null ? null : getArguments().getString("channel");
        String first = null;
        for (int i = 0; i < channels.size(); i++) {
            JSONObject channel = channels.getJSONObject(i);
            final String id = channel.getString("id");
            TextView tab = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.news_tab, tabs, false);
            tab.setText(channel.getString("name"));
            tab.setTag(id);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(id);
                }
            });
            tabs.addView(tab);
            // Keeps the first channel unless a later one matches the wanted id: for channels a, b,
            // c with wanted b, first becomes a, then b, and c leaves it at b; with no match it
            // stays a, and with no channels nothing is selected.
            if (first == null || id.equals(wanted)) {
                first = id;
            }
        }
        if (first != null) {
            select(first);
        }
    }

    private void select(String channel) {
        // Tapping the current tab does nothing, so its list and scroll position are kept instead
        // of reloading.
        if (channel.equals(selected)) {
            return;
        }
        selected = channel;
        for (int i = 0; i < tabs.getChildCount(); i++) {
            View tab = tabs.getChildAt(i);
            // Tabs are matched through the id tag set in showChannels.
            tab.setSelected(channel.equals(tab.getTag()));
        }
        // commitAllowingStateLoss because select can run from the network callback after the
        // activity's state is saved, where commit would throw.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.news_list_container, NewsListFragment.newInstance(channel, true))
                .commitAllowingStateLoss();
    }
}
