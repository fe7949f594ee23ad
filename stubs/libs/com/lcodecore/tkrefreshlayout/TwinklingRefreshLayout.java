// Stand-in for com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout: a container whose content can be
// pulled down at its top (-> onRefresh) or, when load-more is on, pulled up at its end (-> onLoadMore).
package com.lcodecore.tkrefreshlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class TwinklingRefreshLayout extends FrameLayout {

    private final int touchSlop;
    private final float trigger;
    private RefreshListenerAdapter listener;
    private boolean enableLoadmore = true;
    private boolean refreshing, loadingMore;
    private float downX, downY;
    private int pullDirection; // 1 = pulling down (refresh), -1 = pulling up (load more), 0 = none

    public TwinklingRefreshLayout(Context context) {
        this(context, null);
    }

    public TwinklingRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        trigger = 60 * getResources().getDisplayMetrics().density;
    }

    public void setOnRefreshListener(RefreshListenerAdapter listener) {
        this.listener = listener;
    }

    public void setEnableLoadmore(boolean enable) {
        this.enableLoadmore = enable;
    }

    public void finishRefreshing() {
        refreshing = false;
        settle();
    }

    public void finishLoadmore() {
        loadingMore = false;
        settle();
    }

    private View content() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    private void settle() {
        View content = content();
        if (content != null && !refreshing && !loadingMore) {
            // The library shows a header or footer view while pulling, but this stub only slides
            // the content itself and springs it back.
            content.animate().translationY(0).setDuration(200).start();
        }
    }

    /** Starts a pull once the finger has moved mostly vertically past the slop toward an edge the content cannot scroll past. */
    private boolean detectPull(MotionEvent ev) {
        View content = content();
        if (content == null || refreshing || loadingMore) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            pullDirection = 0;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && pullDirection == 0) {
            float dy = ev.getY() - downY;
            if (Math.abs(dy) < Math.abs(ev.getX() - downX)) {
                return false; // a sideways swipe (e.g. a banner) is left to the content
            }
            if (dy > touchSlop && !content.canScrollVertically(-1)) {
                pullDirection = 1;
            } else if (dy < -touchSlop && enableLoadmore && !content.canScrollVertically(1)) {
                pullDirection = -1;
            }
        }
        return pullDirection != 0;
    }

    /** Watches every touch (so a child cannot veto it); once a pull starts the child gets a cancel. */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean wasPulling = pullDirection != 0;
        if (!detectPull(ev)) {
            return super.dispatchTouchEvent(ev) || ev.getActionMasked() == MotionEvent.ACTION_DOWN;
        }
        if (!wasPulling) {
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.dispatchTouchEvent(cancel);
            cancel.recycle();
        }
        View content = content();
        float dy = ev.getY() - downY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean far = ev.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(dy / 2) >= trigger;
                int direction = pullDirection;
                pullDirection = 0;
                if (far && listener != null) {
                    if (direction > 0) {
                        refreshing = true;
                        listener.onRefresh(this);
                    } else {
                        loadingMore = true;
                        listener.onLoadMore(this);
                    }
                }
                settle();
                return true;
            default:
                // The content follows the finger at half speed, only in the pulling direction.
                content.setTranslationY(pullDirection > 0 ? Math.max(0, dy / 2) : Math.min(0, dy / 2));
                return true;
        }
    }
}
