/*
 * Supplies views to a ViewGroup that is registered from within this package. It refreshes that
 * group's existing children in place by passing each one back to getView as its convertView.
 * Children are never added or removed, so the child count, not getCount, decides how many are
 * rebound.
 */
package com.sohu.kuaizhan.wrapper.community.widget;

import android.view.View;
import android.view.ViewGroup;

/**
 * 仿CommFlow中的Adapter模式
 */
public abstract class CommFlowAdapter {

    private ViewGroup mObservable;

    abstract public int getCount();

    abstract public View getView(View convertView, int position, ViewGroup parent);

    void setObservable(ViewGroup viewGroup) {
        this.mObservable = viewGroup;
    }

    public void notifyDataSetChanged() {
        if (mObservable != null) {
            int nCount = mObservable.getChildCount();

            for (int i = 0; i < nCount; i++) {
                getView(mObservable.getChildAt(i), i, mObservable);
            }
        }
    }

    public void notifyDataChanged(int position) {
        if (mObservable != null) {
            // Both notify methods do nothing until a group is set. After that, a position outside
            // 0 to childCount-1 throws.
            if (position < 0 || position > mObservable.getChildCount() - 1) {
                throw new IllegalArgumentException("wrong position!");
            }
            getView(mObservable.getChildAt(position), position, mObservable);
        }
    }
}
