// Stand-in for the maker's com.xh.common library class com.xh.common.widget.SimpleRefreshLayout.
package com.xh.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * A SwipeRefreshLayout that also loads more: pulling down calls
 * {@link OnRefreshLoadMoreListener#onRefresh()}; a vertical RecyclerView anywhere inside it that
 * is scrolled (or dragged) past its end calls {@link OnRefreshLoadMoreListener#onLoadMore()} once,
 * until {@link #finishRefresh()} ends the load. No load-more starts while refreshing.
 */
public class SimpleRefreshLayout extends SwipeRefreshLayout {

    public interface OnRefreshLoadMoreListener {
        void onRefresh();

        void onLoadMore();
    }

    private OnRefreshLoadMoreListener refreshLoadMoreListener;
    private boolean loadingMore;
    private final Set<RecyclerView> watched = Collections.newSetFromMap(new WeakHashMap<>());

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            if (dy > 0 && isVertical(recyclerView) && !recyclerView.canScrollVertically(1)) {
                requestLoadMore();
            }
        }
    };

    public SimpleRefreshLayout(@NonNull Context context) {
        super(context);
    }

    public SimpleRefreshLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshLoadMoreListener(OnRefreshLoadMoreListener listener) {
        this.refreshLoadMoreListener = listener;
        if (listener == null) {
            setOnRefreshListener(null);
        } else {
            setOnRefreshListener(() -> {
                loadingMore = false;
                listener.onRefresh();
            });
        }
    }

    /**
     * Ends both the pull-down refresh indicator and a running load-more.
     */
    public void finishRefresh() {
        setRefreshing(false);
        loadingMore = false;
    }

    public boolean isLoadingMore() {
        return loadingMore;
    }

    private void requestLoadMore() {
        if (refreshLoadMoreListener == null || loadingMore || isRefreshing() || !isEnabled()) {
            return;
        }
        loadingMore = true;
        // Out of the scroll callback, so the listener may change the adapter freely.
        post(() -> {
            if (refreshLoadMoreListener != null) {
                refreshLoadMoreListener.onLoadMore();
            } else {
                loadingMore = false;
            }
        });
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        watchRecyclerViews(this);
    }

    private void watchRecyclerViews(View view) {
        if (view instanceof RecyclerView && !watched.contains(view)) {
            watched.add((RecyclerView) view);
            ((RecyclerView) view).addOnScrollListener(scrollListener);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                watchRecyclerViews(group.getChildAt(i));
            }
        }
    }

    private static boolean isVertical(RecyclerView recyclerView) {
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        return lm != null && lm.canScrollVertically();
    }

    /**
     * A drag that goes on after the inner list has reached its end also loads more.
     */
    @Override
    public void onNestedScroll(@NonNull View target, int dxConsumed, int dyConsumed, int dxUnconsumed,
                               int dyUnconsumed, int type, @NonNull int[] consumed) {
        super.onNestedScroll(target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type, consumed);
        if (type == ViewCompat.TYPE_TOUCH && dyUnconsumed > 0 && !target.canScrollVertically(1)) {
            requestLoadMore();
        }
    }
}
