/*
 * Shows photos full screen in a ViewPager and lets the user toggle each one in or out of a
 * selection capped at nine paths. initView picks the page list from the intent's type extra:
 * either the full photo list from GetPhotoListUtils, or one ImgPhoto built for each selected path.
 * The pager listener tracks the current page. The selector click flips that page's isSelected
 * flag, adds or removes its path in selectedList to match, then relabels the confirm button.
 * Confirming posts SureImgEvent and finishes, and every destroy, confirmed or not, posts
 * ShowPhotosActivityFinishEvent with both lists.
 */
package com.sohu.kuaizhan.wrapper.community.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sohu.kuaizhan.wrapper.R;
import com.sohu.kuaizhan.wrapper.activity.BaseActivity;
import com.sohu.kuaizhan.wrapper.community.GetPhotoListUtils;
import com.sohu.kuaizhan.wrapper.community.adapter.PhotoPagerAdapter;
import com.sohu.kuaizhan.wrapper.community.event.ShowPhotosActivityFinishEvent;
import com.sohu.kuaizhan.wrapper.community.event.SureImgEvent;
import com.sohu.kuaizhan.wrapper.community.model.ImgPhoto;
import com.sohu.kuaizhan.wrapper.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ShowPhotosActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mImageViewSelect;
    private TextView mTextViewSurePhoto;

    /**
     * The page the selector click acts on, kept up to date by onPageSelected.
     */
    private int currentPosition = 0;
    private List<ImgPhoto> imgPhotoList;
    private List<String> selectedList;

    /**
     * Values for the KEY_TYPE extra, which the caller sets when it starts this screen.
     */
    public static final int KEY_FROM_SELECT = 1;
    public static final int KEY_FROM_PUBLISH = 2;
    public static final int KEY_FROM_CAMERA = 3;
    public static final String KEY_TYPE = "type";
    /**
     * Intent extra holding the page index to open at. If it is absent or -1, the pager stays on
     * page 0.
     */
    public static final String KEY_CURRENT_NUM = "current_num";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The layout is set and every view is bound before BaseActivity's onCreate runs.
        setContentView(R.layout.activity_show_photos);
        initView();
        super.onCreate(savedInstanceState);
    }

    private void initView() {
        TextView mTextViewBack = (TextView) findViewById(R.id.tv_back);
        mImageViewSelect = (ImageView) findViewById(R.id.img_selector);
        mImageViewSelect.setVisibility(View.VISIBLE);
        mImageViewSelect.setOnClickListener(this);

        mTextViewBack.setOnClickListener(this);
        TextView mTextViewTitle = (TextView) findViewById(R.id.tv_show_title);
        mTextViewSurePhoto = (TextView) findViewById(R.id.tv_sure_big_photos);
        mTextViewSurePhoto.setOnClickListener(this);

        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager_photos);
        mTextViewTitle.setText(getIntent().getStringExtra("title"));

        // KEY_FROM_SELECT pages through every photo with the shared selection, and so does
        // KEY_FROM_CAMERA, whose photo just taken stands first. KEY_FROM_PUBLISH pages through only
        // the selected paths.
        if (getIntent().getIntExtra(KEY_TYPE, 0) == KEY_FROM_SELECT
                || getIntent().getIntExtra(KEY_TYPE, 0) == KEY_FROM_CAMERA) {
            imgPhotoList = GetPhotoListUtils.getInstance().getImgPhotoList();
            selectedList = GetPhotoListUtils.getInstance().getSelectedPhotoList();
        } else if (getIntent().getIntExtra(KEY_TYPE, 0) == KEY_FROM_PUBLISH) {
            selectedList = GetPhotoListUtils.getInstance().getSelectedPhotoList();
            imgPhotoList = new ArrayList<>();
            for (String path : selectedList) {
                imgPhotoList.add(new ImgPhoto(path, true));
            }
        }
        viewPager.setAdapter(new PhotoPagerAdapter(this, imgPhotoList));
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                // The selector mirrors the page's isSelected flag, which toggling below keeps in
                // step with selectedList.
                mImageViewSelect.setSelected(imgPhotoList.get(position).isSelected);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // For example, 4 opens the fifth photo of imgPhotoList.
        int currentNum = getIntent().getIntExtra(KEY_CURRENT_NUM, -1);
        if (currentNum != -1) {
            viewPager.setCurrentItem(currentNum);
        }
        // Sets the selector for the page shown at start. On an empty list, get would throw, so it
        // is skipped.
        if (!imgPhotoList.isEmpty()) {
            mImageViewSelect.setSelected(imgPhotoList.get(viewPager.getCurrentItem()).isSelected);
        }

        changeSureBtnNum();
    }

    /**
     * Relabels the confirm button. With 3 paths selected, btn_select_img_number is formatted with
     * 3 and that text is placed into btn_select. With none selected, an empty string is placed
     * there instead.
     */
    private void changeSureBtnNum() {
        int num = selectedList.size();
        String showNumber;
        if (num != 0) {
            showNumber = String.format(getString(R.string.btn_select_img_number), num);
        } else {
            showNumber = "";
        }
        mTextViewSurePhoto.setText(String.format(getString(R.string.btn_select), showNumber));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_sure_big_photos:
                // The selected paths are posted before finish, so SureImgEvent comes ahead of the
                // finish event that onDestroy posts.
                EventBus.getDefault().post(new SureImgEvent(selectedList));
                finish();
                break;

            case R.id.tv_back:
                finish();
                break;

            case R.id.img_selector:
                // The selector's own state decides whether this tap adds or removes. The page flag
                // and selectedList are updated with it, so onPageSelected shows the same state
                // when the user pages back.
                if (mImageViewSelect.isSelected()) {
                    mImageViewSelect.setSelected(false);
                    imgPhotoList.get(currentPosition).isSelected = false;
                    selectedList.remove(imgPhotoList.get(currentPosition).path);
                } else {
                    // At exactly 9 paths the add is refused, and the flag, the list and the label
                    // stay as they were.
                    if (selectedList.size() == 9) {
                        ToastUtils.showMessage(ShowPhotosActivity.this, "最多只能选择9张图片哟～");
                        break;
                    }
                    mImageViewSelect.setSelected(true);
                    imgPhotoList.get(currentPosition).isSelected = true;
                    selectedList.add(imgPhotoList.get(currentPosition).path);
                }
                changeSureBtnNum();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Posted on every exit, whether by back or confirm, carrying the flags and paths as edited
        // here. The two lists match the arguments of PhotoGridAdapter.refreshSelectPhotoList.
        EventBus.getDefault().post(new ShowPhotosActivityFinishEvent(imgPhotoList, selectedList));
        super.onDestroy();
    }
}
