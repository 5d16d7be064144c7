/*
 * Feeds a grid whose first cell is a camera button and whose other cells show either image
 * thumbnails or video thumbnails, depending on which constructor built the adapter. In image mode,
 * a tap on a cell's select area toggles the photo's isSelected flag and its path in both
 * selectPhotoList and the lookup set selectPhotoSet, capped at nine, then posts SelectPhotoEvent.
 * A tap on an image thumbnail asks PhotoSelectListener to show photos from that index. In video
 * mode at most one VideoPhoto is held in selectedVideo. refreshSelectPhotoList swaps in new lists
 * and rebuilds the set, and the getters hand the current selection to the caller.
 */
package com.sohu.kuaizhan.wrapper.community.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sohu.kuaizhan.wrapper.R;
import com.sohu.kuaizhan.wrapper.community.event.SelectPhotoEvent;
import com.sohu.kuaizhan.wrapper.community.model.ImgPhoto;
import com.sohu.kuaizhan.wrapper.community.model.VideoPhoto;
import com.sohu.kuaizhan.wrapper.utils.ToastUtils;
import com.squareup.picasso.Picasso;

import java.util.HashSet;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 图片选择的gridView
 */

public class PhotoGridAdapter extends BaseAdapter {
    private Context context;
    private List<ImgPhoto> photoList;
    /**
     * Only the fields of the constructor's mode are filled and the others stay null, so isImg must
     * pick which list any method touches.
     */
    private List<VideoPhoto> videoPhotoList;
    private boolean isImg = true;
    /**
     * Copy of the paths in selectPhotoList, used for constant-time contains in getImgConvertView.
     * Every add and remove on the list is repeated here.
     */
    private HashSet<String> selectPhotoSet;
    private List<String> selectPhotoList;
    private PhotoSelectListener photoSelectListener;
    private VideoSelectListener videoSelectListener;

    private int imgSize;
    /**
     * The one chosen video, or null. Cells are compared against it by reference when they are
     * bound.
     */
    private VideoPhoto selectedVideo;

    /**
     * Video mode: no selection list is passed, and selectedVideo starts as null.
     */
    public PhotoGridAdapter(Context context, List<VideoPhoto> videoPhotoList, int imgSize, VideoSelectListener videoSelectListener) {
        this.context = context;
        this.videoPhotoList = videoPhotoList;
        this.isImg = false;
        this.imgSize = imgSize;
        this.videoSelectListener = videoSelectListener;
    }

    public PhotoGridAdapter(Context context, List<ImgPhoto> photoList, int imgSize, List<String> selectPhotoList, PhotoSelectListener photoSelectListener) {
        this.context = context;
        this.photoList = photoList;
        this.isImg = true;
        this.selectPhotoList = selectPhotoList;
        // The set is a new copy, but selectPhotoList itself is kept and changed in place by
        // clicks.
        this.selectPhotoSet = new HashSet<>(selectPhotoList);
        this.imgSize = imgSize;
        this.photoSelectListener = photoSelectListener;
    }

    @Override
    public int getCount() {
        // One extra cell for the camera at position 0, so with 5 photos the count is 6.
        return (isImg ? photoList.size() : videoPhotoList.size()) + 1;
    }

    @Override
    public Object getItem(int position) {
        // Position 0 returns the Integer 0 rather than an item. Position 3 returns list element 2.
        return position == 0 ? position : (isImg ? photoList.get(position - 1) : videoPhotoList.get(position - 1));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    // the camera cell and the media cells use different layouts and holders
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is the camera cell and type 1 is any media cell. Recycled views are therefore
        // only handed back to the same builder, which keeps the holder casts valid.
        return position == 0 ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The media builders get position minus one, which is the index into photoList or
        // videoPhotoList.
        return position == 0 ? getCameraTakenView(convertView) : (isImg ? getImgConvertView(position - 1, convertView) : getVideoConvertView(position - 1, convertView));
    }

