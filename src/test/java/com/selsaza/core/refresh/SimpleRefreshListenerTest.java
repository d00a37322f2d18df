/*
 * Drives SimpleRefreshListener, a View built from a RecyclerView and a loader, with a fake loader
 * serving five rows two per page. The listener is set as the loader's loading listener. Each
 * request's start, error and result therefore change its loading view, error view, footer and the
 * adapter's rows. finish idles the main looper until the load ends, then 500 ms more so delayed
 * posts settle. The tests cover page counting across a failure and an empty last page, retry from
 * the error view, and pull gestures made from synthetic touch events.
 */
package com.selsaza.core.refresh;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.selsaza.core.R;
import com.selsaza.core.adapter._BaseRecyclerAdapter;
import com.selsaza.core.adapter._ViewHolder;
import com.selsaza.core.interfaces.IHttpResult;
import com.selsaza.core.interfaces.IPageData;
import com.selsaza.core.network._BaseRetrofitLoadData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rx.Observable;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SimpleRefreshListenerTest {

    /** Like the app's list entities: a page has a next page while it is not empty. */
    static class Page implements IPageData<String> {
        final List<String> list;
        Page(List<String> list) { this.list = list; }
        public List<String> getListData() { return list; }
        /**
         * The page argument is ignored. With five rows, the end is known only after a fourth,
         * empty request.
         */
        public boolean hasNextPage(int page) { return !list.isEmpty(); }
    }

    static class Result implements IHttpResult<Page> {
        final Page page;
        Result(Page page) { this.page = page; }
        public boolean isSuccess() { return true; }
        public Page getData() { return page; }
        public String getMessage() { return "ok"; }
        public String getCode() { return "200"; }
    }

    /** A server of 5 rows, 2 a page; records each page asked for. */
    static class Load extends _BaseRetrofitLoadData<String, Page> {
        final List<Integer> pages = new ArrayList<>();
        /**
         * When set, the next request fails with an IOException, but its page number is still
         * recorded first.
         */
        boolean fail;
        Load() { super("list"); }
        @Override protected Observable<IHttpResult<Page>> getHttpParams(String id, Object[] params) {
            int page = _getNextPage();
            pages.add(page);
            if (fail) return Observable.error(new IOException("down"));
            List<String> rows = new ArrayList<>();
            // Page 1 gives indexes 0 and 1, page 2 gives 2 and 3, and page 3 gives only 4 because
            // of min(5, 6). Page 4 starts at 6 and gives none. Each row is the first param plus
            // the index, e.g. "q0".
            for (int i = (page - 1) * 2; i < Math.min(5, page * 2); i++) rows.add(params[0] + "" + i);
            return cast(Observable.just(new Result(new Page(rows))));
        }
    }

    static class Adapter extends _BaseRecyclerAdapter<String> {
        /**
         * The platform's simple_list_item_1 has a TextView as its root, which is why
         * bindViewHolder can cast itemView.
         */
        Adapter() { super(android.R.layout.simple_list_item_1); }
        @Override public void bindViewHolder(_ViewHolder holder, int position, String item) { ((TextView) holder.itemView).setText(item); }
    }

    Activity activity;
    Load load;
    Adapter adapter;
    SimpleRefreshListener<String, Page> listener;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        RecyclerView recyclerView = new RecyclerView(activity);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter = new Adapter());
        root.addView(recyclerView);
        activity.setContentView(root);
        load = new Load();
        load._setOnLoadingListener(listener = new SimpleRefreshListener<>(recyclerView, load));
    }

    void finish() throws InterruptedException {
        for (int i = 0; i < 500 && load._isLoading(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(load._isLoading());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    String footer() {
        return ((TextView) listener.findViewById(R.id.footer_tv_title)).getText().toString();
    }

    @Test
    public void pagesUntilEmptyPageThenRefreshStartsAgain() throws Exception {
        // The loading view must be visible as soon as the refresh starts, before the looper has
        // run.
        load._refreshData("q");
        View loading = activity.findViewById(R.id.layout_loading);
        assertEquals(View.VISIBLE, loading.getVisibility());
        finish();
        assertEquals(View.GONE, loading.getVisibility());
        assertEquals(Arrays.asList("q0", "q1"), adapter.getListData());

        listener.onLoadMore();
        finish();
        // The failed page 3 is asked for again on the next load-more, so no rows are lost and 3
        // appears twice in the page log.
        load.fail = true;
        listener.onLoadMore();
        finish();
        load.fail = false;
        listener.onLoadMore();
        finish();
        listener.onLoadMore();
        finish();
        assertEquals(Arrays.asList("q0", "q1", "q2", "q3", "q4"), adapter.getListData());
        listener.onLoadMore(); // page 4 is empty
        finish();
        assertFalse(load.hasMoreData());
        listener.onLoadMore(); // no request any more
        // Trace: refresh 1, load-more 2, failed 3, 3 again, then empty 4; the last onLoadMore
        // added no page.
        assertEquals(Arrays.asList(1, 2, 3, 3, 4), load.pages);
        assertEquals("没有更多数据了", footer());

        // Refresh restarts at page 1 with the kept params, replaces the rows rather than
        // appending, and resets the footer to its load-more text.
        listener.onRefresh();
        finish();
        assertEquals(Arrays.asList(1, 2, 3, 3, 4, 1), load.pages);
        assertEquals(Arrays.asList("q0", "q1"), adapter.getListData());
        assertArrayEquals(new Object[]{"q"}, load._getRequestParams().requestParam);
        assertTrue(load.hasMoreData());
        assertEquals("上拉加载更多", footer());
    }

    @Test
    public void errorViewRetryReloads() throws Exception {
        load.fail = true;
        load._refreshData("q");
        finish();
        View error = activity.findViewById(R.id.layout_error);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.layout_loading).getVisibility());
        assertEquals("网络连接失败，请稍后重试", ((TextView) activity.findViewById(R.id.tv_errorMessage)).getText().toString());

        load.fail = false;
        // Retry must swap the error view for the loading view at once, then ask for page 1 again
        // with the same params.
        activity.findViewById(R.id.tv_retry).performClick();
        assertEquals(View.GONE, error.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_loading).getVisibility());
        finish();
        assertEquals(View.GONE, activity.findViewById(R.id.layout_loading).getVisibility());
        assertEquals(Arrays.asList("q0", "q1"), adapter.getListData());
        assertEquals(Arrays.asList(1, 1), load.pages);
    }

    /**
     * Sends a down, ten evenly spaced moves over 100 ms and an up at 120 ms, all at x=50. drag(50,
     * 350) is a 300 px pull down.
     */
    void drag(float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        listener.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            listener.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 50, fromY + (toY - fromY) * i / 10, 0));
        }
        listener.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 50, toY, 0));
    }

    @Test
    public void pullDownRefreshesAndPullUpLoadsMore() throws Exception {
        load._refreshData("q");
        finish();
        assertTrue(listener.getHeight() > 0);

        // The header must read as refreshing as soon as the finger lifts, before the load
        // finishes.
        drag(50, 350);
        assertEquals("正在刷新...", ((TextView) listener.findViewById(R.id.header_tv_title)).getText().toString());
        finish();
        assertEquals("下拉刷新", ((TextView) listener.findViewById(R.id.header_tv_title)).getText().toString());
        assertEquals(0, listener.getScrollY());

        // Pulling up starts a load-more. Pages read 1 (first load), 1 (pull-down) and 2, giving
        // four rows, and the view scrolls back to 0.
        drag(350, 50);
        finish();
        assertEquals(Arrays.asList(1, 1, 2), load.pages);
        assertEquals(4, adapter.getListData().size());
        assertEquals(0, listener.getScrollY());
    }
}
