/*
 * A ViewGroup that scrolls itself, not its content, to reveal a header above or a footer below one
 * content view. init takes the existing first child as the content, inserts an inflated header
 * before it and appends a footer. A drag starts only when the content cannot scroll further in the
 * pull direction; releasing past the header or footer height calls Config's callBack.onRefresh or
 * onLoadMore. The owner ends that state with stopRefresh, stopLoadMore or stopLoadMoreNoMoreData,
 * which scroll back to 0. With autoLoadMore, reaching the content's end starts a load without any
 * drag.
 */
package com.selsaza.core.refresh;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selsaza.core.R;

/**
 * Pull-to-refresh and load-more around one content view: children are the header (index 0,
 * laid out above the top), the content (index 1) and the footer (index 2, below the bottom).
 * Pulling scrolls this layout so the header or footer comes into view.
 */
public class RefreshLoadMoreLayout extends ViewGroup {

    public interface CallBack {
        void onRefresh();

        void onLoadMore();
    }

    public static class Config {
        final CallBack callBack;
        boolean autoLoadMore;

        public Config(CallBack callBack) {
            this.callBack = callBack;
        }

        /** load the next page as soon as the content is scrolled to its end */
        public Config autoLoadMore() {
            autoLoadMore = true;
            return this;
        }
    }

    /**
     * Which edge the current gesture is pulling; DRAG_NONE until the finger passes the touch slop.
     */
    private static final int DRAG_NONE = 0, DRAG_REFRESH = 1, DRAG_LOAD_MORE = 2;

    private Config config;
    private View content, header, footer;
    private ProgressBar headerProgress, footerProgress;
    private TextView headerTitle, footerTitle;
    /**
     * refreshing and loadingMore block new drags; noMoreData blocks further loads until
     * stopRefresh clears it.
     */
    private boolean refreshing, loadingMore, canLoadMore = true, noMoreData;
    private final int touchSlop;
    /**
     * Y of the down event, moved to the point where the drag begins so offsets count from there.
     */
    private float startY;
    private int dragMode = DRAG_NONE;
    /**
     * The running scroll-back animation; it is cancelled before a new one starts or when a drag
     * begins.
     */
    private ValueAnimator animator;

