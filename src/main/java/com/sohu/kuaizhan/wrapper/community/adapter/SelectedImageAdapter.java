/*
 * Fills a grid of chosen images, where each Photo is either a drawable resource or a local image.
 * A drawable Photo has a resId other than -1 and is shown without a close control. A local image
 * is loaded by Picasso and gets a close control that removes it from the list and redraws the
 * grid. The image view's tag holds the uri last requested, so rebinding the same photo does not
 * load it again.
 */
package com.sohu.kuaizhan.wrapper.community.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.sohu.kuaizhan.wrapper.R;
import com.sohu.kuaizhan.wrapper.community.model.Photo;
import com.sohu.kuaizhan.wrapper.community.widget.CommTextView;
import com.squareup.picasso.Picasso;

import java.util.List;

public class SelectedImageAdapter extends BaseAdapter {
    /**
     * Held by reference, so the close control removes from this list directly.
     */
    private List<Photo> mPhotoList;
    private Context mContext;
    private LayoutInflater mInflater;

    public SelectedImageAdapter(Context context, List<Photo> dataList) {
        this.mContext = context;
        this.mPhotoList = dataList;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return mPhotoList.size();
    }

    @Override
    public Object getItem(int position) {
        return mPhotoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        Holder holder;
        if (convertView == null) {
            holder = new Holder();
            convertView = mInflater.inflate(R.layout.griditem_topic_image, null);
            holder.photoImageView = (ImageView) convertView.findViewById(R.id.iv_photo);
            holder.closeTextView = (CommTextView) convertView.findViewById(R.id.tv_close);

            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        Photo photo = mPhotoList.get(position);
        // A resId of -1 marks a Photo loaded from localUri. Any other value is a drawable id.
        if (photo.resId != -1) {
            // A recycled cell may still be loading a photo, which would later cover the drawable.
            Picasso.with(mContext).cancelRequest(holder.photoImageView);
            // Clearing the tag makes the next bind of this cell to a local photo load that photo
            // afresh.
            holder.photoImageView.setTag(null);
            holder.photoImageView.setImageResource(photo.resId);
            holder.closeTextView.setVisibility(View.GONE);
        } else {
            holder.closeTextView.setVisibility(View.VISIBLE);
            holder.closeTextView.setText("\ue914");

            holder.closeTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is the one captured at bind time. notifyDataSetChanged rebinds
                    // every cell, so the listeners get the shifted positions. For example, closing
                    // index 1 of A, B, C leaves A, C, with C now at index 1.
                    mPhotoList.remove(position);
                    notifyDataSetChanged();
                }
            });

            String uri = (String) holder.photoImageView.getTag();
            String localUri = mPhotoList.get(position).localUri;
            // Loads when the view has no drawable, has no recorded uri, or records a different
            // uri. The tag is set before the request is made.
            if (holder.photoImageView.getDrawable() == null || uri == null
                    || !uri.equals(localUri)) {
                holder.photoImageView.setTag(localUri);
                Picasso.with(mContext)
                    .load(localUri)
                    .into(holder.photoImageView);
            }
        }

        return convertView;
    }

    class Holder {
        CommTextView closeTextView;
        ImageView photoImageView;
    }

}
