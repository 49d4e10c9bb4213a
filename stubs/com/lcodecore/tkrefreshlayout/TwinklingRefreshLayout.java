// Stand-in for lcodecore TwinklingRefreshLayout (not served): pull down to refresh, pull up to load more.
package com.lcodecore.tkrefreshlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class TwinklingRefreshLayout extends RelativeLayout {
    private IHeaderView header;
    private IBottomView bottom;
    private RefreshListenerAdapter listener;
    private boolean enableLoadmore = true;
    private final float edgeHeight, maxHeight;
    private final int touchSlop;
    private float downY;
    private int pulling; // 1 down, -1 up, 0 none
    private boolean refreshing, loading;

    public TwinklingRefreshLayout(Context context) { this(context, null); }

    public TwinklingRefreshLayout(Context context, AttributeSet attrs) { this(context, attrs, 0); }

    public TwinklingRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        edgeHeight = 60 * getResources().getDisplayMetrics().density;
        maxHeight = 2 * edgeHeight;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setHeaderView(IHeaderView headerView) {
        if (header != null) removeView(header.getView());
        header = headerView;
        addEdge(headerView.getView(), ALIGN_PARENT_TOP, -edgeHeight);
    }

    public void setBottomView(IBottomView bottomView) {
        if (bottom != null) removeView(bottom.getView());
        bottom = bottomView;
        addEdge(bottomView.getView(), ALIGN_PARENT_BOTTOM, edgeHeight);
    }

    public void setEnableLoadmore(boolean enable) { enableLoadmore = enable; }

    /** No fling over-scroll bounce here; the callers only switch it off. */
    public void setOverScrollRefreshShow(boolean show) {}

    public void setEnableOverScroll(boolean enable) {}

    public void setOnRefreshListener(RefreshListenerAdapter refreshListener) { listener = refreshListener; }

    /** Ends a refresh: the header plays its finish, then the content slides back. */
    public void finishRefreshing() {
        if (!refreshing) return;
        refreshing = false;
        if (header == null) offset(0);
        else header.onFinish(() -> { offset(0); header.reset(); });
    }

    public void finishLoadmore() {
        if (!loading) return;
        loading = false;
        offset(0);
        if (bottom != null) { bottom.onFinish(); bottom.reset(); }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) { downY = e.getY(); pulling = 0; }
        return e.getActionMasked() == MotionEvent.ACTION_MOVE && detect(e.getY() - downY);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        float dy = e.getY() - downY;
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: downY = e.getY(); pulling = 0; break;
            case MotionEvent.ACTION_MOVE:
                detect(dy);
                if (pulling == 1) {
                    offset(Math.max(0, Math.min(dy, maxHeight)));
                    if (header != null) header.onPullingDown(dy / edgeHeight, maxHeight, edgeHeight);
                } else if (pulling == -1) {
                    offset(-Math.max(0, Math.min(-dy, maxHeight)));
                    if (bottom != null) bottom.onPullingUp(-dy / edgeHeight, maxHeight, edgeHeight);
                }
                break;
            case MotionEvent.ACTION_UP: case MotionEvent.ACTION_CANCEL: release(); break;
        }
        return true;
    }

    /** Decides once per gesture whether it pulls the content down or up. */
    private boolean detect(float dy) {
        if (pulling == 0 && !refreshing && !loading) {
            if (dy > touchSlop && !canScroll(content(), -1)) pulling = 1;
            else if (dy < -touchSlop && enableLoadmore && !canScroll(content(), 1)) pulling = -1;
        }
        return pulling != 0;
    }

    private void release() {
        View c = content();
        float off = c == null ? 0 : Math.abs(c.getTranslationY());
        if (pulling == 1 && off >= edgeHeight) {
            refreshing = true;
            offset(edgeHeight);
            if (header != null) header.startAnim(maxHeight, edgeHeight);
            if (listener != null) listener.onRefresh(this);
        } else if (pulling == -1 && off >= edgeHeight) {
            loading = true;
            offset(-edgeHeight);
            if (bottom != null) bottom.startAnim(maxHeight, edgeHeight);
            if (listener != null) listener.onLoadMore(this);
        } else if (pulling != 0) {
            if (pulling == 1 && header != null) header.onPullReleasing(off / edgeHeight, maxHeight, edgeHeight);
            if (pulling == -1 && bottom != null) bottom.onPullReleasing(off / edgeHeight, maxHeight, edgeHeight);
            offset(0);
        }
        pulling = 0;
    }

    private void offset(float y) {
        View c = content();
        if (c != null) c.setTranslationY(y);
        if (header != null) header.getView().setTranslationY(-edgeHeight + Math.max(y, 0));
        if (bottom != null) bottom.getView().setTranslationY(edgeHeight + Math.min(y, 0));
    }

    private void addEdge(View v, int rule, float hiddenY) {
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, (int) edgeHeight);
        lp.addRule(rule);
        v.setTranslationY(hiddenY);
        addView(v, lp);
    }

    /** The first child that is neither the header nor the bottom view. */
    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            if ((header == null || v != header.getView()) && (bottom == null || v != bottom.getView())) return v;
        }
        return null;
    }

    private static boolean canScroll(View v, int direction) {
        if (v == null || v.getVisibility() != VISIBLE) return false;
        if (v.canScrollVertically(direction)) return true;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) if (canScroll(g.getChildAt(i), direction)) return true;
        }
        return false;
    }
}
