// Stand-in for TwinklingRefreshLayout's OnAnimEndListener (not served).
package com.lcodecore.tkrefreshlayout;

public interface OnAnimEndListener {
    void onAnimEnd();
}
