/*
 * Switches a FrameLayout between its inflated content and three state views built in code: a
 * progress spinner, an empty-state text and an error text. The state views are appended in
 * onFinishInflate, after the XML children. setViewState then walks every child, showing only the
 * content children for CONTENT, or only the matching state view for any other state.
 */
package com.app.android.minjieprint.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.app.android.minjieprint.R;

/**
 * Shows its XML content, or in its place a loading, empty or error view. It starts in CONTENT;
 * a tap on the error view calls the retry listener.
 */
public class MultiStateView extends FrameLayout {

    public enum ViewState {
        CONTENT, LOADING, EMPTY, ERROR
    }

    private final View loadingView;
    private final TextView emptyView;
    private final TextView errorView;
    /**
     * Kept so that a state set before inflation finishes is applied once the state views are
     * added.
     */
    private ViewState viewState = ViewState.CONTENT;

    public MultiStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadingView = new ProgressBar(context);
        emptyView = stateText(context, R.string.state_empty);
        errorView = stateText(context, R.string.state_error);
    }

    private TextView stateText(Context context, int text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        return view;
    }

    /**
     * Runs after the XML children are added, so the state views come after them and draw on top;
     * setViewState then re-applies the saved state and hides the state views not in use.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        addView(loadingView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        addView(emptyView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(errorView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setViewState(viewState);
    }

    public ViewState getViewState() {
        return viewState;
    }

    public void setViewState(ViewState state) {
        viewState = state;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Any child that is not one of the three state views counts as content, so several XML
            // children are shown or hidden together.
            boolean content = child != loadingView && child != emptyView && child != errorView;
            // E.g. for EMPTY, every content child, the spinner and the error text go GONE and only
            // the empty text is VISIBLE.
            boolean shown = content ? state == ViewState.CONTENT
                    : child == loadingView ? state == ViewState.LOADING
                    : child == emptyView ? state == ViewState.EMPTY : state == ViewState.ERROR;
            child.setVisibility(shown ? VISIBLE : GONE);
        }
    }

    public void setOnRetryListener(OnClickListener listener) {
        // The listener sits on the error view only, which is GONE, and so cannot be tapped,
        // outside the ERROR state.
        errorView.setOnClickListener(listener);
    }
}
