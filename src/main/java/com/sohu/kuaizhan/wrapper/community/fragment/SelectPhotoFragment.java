/*
 * Lets the user pick photos or one video from a grid, or capture new ones with the camera, and
 * hands the choice back through EventBus. The isPhoto flag picks the mode. It starts false, so the
 * fragment runs in video mode unless setImgList is called before the view is created. In
 * onCreateView, isPhoto decides which adapter and listener are built, and every later method
 * branches on it. Selection changes arrive as events: SelectPhotoEvent relabels the confirm
 * button, and ShowPhotosActivityFinishEvent replaces both lists after the preview screen closes.
 * Confirming posts SureImgEvent or ShowVideoEvent and finishes the host activity.
 */
package com.sohu.kuaizhan.wrapper.community.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.sohu.kuaizhan.wrapper.KZApplication;
import com.sohu.kuaizhan.wrapper.R;
import com.sohu.kuaizhan.wrapper.community.GetPhotoListUtils;
import com.sohu.kuaizhan.wrapper.community.activity.ShowPhotosActivity;
import com.sohu.kuaizhan.wrapper.community.adapter.PhotoGridAdapter;
import com.sohu.kuaizhan.wrapper.community.event.SelectPhotoEvent;
import com.sohu.kuaizhan.wrapper.community.event.ShowPhotosActivityFinishEvent;
import com.sohu.kuaizhan.wrapper.community.event.ShowVideoEvent;
import com.sohu.kuaizhan.wrapper.community.event.SureImgEvent;
import com.sohu.kuaizhan.wrapper.community.model.ImgPhoto;
import com.sohu.kuaizhan.wrapper.community.model.VideoPhoto;
import com.sohu.kuaizhan.wrapper.utils.BitmapUtils;
import com.sohu.kuaizhan.wrapper.utils.DisplayUtil;
import com.sohu.kuaizhan.wrapper.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 一个Fragment，设置使用哪个图片目录
 */
public class SelectPhotoFragment extends Fragment implements View.OnClickListener {
    /**
     * Argument key for the directory name shown above the grid.
     */
    public static final String KEY_DIR = "dir";

    /**
     * Request codes passed to the host activity's startActivityForResult; onActivityResult tells
     * photo results from video results by them.
     */
    private static final int REQUEST_TAKE_PHOTO = 1;

    private static final int REQUEST_TAKE_VIDEO = 2;

    private GridView mGridViewPhotos;

    private TextView mTextViewDir;

    private TextView mTextViewSurePhotos;

    /**
     * Images shown in photo mode, replaced by a non-empty setImgList call and by
     * ShowPhotosActivityFinishEvent.
     */
    private List<ImgPhoto> imgList = new ArrayList<>();

    private List<VideoPhoto> videoList = new ArrayList<>();

    private PhotoGridAdapter photoGridAdapter;

    private PhotoGridAdapter videoGridAdapter;

    /**
     * Selected image paths handed to the photo adapter at creation; later reads of the selection
     * go through the adapter instead.
     */
    private List<String> selectPhotoList = new ArrayList<>();

    /**
     * Host activity captured in onAttach, used in onCreateView to build adapters and measure
     * sizes.
     */
    private Activity context;

    /**
     * false means video mode; only setImgList and setVideoList change it.
     */
    private boolean isPhoto = false;

    private String title;

    /**
     * File the camera writes the next photo to; set when capture starts and cleared when its
     * result arrives.
     */
    private File mPhotoFile;

