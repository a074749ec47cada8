package com.mivorio.dev245803.app276390;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

/**
 * Stand-in for the pull-to-refresh library's list view (not available). It holds a PullListView
 * with exactly one header row, which shows a progress bar while refreshing. A drag down from the
 * top of the list starts a refresh and calls the listener; c() shows refreshing without calling
 * it, d() ends it.
 */
public class PullToRefreshListView extends LinearLayout {
    private final PullListView list;
    private final ProgressBar progress;
    private RefreshListener listener;
    private boolean refreshing;
    private float downY;

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        list = new PullListView(this, context, attrs);
        list.setId(android.R.id.list);
        final FrameLayout header = new FrameLayout(context);
        progress = new ProgressBar(context);
        progress.setIndeterminate(true);
        progress.setVisibility(View.GONE);
        header.addView(progress, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER));
        list.addHeaderView(header, null, false);
        addView(list, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public ListView getRefreshableView() {
        return list;
    }

    public void setOnRefreshListener(RefreshListener listener) {
        this.listener = listener;
    }

    /** Shows refreshing, without calling the listener. */
    public void c() {
        refreshing = true;
        progress.setVisibility(View.VISIBLE);
    }

    /** Refresh complete. */
    public void d() {
        refreshing = false;
        progress.setVisibility(View.GONE);
    }

    public void setEmptyView(View view) {
        ((EmptyViewHost) list).setListEmptyView(view);
    }

    /** Takes the gesture once a downward move passes the touch slop while the list is at its top. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
        }
        if (!pulled(event, ViewConfiguration.get(getContext()).getScaledTouchSlop()))
            return false;
        // This move may already be past 64dp.
        onTouchEvent(event);
        return true;
    }

    /** A pull past 64dp starts a refresh. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (pulled(event, 64 * getResources().getDisplayMetrics().density)) {
            c();
            if (listener != null)
                listener.onRefresh();
        }
        return true;
    }

    private boolean pulled(MotionEvent event, float distance) {
        return event.getAction() == MotionEvent.ACTION_MOVE && !refreshing && event.getY() - downY > distance
                && list.getFirstVisiblePosition() == 0
                && (list.getChildCount() == 0 || list.getChildAt(0).getTop() >= 0);
    }
}
