/*
 * A ViewGroup that wraps its children into rows. setAdapter creates every item view at once and
 * reports taps by child index. onMeasure and onLayout use the same rule: a child starts a new row
 * when it would overflow and is not first in its row. Rows are spaced by a fixed gap of 8 dp
 * horizontally and vertically.
 */
package com.sohu.kuaizhan.wrapper.community.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.sohu.kuaizhan.wrapper.utils.DisplayUtil;

/**
 * Lays its children out in rows, left to right, starting a new row where the next child does not
 * fit. The children are the adapter's views, one an item.
 */
public class CommFlowLayout extends ViewGroup {

    private final int mSpacing;

    private OnItemClickListener mOnItemClickListener;

    public CommFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSpacing = DisplayUtil.dip2px(context, 8);
    }

    /**
     * Every item gets a fresh view, since convertView is always null here. The click listener
     * reports indexOfChild, which equals the adapter position because children are added in order.
     */
    public void setAdapter(CommFlowAdapter adapter) {
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            final View child = adapter.getView(null, i, this);
            child.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(indexOfChild(v));
                    }
                }
            });
            addView(child);
        }
        adapter.setObservable(this);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With an UNSPECIFIED width there is no limit, so all children share one row.
        int maxWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? Integer.MAX_VALUE : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int rowsHeight = 0;
        int rowHeight = 0;
        int widest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            // Because of the x > 0 test, a child wider than the row still goes at the start of a
            // row on its own, and a row is never left empty.
            if (x > 0 && x + child.getMeasuredWidth() > maxWidth) {
                rowsHeight += rowHeight + mSpacing;
                x = 0;
                rowHeight = 0;
            }
            // x includes the gap after each child, and widest subtracts it again. Example: limit
            // 100, gap 8, three children 40 wide and 20 tall. The first two fit (x ends at 96,
            // widest 88); the third starts a new row. The measured size is then width 88 and
            // height 20+8+20 = 48.
            x += child.getMeasuredWidth() + mSpacing;
            widest = Math.max(widest, x - mSpacing);
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        // resolveSize keeps to the parent's spec: EXACTLY forces the given size, and AT_MOST caps
        // the wanted one.
        setMeasuredDimension(resolveSize(widest + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(rowsHeight + rowHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The right edge is in the layout's own coordinates, so the rows here break where
        // onMeasure expected them to.
        int right = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // This is the same break rule as in onMeasure, offset by the left padding, so the
            // placed rows match the measured height.
            if (x > getPaddingLeft() && x + child.getMeasuredWidth() > right) {
                x = getPaddingLeft();
                y += rowHeight + mSpacing;
                rowHeight = 0;
            }
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            x += child.getMeasuredWidth() + mSpacing;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
