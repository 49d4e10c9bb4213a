// Stand-in for hongyang FlowLayout's TagAdapter (not served): turns each item into a tag view.
package com.zhy.view.flowlayout;

import android.view.View;
import java.util.ArrayList;
import java.util.List;

public abstract class TagAdapter<T> {
    private final List<T> datas;

    /** A null list gives no tags. */
    public TagAdapter(List<T> datas) {
        this.datas = datas == null ? new ArrayList<>() : datas;
    }

    public abstract View getView(FlowLayout parent, int position, T t);

    int getCount() { return datas.size(); }

    T getItem(int position) { return datas.get(position); }
}
