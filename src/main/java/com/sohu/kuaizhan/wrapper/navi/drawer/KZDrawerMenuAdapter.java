/*
 * Supplies the rows of the navigation drawer menu from a list of MenuItem and reuses each row's
 * views through a holder kept in the view's tag. Each row shows the item's title and either its
 * icon text or a wider left indent. The selected item gets a pressed background and an indicator
 * in the theme colour. The add and clear methods change the list and then ask the list view to
 * redraw.
 */
package com.sohu.kuaizhan.wrapper.navi.drawer;

import android.content.Context;
import android.support.annotation.ColorInt;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sohu.kuaizhan.wrapper.R;
import com.sohu.kuaizhan.wrapper.navi.module.MenuItem;
import com.sohu.kuaizhan.wrapper.utils.DisplayUtil;

import java.util.List;

public class KZDrawerMenuAdapter extends BaseAdapter {

    Context mContext;

    LayoutInflater mLayoutInflater;

    @ColorInt
    int mThemeColor;

    List<MenuItem> mMenuItems;

    boolean mShouldShowIcon;

    public KZDrawerMenuAdapter(Context context, List<MenuItem> list, @ColorInt int color
            , boolean shouldShowIcon) {
        this.mContext = context;
        mLayoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mThemeColor = color;
        // The caller's list is kept, not copied, so addMenus, addMenu and clear change that same
        // list.
        mMenuItems = list;
        mShouldShowIcon = shouldShowIcon;
    }

    public void addMenus(List<MenuItem> menuItems) {
        mMenuItems.addAll(menuItems);
        notifyDataSetChanged();
    }

    public void addMenu(MenuItem menuItem) {
        mMenuItems.add(menuItem);
        notifyDataSetChanged();
    }

    public void clear() {
        mMenuItems.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return mMenuItems == null ? 0 : mMenuItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mMenuItems == null ? null : mMenuItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return mMenuItems == null ? 0 : position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DrawerMenuHolder holder = null;
        if (convertView == null) {
            holder = new DrawerMenuHolder();
            // The row is inflated without a parent, so the root layout params from the XML are not
            // applied here.
            convertView = mLayoutInflater.inflate(R.layout.kz_sdk_drawer_menu_item_layout, null);
            holder.mRootLayout = convertView.findViewById(R.id.root_view);
            holder.mMenuIcon = (TextView) convertView.findViewById(R.id.drawer_icon);
            holder.mMenuTitle = (TextView) convertView.findViewById(R.id.kz_sdk_drawer_menu_item_title);
            holder.mSelectIndicator = convertView.findViewById(R.id.select_indicator);
            // The holder is stored in the tag so that a recycled row skips the findViewById
            // lookups.
            convertView.setTag(holder);
        } else {
            holder = (DrawerMenuHolder) convertView.getTag();
        }

        bindData(holder, position);

        return convertView;
    }

    private void bindData(DrawerMenuHolder holder, int position) {
        if (mMenuItems != null && holder != null) {
            MenuItem item = mMenuItems.get(position);
            // Rows are recycled, so both branches set the background and the indicator visibility.
            // A row that last showed a selected item must be reset when it is rebound to an
            // unselected one.
            if (item.selected) {
                holder.mRootLayout.setBackgroundResource(R.color.drawer_item_pressed);
                holder.mSelectIndicator.setVisibility(View.VISIBLE);
                holder.mSelectIndicator.setBackgroundColor(mThemeColor);
            } else {
                holder.mRootLayout.setBackgroundResource(R.drawable.drawer_menu_selector);
                holder.mSelectIndicator.setVisibility(View.GONE);
            }
            // A null or empty title is shown as an empty string.
            holder.mMenuTitle.setText(TextUtils.isEmpty(item.title) ? "" : item.title);

            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.mMenuTitle.getLayoutParams();
            // Without icons the title gets a 35dp left margin to keep an indent, and with an icon
            // it sits 10dp from it. The margin is changed on the title's existing layout params
            // object.
            if (!mShouldShowIcon) {
                holder.mMenuIcon.setVisibility(View.GONE);
                lp.leftMargin = DisplayUtil.dip2px(mContext, 35);
            } else {
                holder.mMenuIcon.setText(item.icon);
                holder.mMenuIcon.setVisibility(View.VISIBLE);
                lp.leftMargin = DisplayUtil.dip2px(mContext, 10);
            }
        }
    }

    public static class DrawerMenuHolder {
        View mRootLayout;

        View mSelectIndicator;

        TextView mMenuIcon;

        TextView mMenuTitle;

    }
}
