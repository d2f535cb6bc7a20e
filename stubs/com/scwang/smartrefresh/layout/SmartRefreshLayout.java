// Stand-in for the SmartRefreshLayout library (com.scwang.smartrefresh): a layout that hosts one
// content view and starts a refresh when the content, scrolled to its top, is pulled down (or on
// autoRefresh()), and a load-more when the content, scrolled to its end, is pulled up. The header
// and footer show until finishRefresh()/finishLoadMore() is called.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.header.MaterialHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.BallPulseFooter;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private static final int NONE = 0;
    private static final int PULL_DOWN = 1;
    private static final int REFRESHING = 2;
    private static final int PULL_UP = 3;
    private static final int LOADING = 4;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final int touchSlop;
    private final int spinnerHeight;

    private View content;
    private View header;
    private View footer;
    private int state = NONE;
    private boolean enableRefresh = true;
    private boolean enableLoadMore = false;
    /** Set once setEnableLoadMore is called; until then a load-more listener turns load-more on. */
    private boolean manualLoadMore = false;
    private boolean enableHeaderTranslationContent = true;
    private boolean noMoreData = false;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;

    private float downX;
    private float downY;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        spinnerHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() > 0) {
            // Only an inflated layout's first child becomes the content. Children added in code
            // leave content null, so canPull() stays false and no pull ever starts.
            // SmartRefreshLayout also looks for its content when attached to the window.
            content = getChildAt(0);
        }
    }

    // ---------------------------------------------------------------- settings

    public RefreshLayout setRefreshHeader(MaterialHeader header) {
        if (this.header != null) {
            removeView(this.header);
        }
        this.header = header;
        header.setVisibility(GONE);
        addView(header, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, spinnerHeight, Gravity.TOP));
        return this;
    }

    public RefreshLayout setRefreshFooter(BallPulseFooter footer) {
        if (this.footer != null) {
            removeView(this.footer);
        }
        this.footer = footer;
        footer.setVisibility(GONE);
        addView(footer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, spinnerHeight, Gravity.BOTTOM));
        return this;
    }

    @Override
    public RefreshLayout setEnableRefresh(boolean enabled) {
        enableRefresh = enabled;
        return this;
    }

    @Override
    public RefreshLayout setEnableLoadMore(boolean enabled) {
        manualLoadMore = true;
        enableLoadMore = enabled;
        return this;
    }

    /** Whether the content moves down with the header while pulling and refreshing. */
    public RefreshLayout setEnableHeaderTranslationContent(boolean enabled) {
        enableHeaderTranslationContent = enabled;
        return this;
    }

    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    public RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
        enableLoadMore = enableLoadMore || (!manualLoadMore && listener != null);
        return this;
    }

    public RefreshLayout setOnRefreshLoadMoreListener(OnRefreshLoadMoreListener listener) {
        setOnRefreshListener(listener);
        return setOnLoadMoreListener(listener);
    }

    // ---------------------------------------------------------------- refresh and load-more

    /** Shows the header and calls the refresh listener (posted); ignored while busy or disabled. */
    @Override
    public boolean autoRefresh() {
        if (state != NONE || !enableRefresh) {
            return false;
        }
        startRefresh(true);
        return true;
    }

    private void startRefresh(boolean posted) {
        state = REFRESHING;
        moveSpinner(spinnerHeight);
        Runnable call = new Runnable() {
            @Override
            public void run() {
                if (state == REFRESHING && refreshListener != null) {
                    refreshListener.onRefresh(SmartRefreshLayout.this);
                }
            }
        };
        if (posted) {
            handler.post(call);
        } else {
            call.run();
        }
    }

    private void startLoadMore() {
        state = LOADING;
        moveSpinner(-spinnerHeight);
        if (loadMoreListener != null) {
            loadMoreListener.onLoadMore(this);
        }
    }

    /** Ends a refresh; a finished refresh also clears the no-more-data mark. */
    @Override
    public RefreshLayout finishRefresh() {
        return finishRefresh(true);
    }

    @Override
    public RefreshLayout finishRefresh(boolean success) {
        // The success argument is ignored here. SmartRefreshLayout hands it to the header to show
        // whether the refresh worked.
        if (state == REFRESHING) {
            state = NONE;
            noMoreData = false;
            moveSpinner(0);
        }
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore() {
        return finishLoadMore(true);
    }

    @Override
    public RefreshLayout finishLoadMore(boolean success) {
        if (state == LOADING) {
            state = NONE;
            moveSpinner(0);
        }
        return this;
    }

    /** Ends a load-more; further pulls up load nothing until the next refresh finishes. */
    @Override
    public RefreshLayout finishLoadMoreWithNoMoreData() {
        finishLoadMore(true);
        noMoreData = true;
        return this;
    }

    // ---------------------------------------------------------------- spinner

    /** offset > 0 shows the header by that much, < 0 the footer, 0 hides both. */
    private void moveSpinner(float offset) {
        if (offset > 0) {
            if (header == null) {
                setRefreshHeader(new MaterialHeader(getContext()));
            }
            header.setVisibility(VISIBLE);
            header.setTranslationY(Math.min(offset, spinnerHeight) - spinnerHeight);
            if (content != null) {
                content.setTranslationY(enableHeaderTranslationContent ? offset : 0);
            }
        } else if (offset < 0) {
            if (footer == null) {
                setRefreshFooter(new BallPulseFooter(getContext()));
            }
            footer.setVisibility(VISIBLE);
            footer.setTranslationY(spinnerHeight + Math.max(offset, -spinnerHeight));
            if (content != null) {
                content.setTranslationY(offset);
            }
        } else {
            if (header != null) {
                header.setVisibility(GONE);
            }
            if (footer != null) {
                footer.setVisibility(GONE);
            }
            if (content != null) {
                content.setTranslationY(0);
            }
        }
    }

    // ---------------------------------------------------------------- pulling

    private static boolean canScroll(View view, int direction) {
        if (view.canScrollVertically(direction)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                // Only containers scroll content; a text too long for its box does not hold the pull.
                if (child.getVisibility() == VISIBLE && child instanceof ViewGroup && canScroll(child, direction)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Whether a pull can start here at all. */
    private boolean canPull() {
        return isEnabled() && content != null && state == NONE;
    }

    /** Starts a pull once a vertical drag passes the touch slop toward an end the content cannot scroll past. */
    private boolean detectPull(MotionEvent event) {
        float dy = event.getY() - downY;
        if (Math.abs(dy) <= touchSlop || Math.abs(dy) <= Math.abs(event.getX() - downX)) {
            return false;
        }
        if (dy > 0 && enableRefresh && !canScroll(content, -1)) {
            state = PULL_DOWN;
            downY += touchSlop;
            return true;
        }
        // Load-more starts only from a pull past the slop in this stub. SmartRefreshLayout by
        // default also starts it by itself when the content is scrolled to its end.
        if (dy < 0 && enableLoadMore && !noMoreData && !canScroll(content, 1)) {
            state = PULL_UP;
            downY -= touchSlop;
            return true;
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!canPull()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                return false;
            case MotionEvent.ACTION_MOVE:
                return detectPull(event);
            default:
                return false;
        }
    }

    /** Also receives the drag when no child took the touch. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (state != PULL_DOWN && state != PULL_UP) {
            if (action == MotionEvent.ACTION_DOWN && canPull()) {
                downX = event.getX();
                downY = event.getY();
                return true;
            }
            if (action != MotionEvent.ACTION_MOVE || !canPull() || !detectPull(event)) {
                return super.onTouchEvent(event) || action == MotionEvent.ACTION_MOVE;
            }
        }
        float offset = (event.getY() - downY) / 2;
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                moveSpinner(state == PULL_DOWN ? Math.max(offset, 0) : Math.min(offset, 0));
                return true;
            case MotionEvent.ACTION_UP:
                if (state == PULL_DOWN && offset >= spinnerHeight) {
                    startRefresh(false);
                } else if (state == PULL_UP && -offset >= spinnerHeight) {
                    startLoadMore();
                } else {
                    state = NONE;
                    moveSpinner(0);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                state = NONE;
                moveSpinner(0);
                return true;
            default:
                return true;
        }
    }
}