    /**
     * 第一个格式是相机
     */
    private View getCameraTakenView(View convertView) {
        CameraHolder cameraHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_take_camera_or_video, null);
            cameraHolder = new CameraHolder(convertView, imgSize);
            convertView.setTag(cameraHolder);
        } else {
            cameraHolder = (CameraHolder) convertView.getTag();
        }
        // The same camera cell serves both modes. The icon and the listener are reset on every
        // bind and call whichever listener the constructor supplied.
        if (isImg) {
            cameraHolder.imageViewCamera.setImageResource(R.drawable.ic_camera_take);
            cameraHolder.imageViewCamera.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    photoSelectListener.takePicture();
                }
            });
        } else {
            cameraHolder.imageViewCamera.setImageResource(R.drawable.ic_take_video);
            cameraHolder.imageViewCamera.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    videoSelectListener.takeVideo();
                }
            });
        }
        return convertView;
    }

    private View getImgConvertView(final int position, View convertView) {
        final ImgViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_select_photo, null);
            holder = new ImgViewHolder(convertView, imgSize);
            convertView.setTag(holder);
        } else {
            holder = (ImgViewHolder) convertView.getTag();
        }
        // Listeners are set again on each bind, because a recycled holder would otherwise keep the
        // ones for the photo it showed before.
        final ImgPhoto imgPhoto = photoList.get(position);
        holder.layoutSelected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The holder's select icon state, not imgPhoto.isSelected, decides whether this
                // tap removes or adds.
                if (holder.mImageViewSelect.isSelected()) {
                    photoList.get(position).isSelected = false;
                    selectPhotoList.remove(imgPhoto.path);
                    selectPhotoSet.remove(imgPhoto.path);
                    holder.mImageViewMask.setVisibility(View.GONE);
                    holder.mImageViewSelect.setSelected(false);
                } else {
                    // At 9 or more paths, the tap only shows a toast and returns before
                    // SelectPhotoEvent is posted.
                    if (selectPhotoList.size() >= 9) {
                        ToastUtils.showMessage(context, "最多只能选择9张图片哟～");
                        return;
                    }
                    imgPhoto.isSelected = true;
                    selectPhotoList.add(imgPhoto.path);
                    selectPhotoSet.add(imgPhoto.path);
                    holder.mImageViewMask.setVisibility(View.VISIBLE);
                    holder.mImageViewSelect.setSelected(true);
                }
                // Posted after each accepted toggle. The event carries no data.
                EventBus.getDefault().post(new SelectPhotoEvent());
            }
        });
        holder.mImageViewPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the index within photoList, so grid position 3 gives 2.
                photoSelectListener.showPhotos(position);
            }
        });
        // The tag remembers the path object last loaded into this view, so rebinding a cell to the
        // same path object skips a new Picasso request. resize keeps every thumbnail imgSize
        // square.
        if (holder.mImageViewPhoto.getTag() != imgPhoto.path) {
            Picasso.with(context).load(imgPhoto.path).resize(imgSize, imgSize).into(holder.mImageViewPhoto);
            holder.mImageViewPhoto.setTag(imgPhoto.path);
        }
        // The cell's look comes from selectPhotoSet. When the path is in the set, the photo is
        // also flagged as selected.
        if (selectPhotoSet.contains(imgPhoto.path)) {
            imgPhoto.isSelected = true;
            holder.mImageViewMask.setVisibility(View.VISIBLE);
            holder.mImageViewSelect.setSelected(true);
        } else {
            holder.mImageViewMask.setVisibility(View.GONE);
            holder.mImageViewSelect.setSelected(false);
        }

        return convertView;
    }

    private View getVideoConvertView(int position, View convertView) {
        final VideoHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_select_video, null);
            holder = new VideoHolder(convertView, imgSize);
            convertView.setTag(holder);
        } else {
            holder = (VideoHolder) convertView.getTag();
        }
        final VideoPhoto videoPhoto = videoPhotoList.get(position);
        holder.layoutSelected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unselecting clears selectedVideo, so any other video may be chosen next.
                if (holder.mImageViewSelect.isSelected()) {
                    holder.mImageViewMask.setVisibility(View.GONE);
                    holder.mImageViewSelect.setSelected(false);
                    videoPhoto.isSelected = false;
                    selectedVideo = null;
                } else {
                    // The flag is set before the check. When another video is already chosen, this
                    // video's flag is cleared again, and its cell stays unselected.
                    videoPhoto.isSelected = true;
                    if (selectedVideo != null) {
                        videoPhoto.isSelected = false;
                        ToastUtils.showMessage(context, "视频只能选择一个哦～");
                    } else {
                        selectedVideo = videoPhoto;
                        holder.mImageViewMask.setVisibility(View.VISIBLE);
                        holder.mImageViewSelect.setSelected(true);
                    }
                }
                // the confirm label counts the chosen video
                EventBus.getDefault().post(new SelectPhotoEvent());
            }
        });
        holder.mImageViewPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoSelectListener.showVideo(videoPhoto);
            }
        });
        // Unlike photos, the video thumbnail is requested on every bind, with no tag check.
        Picasso.with(context).load(videoPhoto.imgPath).resize(imgSize, imgSize).into(holder.mImageViewPhoto);
        holder.mTextViewTime.setText(videoPhoto.videoLength);
        // a recycled cell shows this video's own selection
        holder.mImageViewMask.setVisibility(videoPhoto == selectedVideo ? View.VISIBLE : View.GONE);
        holder.mImageViewSelect.setSelected(videoPhoto == selectedVideo);
        return convertView;
    }

    class CameraHolder {
        ImageView imageViewCamera;

        CameraHolder(View root, int imgSize) {
            imageViewCamera = (ImageView) root.findViewById(R.id.img_camera);
            ViewGroup.LayoutParams lp = imageViewCamera.getLayoutParams();
            // Only the height is set; the width keeps its layout value.
            lp.height = imgSize;
            imageViewCamera.setLayoutParams(lp);
        }
    }

    class ImgViewHolder {
        View mImageViewMask;
        ImageView mImageViewPhoto;
        ImageView mImageViewSelect;
        View layoutSelected;

        /**
         * The photo and the mask get the same square params object, so the mask covers exactly the
         * thumbnail.
         */
        ImgViewHolder(View root, int imgSize) {
            mImageViewMask = root.findViewById(R.id.photo_mask);
            mImageViewPhoto = (ImageView) root.findViewById(R.id.img_photo);
            mImageViewSelect = (ImageView) root.findViewById(R.id.img_select);
            layoutSelected = root.findViewById(R.id.layout_select);
            ViewGroup.LayoutParams layoutParams = mImageViewPhoto.getLayoutParams();
            layoutParams.height = imgSize;
            layoutParams.width = imgSize;
            mImageViewPhoto.setLayoutParams(layoutParams);
            mImageViewMask.setLayoutParams(layoutParams);
        }
    }

    /**
     * Reuses the photo cell's mask, select icon and select area ids, and adds only the duration
     * text.
     */
    class VideoHolder extends ImgViewHolder {
        TextView mTextViewTime;

        VideoHolder(View root, int imgSize) {
            super(root, imgSize);
            mTextViewTime = (TextView) root.findViewById(R.id.txt_show_time);
        }
    }

    /**
     * Image-mode callbacks: takePicture comes from the camera cell, and showPhotos receives a
     * photoList index from a thumbnail tap.
     */
    public interface PhotoSelectListener {
        void takePicture();

        void showPhotos(int position);
    }

    /**
     * Video-mode callbacks: takeVideo comes from the camera cell, and showVideo receives the
     * tapped VideoPhoto.
     */
    public interface VideoSelectListener {
        void takeVideo();

        void showVideo(VideoPhoto videoPhoto);
    }

    /**
     * Returns the same list the click handlers change in place. It is null in video mode.
     */
    public List<String> getSelectedPhotoList() {
        return selectPhotoList;
    }

    /**
     * Replaces both lists and rebuilds selectPhotoSet from the new paths before redrawing, so
     * every cell reads the new selection.
     */
    public void refreshSelectPhotoList(List<String> selectPhotoList, List<ImgPhoto> imgPhotoList) {
        this.selectPhotoList = selectPhotoList;
        this.photoList = imgPhotoList;
        selectPhotoSet = new HashSet<>(selectPhotoList);
        notifyDataSetChanged();
    }

    /**
     * Null when no video is chosen, and always null in image mode.
     */
    public VideoPhoto getSelectedVideo() {
        return selectedVideo;
    }
}
