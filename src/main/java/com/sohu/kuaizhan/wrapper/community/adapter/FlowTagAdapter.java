/*
 * Supplies CommFlowLayout with one TextView per tag. Its text, selected state, background and text
 * colour are set from the tag's name and selected flag on every call.
 */
package com.sohu.kuaizhan.wrapper.community.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sohu.kuaizhan.wrapper.R;
import com.sohu.kuaizhan.wrapper.community.model.Tag;
import com.sohu.kuaizhan.wrapper.community.widget.CommFlowAdapter;
import com.sohu.kuaizhan.wrapper.utils.DisplayUtil;

import java.util.List;

/**
 * A tag's view is its name on a background, filled in the theme colour while it is selected.
 */
public class FlowTagAdapter extends CommFlowAdapter {

    private final Context mContext;

    private final List<Tag> mTagList;

    public FlowTagAdapter(Context context, List<Tag> tagList) {
        mContext = context;
        mTagList = tagList;
    }

    @Override
    public int getCount() {
        return mTagList.size();
    }

    @Override
    public View getView(View convertView, int position, ViewGroup parent) {
        TextView textView = (TextView) convertView;
        // Padding is set only when a new view is made; a reused view keeps its own.
        if (textView == null) {
            textView = new TextView(mContext);
            int padding = DisplayUtil.dip2px(mContext, 8);
            // The vertical padding is half the horizontal padding, 8 dp at the sides and about 4
            // dp above and below, which makes the pill shape.
            textView.setPadding(padding, padding / 2, padding, padding / 2);
        }
        Tag tag = mTagList.get(position);
        textView.setText(tag.name);
        // Every state-dependent property is set on each call, because a reused view may still show
        // the other state.
        textView.setSelected(tag.selected);
        textView.setBackgroundResource(tag.selected ? R.drawable.shape_video_confirm_selected
                : R.drawable.shape_video_confirm_unselected);
        // Selected tags get white text on the selected background; the rest get the secondary text
        // colour.
        textView.setTextColor(mContext.getResources().getColor(tag.selected ? R.color.white : R.color.comm_second_text));
        return textView;
    }
}
