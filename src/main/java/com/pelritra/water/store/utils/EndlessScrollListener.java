/*
 * Calls onLoadMore once the last item is visible, and only once for each list length. A further
 * request needs the length to change, for example when a new page is appended.
 */
package com.pelritra.water.store.utils;

import android.widget.AbsListView;

/**
 * 功能：列表滚动到最后一项时通知加载下一页（每个列表长度只通知一次）
 */
public class EndlessScrollListener implements AbsListView.OnScrollListener {

    public interface LoadMoreListener {
        void onLoadMore();
    }

    private LoadMoreListener listener;
    private boolean registered = false;
    /**
     * Is the list length at which onLoadMore last fired; 0 means it has not fired yet.
     */
    private int lastTotal = 0;

    public EndlessScrollListener(LoadMoreListener listener) {
        this.listener = listener;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // 注册监听时列表会立即回调一次，那时显示的还是之前的数据，跳过
        if (!registered) {
            registered = true;
            return;
        }
        // For example, first=5, visible=5, total=10: 10 >= 10 and 10 != 0, so it fires. Later
        // scrolls at total 10 are ignored until the list grows to 20.
        if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
                && totalItemCount != lastTotal) {
            lastTotal = totalItemCount;
            listener.onLoadMore();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}
