package com.sohu.kuaizhan.wrapper.community;

import com.sohu.kuaizhan.wrapper.community.model.ImgPhoto;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the lists that pass between the photo picker and the pager. They are the picker's own list
 * objects, so a change made on one side shows on the other.
 */
public class GetPhotoListUtils {

    /**
     * One instance for the whole process, so the lists outlive any one picker screen.
     */
    private static final GetPhotoListUtils INSTANCE = new GetPhotoListUtils();

    private List<ImgPhoto> mImgPhotoList = new ArrayList<>();

    private List<String> mSelectedPhotoList = new ArrayList<>();

    public static GetPhotoListUtils getInstance() {
        return INSTANCE;
    }

    public List<ImgPhoto> getImgPhotoList() {
        return mImgPhotoList;
    }

    /**
     * Keeps the given list object itself, not a copy.
     */
    public void setImgPhotoList(List<ImgPhoto> imgPhotoList) {
        mImgPhotoList = imgPhotoList;
    }

    public List<String> getSelectedPhotoList() {
        return mSelectedPhotoList;
    }

    public void setSelectedPhotoList(List<String> selectedPhotoList) {
        mSelectedPhotoList = selectedPhotoList;
    }

    /**
     * A photo just taken joins the front of the photo list, where the newest photos stand.
     */
    public void setImgPhoto(ImgPhoto imgPhoto) {
        // Every entry moves up one place. In a list of 3, the old entry at index 0 is now at index
        // 1.
        mImgPhotoList.add(0, imgPhoto);
    }
}
