package com.n.uniplugin;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.n.newssdk.NewsPortalFragment;
import com.n.newssdk.R;
import com.n.newssdk.widget.views.Toolbar;

/**
 * The news portal screen that NewsModule.startNews opens: a title bar with back, and the portal
 * opened on the channel of the "channel" extra.
 */
public class NewsPortalActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_portal_activity);
        Toolbar toolbar = findViewById(R.id.news_portal_toolbar);
        toolbar.setToolBarTxt(getIntent().getStringExtra("title"));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        if (savedInstanceState == null) {
            NewsPortalFragment fragment = NewsPortalFragment.newInstance();
            fragment.setArguments(getIntent().getExtras());
            getFragmentManager().beginTransaction().add(R.id.news_portal_container, fragment).commit();
        }
    }
}
