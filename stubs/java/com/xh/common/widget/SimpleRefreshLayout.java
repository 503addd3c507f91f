// Stand-in for the maker's com.xh.common library class com.xh.common.widget.SimpleRefreshLayout: a
// SwipeRefreshLayout whose pull calls onRefresh and whose inner list scrolled or dragged up past its end calls
// onLoadMore.
package com.xh.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class SimpleRefreshLayout extends SwipeRefreshLayout {

    public interface OnRefreshLoadMoreListener {
        void onRefresh();

        void onLoadMore();
    }

    private OnRefreshLoadMoreListener listener;
    /** A load-more runs until finishRefresh. */
    private boolean loadingMore;

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            if (dy > 0 && !recyclerView.canScrollVertically(1)) {
                loadMore();
            }
        }
    };

    public SimpleRefreshLayout(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshLoadMoreListener(OnRefreshLoadMoreListener listener) {
        this.listener = listener;
        setOnRefreshListener(() -> {
            loadingMore = false;
            listener.onRefresh();
        });
    }

    private void loadMore() {
        if (listener != null && !loadingMore && !isRefreshing()) {
            loadingMore = true;
            post(listener::onLoadMore);
        }
    }

    /** An upward drag that the list could not follow (it is at its end, or too short to scroll) loads more too. */
    @Override
    public void onNestedScroll(@NonNull View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed,
            int type, @NonNull int[] consumed) {
        super.onNestedScroll(target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type, consumed);
        if (type == ViewCompat.TYPE_TOUCH && dyUnconsumed > 0) {
            loadMore();
        }
    }

    /** Ends the pull-down indicator and a running load-more. */
    public void finishRefresh() {
        setRefreshing(false);
        loadingMore = false;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        watch(this);
    }

    private void watch(View view) {
        if (view instanceof RecyclerView) {
            ((RecyclerView) view).removeOnScrollListener(scrollListener);
            ((RecyclerView) view).addOnScrollListener(scrollListener);
        }
        // Lists can sit inside lists (a ViewPager2's pages), so the search goes on below them.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                watch(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