    public RefreshLoadMoreLayout(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** Call once the content view has been added. */
    public void init(Config config) {
        this.config = config;
        // Read before the header is inserted at index 0, so this is the content; afterwards the
        // order is header, content, footer.
        content = getChildAt(0);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        header = inflater.inflate(R.layout.lib_refresh_header, this, false);
        footer = inflater.inflate(R.layout.lib_refresh_footer, this, false);
        headerProgress = header.findViewById(R.id.header_pb_arrow);
        headerTitle = header.findViewById(R.id.header_tv_title);
        footerProgress = footer.findViewById(R.id.footer_pb);
        footerTitle = footer.findViewById(R.id.footer_tv_title);
        addView(header, 0);
        addView(footer);
        updateHeader(false);
        updateFooter(false);
        if (config.autoLoadMore) {
            if (content instanceof RecyclerView) {
                ((RecyclerView) content).addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        // Positive dy means scrolling toward the end of the list.
                        if (dy > 0) checkAutoLoadMore();
                    }
                });
            } else {
                content.getViewTreeObserver().addOnScrollChangedListener(new android.view.ViewTreeObserver.OnScrollChangedListener() {
                    @Override
                    public void onScrollChanged() {
                        // This listener fires for scroll changes anywhere in the window, so it
                        // first requires the content to have left its top; content too short to
                        // scroll never auto-loads through this path.
                        if (content.canScrollVertically(-1)) checkAutoLoadMore();
                    }
                });
            }
        }
    }

    public View getContentView() {
        return content;
    }

    public void stopRefresh() {
        // A refresh restarts from the first page, so the no-more-data mark is cleared. The layout
        // scrolls back only when no load-more is running, so a shown footer stays while it loads.
        refreshing = false;
        noMoreData = false;
        updateHeader(false);
        updateFooter(false);
        if (!loadingMore) scrollToY(0);
    }

    public void stopLoadMore() {
        loadingMore = false;
        updateFooter(false);
        if (!refreshing) scrollToY(0);
    }

    /** Shows (true) that no page follows; pulling up then starts no load until the next refresh. */
    public void stopLoadMoreNoMoreData(boolean noMoreData) {
        this.noMoreData = noMoreData;
        stopLoadMore();
    }

    public void setCanLoadMore(boolean canLoadMore) {
        this.canLoadMore = canLoadMore;
        // footer is null until init.
        if (footer != null) footer.setVisibility(canLoadMore ? VISIBLE : GONE);
    }

    private void checkAutoLoadMore() {
        // Every condition must hold: loading allowed, pages left, nothing in progress, and the
        // content unable to scroll further down.
        if (canLoadMore && !noMoreData && !refreshing && !loadingMore && !content.canScrollVertically(1)) {
            startLoadMore();
        }
    }

    private void startRefresh() {
        refreshing = true;
        updateHeader(false);
        // Scrolling to minus the measured header height keeps the whole header shown while
        // refreshing; this needs a measure pass to have run.
        scrollToY(-header.getMeasuredHeight());
        config.callBack.onRefresh();
    }

    private void startLoadMore() {
        loadingMore = true;
        updateFooter(false);
        // A positive scroll equal to the footer height keeps the footer shown while loading.
        scrollToY(footer.getMeasuredHeight());
        config.callBack.onLoadMore();
    }

    private void updateHeader(boolean ready) {
        headerProgress.setVisibility(refreshing ? VISIBLE : GONE);
        // Three texts: one while refreshing, one once the pull passes the header height, one
        // otherwise.
        headerTitle.setText(refreshing ? "正在刷新..." : ready ? "释放立即刷新" : "下拉刷新");
    }

    private void updateFooter(boolean ready) {
        footerProgress.setVisibility(loadingMore ? VISIBLE : GONE);
        // Text priority: loading, then no more data, then past the threshold, then idle.
        footerTitle.setText(loadingMore ? "正在加载..." : noMoreData ? "没有更多数据了" : ready ? "释放加载更多" : "上拉加载更多");
    }

    private void scrollToY(int y) {
        if (animator != null) animator.cancel();
        // Animates scrollY from its current value to y over 200 ms, for example from -150 to 0,
        // calling scrollTo on each frame.
        animator = ValueAnimator.ofInt(getScrollY(), y).setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollTo(0, (Integer) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    /** Starts a drag when the content is at its top (pull down) or its end (pull up). */
    private boolean startDrag(float y) {
        if (config == null || refreshing || loadingMore) return false;
        float dy = y - startY;
        // Example: with touchSlop 8 and startY 100, a move to 110 gives dy 10, so a content at its
        // top starts DRAG_REFRESH. startY then becomes 110, so the pull starts at 0 instead of
        // jumping by the slop.
        if (dy > touchSlop && !content.canScrollVertically(-1)) {
            dragMode = DRAG_REFRESH;
        } else if (dy < -touchSlop && canLoadMore && !content.canScrollVertically(1)) {
            dragMode = DRAG_LOAD_MORE;
        } else {
            return false;
        }
        startY = y;
        // Stops a running scroll-back so it does not fight the finger.
        if (animator != null) animator.cancel();
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startY = ev.getY();
                dragMode = DRAG_NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragMode == DRAG_NONE) startDrag(ev.getY());
                break;
        }
        // Returning true takes the rest of the gesture from the content and sends it to
        // onTouchEvent.
        return dragMode != DRAG_NONE;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startY = ev.getY();
                dragMode = DRAG_NONE;
                // Claiming DOWN makes this view receive the rest of a gesture that no child
                // consumed.
                return true;
            case MotionEvent.ACTION_MOVE:
                // Moves before a drag starts are consumed without scrolling.
                if (dragMode == DRAG_NONE && !startDrag(ev.getY())) return true;
                // Half the finger travel gives resistance: a 300 px pull gives offset 150, and
                // with a 120 px header the header reads as ready because 150 >= 120.
                int offset = (int) ((ev.getY() - startY) / 2);
                if (dragMode == DRAG_REFRESH) {
                    // Clamped so that moving back past the start cannot reveal the opposite edge.
                    offset = Math.max(0, offset);
                    updateHeader(offset >= header.getMeasuredHeight());
                } else {
                    offset = Math.min(0, offset);
                    updateFooter(-offset >= footer.getMeasuredHeight());
                }
                scrollTo(0, -offset);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Refresh starts when scrollY is at or below minus the header height. Load-more
                // starts when scrollY reaches the footer height and pages remain. Any other drag
                // snaps back, including a full pull while noMoreData is set.
                if (dragMode == DRAG_REFRESH && -getScrollY() >= header.getMeasuredHeight()) {
                    startRefresh();
                } else if (dragMode == DRAG_LOAD_MORE && getScrollY() >= footer.getMeasuredHeight() && !noMoreData) {
                    startLoadMore();
                } else if (dragMode != DRAG_NONE) {
                    updateHeader(false);
                    updateFooter(false);
                    scrollToY(0);
                }
                dragMode = DRAG_NONE;
                return true;
        }
        // Other actions get the default handling.
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Every child gets the full width.
        int childWidthSpec = getChildMeasureSpec(widthMeasureSpec, 0, LayoutParams.MATCH_PARENT);
        int width = 0, height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == header || child == footer) {
                // Header and footer get an unspecified height, so they measure to their natural
                // height, which also serves as the pull threshold.
                child.measure(childWidthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            } else {
                // The content gets the parent's height, and the layout takes the content's
                // measured size as its own.
                child.measure(childWidthSpec, getChildMeasureSpec(heightMeasureSpec, 0, LayoutParams.MATCH_PARENT));
                width = child.getMeasuredWidth();
                height = child.getMeasuredHeight();
            }
        }
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l, height = b - t;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == header) {
                // Placed above the top edge; it becomes visible only while scrollY is negative.
                child.layout(0, -child.getMeasuredHeight(), width, 0);
            } else if (child == footer) {
                // Placed just below the bottom edge; it becomes visible only while scrollY is
                // positive.
                child.layout(0, height, width, height + child.getMeasuredHeight());
            } else {
                child.layout(0, 0, width, height);
            }
        }
    }
}
