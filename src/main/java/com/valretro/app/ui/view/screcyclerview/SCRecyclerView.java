/*
 * Turns raw touch moves into a pull gesture, and layout passes or idle scroll states into
 * load-more checks, reporting both through one LoadingListener. onTouchEvent adds up downward drag
 * while the list cannot scroll further up, consumes those moves and shifts the whole view by half
 * the pulled distance. Releasing with more than 60 dp of shift starts a refresh. The refreshing
 * and loadingMore flags gate both paths: a load-more check is skipped while either is set, and a
 * new pull is ignored while refreshing.
 */
package com.valretro.app.ui.view.screcyclerview;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView with pull-to-refresh (over-scroll pull at the top) and load-more (the end of the list reached).
 * Each is called once until refreshComplete()/loadMoreComplete().
 */
public class SCRecyclerView extends RecyclerView {

    public interface LoadingListener {
        void onRefresh();

        void onLoadMore();
    }

    private LoadingListener mListener;
    private boolean pullRefreshEnabled = true;
    private boolean loadingMoreEnabled = true;
    private boolean refreshing;
    private boolean loadingMore;
    /**
     * -1 means there is no reference point yet; it is set on DOWN, cleared on UP or CANCEL, and
     * seeded by the first MOVE when no DOWN was seen.
     */
    private float lastY = -1;
    /**
     * Total downward drag in raw pixels since the pull began, never below 0; the view is
     * translated by half of it.
     */
    private float pulled;
    /**
     * Starts at 2, RecyclerView's default cache size, so the getter is right before any setter
     * call.
     */
    private int itemViewCacheSize = 2;

    public SCRecyclerView(Context context) {
        this(context, null);
    }

    public SCRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLoadingListener(LoadingListener listener) {
        mListener = listener;
    }

    public LoadingListener getLoadingListener() {
        return mListener;
    }

    @Override
    public void setItemViewCacheSize(int size) {
        super.setItemViewCacheSize(size);
        // RecyclerView offers no public getter for this value, so it is kept here as well.
        itemViewCacheSize = size;
    }

    public int getItemViewCacheSize() {
        return itemViewCacheSize;
    }

    public void setPullRefreshEnabled(boolean enabled) {
        pullRefreshEnabled = enabled;
    }

    public boolean isPullRefreshEnabled() {
        return pullRefreshEnabled;
    }

    public void setLoadingMoreEnabled(boolean enabled) {
        loadingMoreEnabled = enabled;
    }

    public boolean isLoadingMoreEnabled() {
        return loadingMoreEnabled;
    }

    /**
     * Only clears the flag; nothing is checked until the next layout pass or idle scroll state.
     */
    public void refreshComplete() {
        refreshing = false;
    }

    public void loadMoreComplete() {
        loadingMore = false;
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // Checking when scrolling settles catches the end of the list after a fling.
        if (state == SCROLL_STATE_IDLE) checkLoadMore();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Checking after each layout catches a list short enough to show its last item without
        // scrolling, and items appended after loadMoreComplete.
        checkLoadMore();
    }

    // the last item is laid out and on screen (also inside a parent ScrollView)
    private void checkLoadMore() {
        LayoutManager lm = getLayoutManager();
        // Skipped while a load or refresh is in progress, so the layout pass a refresh causes
        // cannot also start a load-more.
        if (mListener == null || !loadingMoreEnabled || loadingMore || refreshing || lm == null) return;
        int count = lm.getItemCount();
        // With 20 items this asks for position 19, and gets null when that item is not laid out;
        // an empty adapter skips the lookup.
        View last = count > 0 ? lm.findViewByPosition(count - 1) : null;
        if (last == null || !last.getGlobalVisibleRect(new Rect())) return;
        // Set before the callback, so a layout triggered inside onLoadMore cannot fire it a second
        // time.
        loadingMore = true;
        mListener.onLoadMore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Raw screen Y is used because the view's own translation would otherwise feed back into
        // the measured drag.
        float y = e.getRawY();
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                if (lastY == -1) lastY = y;
                float dy = y - lastY;
                lastY = y;
                // At the top of the list, once pulled is positive, upward moves also come here and
                // shrink the pull.
                if (pullRefreshEnabled && !refreshing && !canScrollVertically(-1) && (pulled > 0 || dy > 0)) {
                    // Example: pulled 40 and dy -50 give max(0, -10) = 0, so the view comes to
                    // rest instead of going negative.
                    pulled = Math.max(0, pulled + dy);
                    setTranslationY(pulled / 2);
                    // Returning true keeps RecyclerView from scrolling the content during the
                    // pull.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // CANCEL never refreshes. At density 3 the threshold is 180 px of translation,
                // that is, pulled above 360 raw pixels.
                boolean pull = e.getActionMasked() == MotionEvent.ACTION_UP
                        && pulled / 2 > 60 * getResources().getDisplayMetrics().density;
                // The pull state resets on every UP or CANCEL, whether or not a refresh follows,
                // and the translation snaps back with no animation.
                lastY = -1;
                pulled = 0;
                setTranslationY(0);
                if (pull && pullRefreshEnabled && !refreshing && mListener != null) {
                    refreshing = true;
                    mListener.onRefresh();
                }
                break;
        }
        // Moves that are not part of a pull, and all DOWN, UP and CANCEL events, still reach
        // RecyclerView so normal scrolling works.
        return super.onTouchEvent(e);
    }
}
