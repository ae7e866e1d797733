/*
 * Pages of one channel's stories are fetched through NewsApi and appended to one JSON array, which
 * both the adapter and the click listener index by list position. A load starts once when the view
 * is created, and again whenever the scroll listener sees the last row on screen. The loading and
 * hasMore flags turn any extra trigger into a no-op, so one fragment has at most one request in
 * flight. Each answer sets the page counter and hasMore from the server's own fields, and a failed
 * answer stops paging for good. Rows flagged "ad" get their own layout and a tagged ad callback
 * instead of opening an article.
 */
package com.n.newssdk;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.n.newssdk.net.NewsApi;
import com.n.newssdk.widget.views.ToastTabView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

import news.ad.AdLoaderCallback;

/**
 * One channel's news list from the news server, a page at a time: the next page loads when the
 * list is scrolled to its end. Ads from the server sit in the list and report their exposure.
 * Tapping a story opens it in {@link NewsDetailActivity}.
 */
public class NewsListFragment extends Fragment {

    private static final String ARG_CHANNEL = "channel";
    private static final String ARG_REFRESH_TIP = "refreshTip";

    /**
     * Every loaded page in order; position n in the ListView is element n here, which the click
     * listener and every adapter method rely on.
     */
    private final JSONArray items = new JSONArray();
    private final Adapter adapter = new Adapter();
    private ToastTabView refreshTip;
    /**
     * Page number the server last reported; 0 until the first answer, so the first request asks
     * for page 1.
     */
    private int loadedPage;
    /**
     * Cleared when the server reports no more pages or a request fails; after that this instance
     * makes no further request.
     */
    private boolean hasMore = true;
    /**
     * True from sending a request until its answer arrives, so scroll events in between start no
     * second request.
     */
    private boolean loading;

    /**
     * @param showRefreshTip whether the number of stories a load brought shows in a tip bar
     */
    public static NewsListFragment newInstance(String channel, boolean showRefreshTip) {
        // Channel and tip flag go into the arguments bundle, which the framework keeps when it
        // re-creates the fragment, rather than into fields.
        NewsListFragment fragment = new NewsListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_CHANNEL, channel);
        args.putBoolean(ARG_REFRESH_TIP, showRefreshTip);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.news_list, container, false);
        refreshTip = root.findViewById(R.id.news_refresh_tip);
        ListView list = root.findViewById(R.id.news_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The raw position is the index into items because this code adds no header views
                // to the list; getBooleanValue gives false when "ad" is missing, so such rows
                // count as stories.
                JSONObject item = items.getJSONObject(position);
                if (!item.getBooleanValue("ad")) {
                    openArticle(item);
                }
            }
        });
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Holds on every scroll callback while the last row is visible, e.g. first 5 +
                // visible 6 >= total 11; loadNextPage's guard drops the repeats. The zero check
                // keeps the still-empty list from triggering a load here.
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    loadNextPage();
                }
            }
        });
        // The first page is requested here, since an empty list never meets the scroll condition
        // above.
        loadNextPage();
        return root;
    }

    private void loadNextPage() {
        if (loading || !hasMore) {
            return;
        }
        loading = true;
        Map<String, String> params = new HashMap<>();
        params.put("channel", getArguments().getString(ARG_CHANNEL));
        // Asks for the page after the last one the server reported, e.g. loadedPage 2 gives
        // page=3.
        params.put("page", String.valueOf(loadedPage + 1));
        NewsApi.get("list", params, new NewsApi.Callback() {
            @Override
            public void onResult(JSONObject result) {
                // Cleared before the isAdded check so the flag never stays set, even when a
                // detached fragment then ignores the data.
                loading = false;
                if (!isAdded()) {
                    return;
                }
                if (result == null) {
                    // A failure ends paging for this fragment; scrolling to the bottom again does
                    // not retry.
                    hasMore = false;
                    refreshTip.showTextRes(R.string.newssdk_load_failed);
                    return;
                }
                JSONArray page = result.getJSONArray("items");
                // The page number comes from the answer rather than a local increment, so the next
                // request follows whichever page the server says it sent.
                loadedPage = result.getIntValue("page");
                hasMore = result.getBooleanValue("hasMore");
                items.addAll(page);
                // Rows are appended, never replaced, so earlier pages stay where they were.
                adapter.notifyDataSetChanged();
                if (getArguments().getBoolean(ARG_REFRESH_TIP)) {
                    // The tip shows the count of the page just loaded, not the running total.
                    refreshTip.showText(getString(R.string.newssdk_refresh_tip, page.size()));
                }
            }
        });
    }

    private void openArticle(JSONObject item) {
        Intent intent = new Intent(getActivity(), NewsDetailActivity.class);
        intent.putExtra(NewsDetailActivity.EXTRA_ID, item.getString("id"));
        intent.putExtra(NewsDetailActivity.EXTRA_TITLE, item.getString("title"));
        intent.putExtra(NewsDetailActivity.EXTRA_URL, item.getString("url"));
        // getIntValue gives 0 when "type" is missing, so the detail screen always gets an int.
        intent.putExtra(NewsDetailActivity.EXTRA_TYPE, item.getIntValue("type"));
        startActivity(intent);
    }

    private class Adapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Two view types, story and ad, make the ListView recycle a row only into a row of the
            // same kind.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // 1 for ad rows, 0 otherwise; must stay in step with getViewTypeCount and with the
            // layout chosen in getView.
            return items.getJSONObject(position).getBooleanValue("ad") ? 1 : 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final JSONObject item = items.getJSONObject(position);
            boolean ad = item.getBooleanValue("ad");
            // A recycled convertView already has the right layout because getItemViewType keeps ad
            // and story rows in separate pools; only a new row is inflated from the ad flag.
            View view = convertView != null ? convertView : LayoutInflater.from(parent.getContext())
                    .inflate(ad ? R.layout.news_ad_item : R.layout.news_item, parent, false);
            ((TextView) view.findViewById(R.id.news_item_title)).setText(item.getString("title"));
            // Universal Image Loader's singleton loads the image into the row; the library needs
            // to be initialised before displayImage is called.
            ImageLoader.getInstance().displayImage(item.getString("image"),
                    (ImageView) view.findViewById(R.id.news_item_image));
            if (ad) {
                // The tag is set only on ad rows, and the callback reads the item's id when asked
                // rather than copying it now.
                view.setTag(new AdLoaderCallback() {
                    @Override
                    public String getAdId() {
                        return item.getString("id");
                    }
                });
            }
            return view;
        }
    }
}