    /**
     * File the camera records the next video into; its path becomes the posted video.
     */
    private File mVideoFile;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // the camera may outlive this process, so the files it writes to are kept in the state
        if (savedInstanceState != null) {
            mPhotoFile = (File) savedInstanceState.getSerializable("photo_file");
            mVideoFile = (File) savedInstanceState.getSerializable("video_file");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("photo_file", mPhotoFile);
        outState.putSerializable("video_file", mVideoFile);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Subscribes to SelectPhotoEvent and ShowPhotosActivityFinishEvent.
        EventBus.getDefault().register(this);
        View view = inflater.inflate(R.layout.fragment_select_photo, null);

        mGridViewPhotos = (GridView) view.findViewById(R.id.gv_photos);

        mTextViewDir = (TextView) view.findViewById(R.id.tv_photo_dir);
        // Arguments must be present and hold the directory label under KEY_DIR.
        mTextViewDir.setText(getArguments().getString(KEY_DIR));

        // Title forwarded to ShowPhotosActivity on both the gallery and camera launch paths.
        title = getArguments().getString("title");

        mTextViewSurePhotos = (TextView) view.findViewById(R.id.tv_sure_big_photos);
        mTextViewSurePhotos.setOnClickListener(this);

        if (isPhoto) {
            // Cell width is one third of the screen after 40dp of padding. For example, if 40dp
            // converts to 120px, a 1080px screen gives (1080 - 120) / 3 = 320px.
            photoGridAdapter = new PhotoGridAdapter(context, imgList, (KZApplication.getInstance().mScreenWidth - DisplayUtil.dip2px(context, 40.0F)) / 3, selectPhotoList, new PhotoGridAdapter.PhotoSelectListener() {
                @Override
                public void showPhotos(int position) {
                    // The preview screen gets the image list and current selection from the
                    // GetPhotoListUtils singleton rather than intent extras, so both are stored
                    // before launching.
                    GetPhotoListUtils.getInstance().setImgPhotoList(imgList);
                    GetPhotoListUtils.getInstance().setSelectedPhotoList(photoGridAdapter.getSelectedPhotoList());
                    Intent intent = new Intent(getActivity(), ShowPhotosActivity.class);
                    intent.putExtra("title", title);
                    intent.putExtra(ShowPhotosActivity.KEY_TYPE, ShowPhotosActivity.KEY_FROM_SELECT);
                    // Position of the tapped cell, so the preview opens at that image.
                    intent.putExtra(ShowPhotosActivity.KEY_CURRENT_NUM, position);
                    getActivity().startActivity(intent);
                }

                @Override
                public void takePicture() {
                    // The camera writes the picture to this file, and onActivityResult finds it
                    // again through mPhotoFile.
                    File outputFile = FileUtils.getOutputMediaFile(getActivity(), FileUtils.MEDIA_TYPE_IMAGE);
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(outputFile));
                    getActivity().startActivityForResult(intent, REQUEST_TAKE_PHOTO);
                    mPhotoFile = outputFile;
                }
            });
            mGridViewPhotos.setAdapter(photoGridAdapter);
        } else {
            // Video cells are a third of the screen width minus 20px, for example 1080 / 3 - 20 =
            // 340px.
            videoGridAdapter = new PhotoGridAdapter(context, videoList, (DisplayUtil.getScreenWidth(context) / 3) - 20, new PhotoGridAdapter.VideoSelectListener() {
                @Override
                public void showVideo(VideoPhoto videoPhoto) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(new File(videoPhoto.videoPath)), "video/*");
                    startActivity(intent);
                }

                @Override
                public void takeVideo() {
                    // Stored before launch so that onActivityResult can post this path once
                    // recording succeeds.
                    mVideoFile = FileUtils.getOutputMediaFile(getActivity(), FileUtils.MEDIA_TYPE_VIDEO);
                    Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mVideoFile));
                    getActivity().startActivityForResult(intent, REQUEST_TAKE_VIDEO);
                }
            });
            mGridViewPhotos.setAdapter(videoGridAdapter);
        }

        // Sets the initial button label; it needs the adapter built just above.
        changeTextViewSureNum();

        return view;
    }

    /**
     * Switches to photo mode even for an empty list, but an empty list keeps the current image and
     * selection lists instead of replacing them.
     */
    public void setImgList(List<ImgPhoto> imgList, List<String> selectPhotoList) {
        isPhoto = true;
        if (!imgList.isEmpty()) {
            this.imgList = imgList;
            this.selectPhotoList = selectPhotoList;
        }
    }

    /**
     * Reads the adapter's selection, so it works only in photo mode after the view exists.
     */
    public List<String> getSelectPhotoList() {
        return photoGridAdapter.getSelectedPhotoList();
    }

    /**
     * Switches to video mode; an empty list leaves the current video list in place.
     */
    public void setVideoList(List<VideoPhoto> videoList) {
        isPhoto = false;
        if (!videoList.isEmpty())
            this.videoList = videoList;
    }

    @Subscribe
    public void refreshSelectedList(ShowPhotosActivityFinishEvent event) {
        selectPhotoList = event.selectedPhotoList;
        imgList = event.imgPhotoList;
        photoGridAdapter.refreshSelectPhotoList(selectPhotoList, imgList);
        changeTextViewSureNum();
    }

    private void changeTextViewSureNum() {
        if (isPhoto) {
            // A count appears only when something is selected. With 0 selected the label is the
            // bare confirm text; with 3 selected the count string for 3 is inserted into it.
            int photoNum = photoGridAdapter.getSelectedPhotoList().size();
            String selectNum = "";
            if (photoNum != 0) {
                selectNum = String.format(getString(R.string.btn_select_img_number), photoNum);
            }
            mTextViewSurePhotos.setText(String.format(getString(R.string.btn_select), selectNum));
        } else {
            String selectNum = "";
            // Video mode holds at most one selection, so the count is fixed at 1 whenever a video
            // is selected.
            if (videoGridAdapter.getSelectedVideo() != null) {
                selectNum = String.format(getString(R.string.btn_select_video_number), 1);
            }
            mTextViewSurePhotos.setText(String.format(getString(R.string.btn_select), selectNum));
        }
    }

    @Subscribe
    public void changeTextViewSurePhotos(SelectPhotoEvent event) {
        changeTextViewSureNum();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onAttach(Activity activity) {
        // Kept here because onCreateView needs it to construct the adapters.
        context = activity;
        super.onAttach(activity);
    }

    @Override
    public void onClick(View v) {
        // Both branches close the host activity right after posting, so the receiver must already
        // be subscribed.
        if (isPhoto) {
            EventBus.getDefault().post(new SureImgEvent(photoGridAdapter.getSelectedPhotoList()));
            getActivity().finish();
        } else {
            EventBus.getDefault().post(new ShowVideoEvent(videoGridAdapter.getSelectedVideo()));
            getActivity().finish();
        }

    }

    /**
     * Results reach this method only if the host activity forwards them, since both launches went
     * through getActivity().
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_TAKE_PHOTO) {
            File save = mPhotoFile;
            // Cleared before the result check, so a cancelled capture leaves no file reference
            // behind.
            mPhotoFile = null;
            if (resultCode == Activity.RESULT_OK) {
                // The saved picture is passed through BitmapUtils.changePhotoDegree, and the path
                // of the file it returns is what gets previewed.
                String path = BitmapUtils.changePhotoDegree(getActivity(), save.getPath()).getPath();
                Intent intent = new Intent(getActivity(), ShowPhotosActivity.class);
                // The new photo travels through the GetPhotoListUtils singleton, like the gallery
                // path, not through intent extras.
                GetPhotoListUtils.getInstance().setImgPhoto(new ImgPhoto(path));
                intent.putExtra("title", title);
                // KEY_FROM_CAMERA opens the preview with the photo just taken first; KEY_FROM_SELECT
                // opens the gallery preview.
                intent.putExtra(ShowPhotosActivity.KEY_TYPE, ShowPhotosActivity.KEY_FROM_CAMERA);
                getActivity().startActivity(intent);
            }
        } else if (requestCode == REQUEST_TAKE_VIDEO && resultCode == Activity.RESULT_OK) {
            // The video just recorded is the chosen one.
            EventBus.getDefault().post(new ShowVideoEvent(new VideoPhoto(mVideoFile.getPath(), null, "")));
            // Closes the picker at once, so a recorded video needs no confirm tap; the posted
            // VideoPhoto has a null thumbnail path and an empty length.
            getActivity().finish();
        }
    }



}
