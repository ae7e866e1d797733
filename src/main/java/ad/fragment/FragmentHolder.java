/*
 * The host sets a load task, which runs on the first start, and whatever finishes the load later
 * calls showError or setContent. onStart, showError and setContent each end in update, which does
 * nothing until onCreateView has built the frame and the fragment is added, so a result set
 * earlier waits in its field and is shown on the next start.
 */
package ad.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stands in the page for a fragment ad: when it starts it runs its load task once, then shows
 * either the error text or the content fragment the load gave.
 */
public class FragmentHolder extends Fragment {

    /** The id of the frame the content fragment goes into. */
    static final int CONTENT_ID = 59245;

    private Runnable loadTask;
    private boolean loadStarted;
    private String error;
    private Fragment content;
    private TextView errorView;

    public static FragmentHolder newInstance() {
        return new FragmentHolder();
    }

    public void setLoadTask(Runnable loadTask) {
        this.loadTask = loadTask;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        root.setId(CONTENT_ID);
        errorView = new TextView(inflater.getContext());
        errorView.setGravity(Gravity.CENTER);
        root.addView(errorView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        // loadStarted keeps later onStart calls from running the task again; a task set only after
        // the first start still runs on the next one.
        if (!loadStarted && loadTask != null) {
            loadStarted = true;
            loadTask.run();
        }
        update();
    }

    public void showError(String message) {
        error = message;
        update();
    }

    public void setContent(Fragment content) {
        this.content = content;
        update();
    }

    private void update() {
        if (errorView == null || !isAdded()) {
            return;
        }
        errorView.setText(error);
        errorView.setVisibility(error == null ? View.GONE : View.VISIBLE);
        // The isAdded check stops a repeat update from committing the same content again;
        // commitAllowingStateLoss lets the commit go through even after the host has saved its
        // state.
        if (content != null && !content.isAdded()) {
            getChildFragmentManager().beginTransaction().replace(CONTENT_ID, content).commitAllowingStateLoss();
        }
    }
}
