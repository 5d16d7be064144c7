/*
 * A ViewPager adapter that makes one full-size ImageView per photo and loads it with Picasso.
 * Pages are created in instantiateItem and removed in destroyItem.
 */
package com.sohu.kuaizhan.wrapper.community.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sohu.kuaizhan.wrapper.community.model.ImgPhoto;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

/**
 * One page a photo, each shown whole. A path with a scheme is loaded as an address, any other as a
 * file.
 */
public class PhotoPagerAdapter extends PagerAdapter {

    private final Context mContext;

    private final List<ImgPhoto> mPhotoList;

    public PhotoPagerAdapter(Context context, List<ImgPhoto> photoList) {
        mContext = context;
        mPhotoList = photoList;
    }

    @Override
    public int getCount() {
        return mPhotoList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page key returned by instantiateItem is the ImageView itself, so a page matches only
        // its own view.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        String path = mPhotoList.get(position).path;
        if (path.contains("://")) {
            Picasso.with(mContext).load(path).into(imageView);
        } else {
            Picasso.with(mContext).load(new File(path)).into(imageView);
        }
        // The view is added at full size, and FIT_CENTER scales the photo to fit inside it without
        // cropping.
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the ImageView made in instantiateItem, so this removes exactly that page.
        container.removeView((View) object);
    }
}
