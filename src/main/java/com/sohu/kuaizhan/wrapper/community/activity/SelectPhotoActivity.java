/*
 * Builds the media picker: it reads the device's images or videos from MediaStore, newest first,
 * and hands them to a SelectPhotoFragment. For photos, the list and an empty selection list are
 * the same objects stored in GetPhotoListUtils, so the pager and the fragment share them. When the
 * system rebuilds the activity, the old fragment's saved state is moved into the new fragment
 * before the new one replaces it. Camera results reach the fragment through onActivityResult. A
 * SureImgEvent on the default EventBus closes the screen; the subscription lasts from onCreate to
 * onDestroy.
 */
package com.sohu.kuaizhan.wrapper.community.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;

import com.sohu.kuaizhan.wrapper.R;
import com.sohu.kuaizhan.wrapper.activity.BaseActivity;
import com.sohu.kuaizhan.wrapper.community.GetPhotoListUtils;
import com.sohu.kuaizhan.wrapper.community.event.SureImgEvent;
import com.sohu.kuaizhan.wrapper.community.fragment.SelectPhotoFragment;
import com.sohu.kuaizhan.wrapper.community.model.ImgPhoto;
import com.sohu.kuaizhan.wrapper.community.model.VideoPhoto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * The picker: SelectPhotoFragment over the device's images, or with KEY_VIDEO over its videos,
 * newest first. It closes once a photo selection is confirmed, here or in the pager.
 */
public class SelectPhotoActivity extends BaseActivity {

    public static final String KEY_VIDEO = "video";

    private SelectPhotoFragment mFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_photo);
        // Registered here and unregistered in onDestroy, so the subscription covers the activity's
        // whole life.
        EventBus.getDefault().register(this);
        boolean video = getIntent().getBooleanExtra(KEY_VIDEO, false);
        mFragment = new SelectPhotoFragment();
        Bundle arguments = new Bundle();
        // The fragment gets the "all videos" or "all photos" label as its directory name, picked
        // by the same flag that chooses the query.
        arguments.putString(SelectPhotoFragment.KEY_DIR, getString(video ? R.string.all_videos : R.string.all_photos));
        // Passes on the caller's "title" extra, which is null when the caller gave none.
        arguments.putString("title", getIntent().getStringExtra("title"));
        mFragment.setArguments(arguments);
        if (video) {
            mFragment.setVideoList(queryVideos());
        } else {
            List<ImgPhoto> photos = queryPhotos();
            List<String> selected = new ArrayList<>();
            // The singleton and the fragment get the very same list objects, so a selection made
            // in the pager shows in the picker, and the reverse.
            GetPhotoListUtils.getInstance().setImgPhotoList(photos);
            GetPhotoListUtils.getInstance().setSelectedPhotoList(selected);
            mFragment.setImgList(photos, selected);
        }
        // A picker rebuilt by the system takes over the state of the fragment it had, such as the
        // file that the camera writes to.
        SelectPhotoFragment restored = (SelectPhotoFragment) getFragmentManager().findFragmentById(R.id.layout_fragment);
        // On a fresh start the container is empty and this is null; it is only set after the
        // system has restored the previous fragment.
        if (restored != null) {
            // setInitialSavedState is only allowed before a fragment is added, which is why it
            // comes before the replace below.
            mFragment.setInitialSavedState(getFragmentManager().saveFragmentInstanceState(restored));
        }
        // replace removes the restored fragment, so only the new one, now carrying the old state,
        // stays in the container.
        getFragmentManager().beginTransaction().replace(R.id.layout_fragment, mFragment).commit();
    }

    private List<ImgPhoto> queryPhotos() {
        List<ImgPhoto> photos = new ArrayList<>();
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                photos.add(new ImgPhoto("file://" + cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA))));
            }
            cursor.close();
        }
        return photos;
    }

    /**
     * Runs two queries: first a map from video id to thumbnail path, then the videos by date. A
     * video with no thumbnail row gets null as its thumbnail. When several thumbnails share one
     * video id, the last one read wins.
     */
    private List<VideoPhoto> queryVideos() {
        Map<Long, String> thumbnails = new HashMap<>();
        Cursor cursor = getContentResolver().query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Thumbnails.VIDEO_ID, MediaStore.Video.Thumbnails.DATA}, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                thumbnails.put(cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Thumbnails.VIDEO_ID)),
                        "file://" + cursor.getString(cursor.getColumnIndex(MediaStore.Video.Thumbnails.DATA)));
            }
            cursor.close();
        }
        List<VideoPhoto> videos = new ArrayList<>();
        cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION},
                null, null, MediaStore.Video.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // DURATION is in milliseconds and is truncated to whole seconds: 125400 ms gives
                // 125 s, which formats as "2:05".
                long seconds = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DURATION)) / 1000;
                videos.add(new VideoPhoto(cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA)),
                        thumbnails.get(cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media._ID))),
                        String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60)));
            }
            cursor.close();
        }
        return videos;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The fragment only sees the result because it is forwarded below; the system does not
        // deliver it to the fragment here.
        super.onActivityResult(requestCode, resultCode, data);
        // the fragment starts the camera through this activity, so the result comes here
        mFragment.onActivityResult(requestCode, resultCode, data);
    }

    @Subscribe
    public void onPhotosConfirmed(SureImgEvent event) {
        // A confirmed selection from this screen or from the pager ends the picker; the photos
        // themselves stay in GetPhotoListUtils.
        finish();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
