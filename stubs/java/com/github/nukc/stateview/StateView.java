// Stand-in for the StateView library, written from the app's calls: a layer put into a view group
// that covers it with a loading spinner or an empty-state text, and hides again for the content.
// Its views are built in code, so it needs no resources.
package com.github.nukc.stateview;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The library's StateView is a bare View that inflates its loading and empty layouts only when
 * first shown; this one is a FrameLayout that holds both views from construction.
 */
public class StateView extends FrameLayout {

    private final ProgressBar loadingView;
    private final TextView emptyView;

    public StateView(Context context) {
        super(context);
        loadingView = new ProgressBar(context);
        emptyView = new TextView(context);
        emptyView.setText("No data");
        addView(loadingView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        addView(emptyView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // While shown it takes the touches meant for the content under it.
        setClickable(true);
        setVisibility(GONE);
    }

    /** Adds a StateView over the given view group, or over the parent of a plain view. */
    public static StateView inject(View view) {
        ViewGroup parent = view instanceof ViewGroup ? (ViewGroup) view : (ViewGroup) view.getParent();
        StateView stateView = new StateView(view.getContext());
        parent.addView(stateView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return stateView;
    }

    public void showLoading() {
        show(loadingView);
    }

    public void showEmpty() {
        show(emptyView);
    }

    public void showContent() {
        setVisibility(GONE);
    }

    private void show(View state) {
        loadingView.setVisibility(state == loadingView ? VISIBLE : GONE);
        emptyView.setVisibility(state == emptyView ? VISIBLE : GONE);
        setVisibility(VISIBLE);
    }
}
