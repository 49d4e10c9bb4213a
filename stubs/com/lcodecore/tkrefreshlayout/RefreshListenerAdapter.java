// Stand-in for TwinklingRefreshLayout's RefreshListenerAdapter (not served).
package com.lcodecore.tkrefreshlayout;

public abstract class RefreshListenerAdapter {
    /** A pull down past the header height was released. */
    public void onRefresh(TwinklingRefreshLayout refreshLayout) {}

    /** A pull up past the bottom height was released (when load-more is on). */
    public void onLoadMore(TwinklingRefreshLayout refreshLayout) {}
}
