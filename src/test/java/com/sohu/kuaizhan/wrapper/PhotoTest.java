/*
 * Robolectric tests of picking photos for a post: from the reply panel's add tile into the picker
 * grid, the full-screen pager and the camera, then back into the panel. TestSupport fills the fake
 * media store and the image files. The picker and pager share one selection, shown in the done
 * label as a count out of nine, and a tenth pick is refused. The last test checks BitmapUtils
 * turning a JPEG upright under native graphics.
 */
package com.sohu.kuaizhan.wrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.GridView;
import android.widget.TextView;

import com.sohu.kuaizhan.wrapper.community.activity.PublishTopicActivity;
import com.sohu.kuaizhan.wrapper.community.activity.SelectPhotoActivity;
import com.sohu.kuaizhan.wrapper.community.activity.ShowPhotosActivity;
import com.sohu.kuaizhan.wrapper.community.model.Photo;
import com.sohu.kuaizhan.wrapper.utils.BitmapUtils;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PhotoTest {

    private PublishTopicActivity mPublish;

    private GridView mPanel;

    /** The reply panel's picture tab, and the picker opened from its add tile. */
    private SelectPhotoActivity openPicker() {
        // Opens the picture tab and checks that its only tile is the add tile. It then taps that
        // tile and builds the picker from the Intent the tap started.
        mPublish = TestSupport.openPublishScreen();
        mPublish.findViewById(R.id.layout_image).performClick();
        mPanel = (GridView) mPublish.findViewById(R.id.layout_pic);
        // With no photos chosen yet the add tile is item 0.
        assertEquals(R.drawable.ic_add, ((Photo) mPanel.getAdapter().getItem(0)).resId);
        mPanel.performItemClick(null, 0, 0);
        Intent intent = shadowOf(mPublish).getNextStartedActivity();
        return Robolectric.buildActivity(SelectPhotoActivity.class, intent).setup().get();
    }

    private static void tapSelector(GridView grid, int position) {
        // Taps the selection mark; tapping the photo itself opens the pager instead.
        TestSupport.cell(grid, position).findViewById(R.id.layout_select).performClick();
    }

    private static String label(Activity activity) {
        return ((TextView) activity.findViewById(R.id.tv_sure_big_photos)).getText().toString();
    }

    private List<String> panelPhotos() {
        List<String> uris = new java.util.ArrayList<>();
        // Stops before the last item, the add tile, so only chosen photos are listed.
        for (int i = 0; i < mPanel.getAdapter().getCount() - 1; i++) {
            uris.add(((Photo) mPanel.getAdapter().getItem(i)).localUri);
        }
        return uris;
    }

    @Test
    public void chosenPhotosReachThePanelAndCanBeRemoved() throws Exception {
        List<String> images = TestSupport.mediaFiles("img", 3);
        TestSupport.mediaStore(images, Collections.<String>emptyList());
        SelectPhotoActivity picker = openPicker();
        GridView grid = (GridView) picker.findViewById(R.id.gv_photos);
        // Three images plus the camera cell at position 0 make 4 cells, so image i sits in cell i
        // + 1.
        assertEquals(4, grid.getAdapter().getCount());
        assertEquals("所有图片", ((TextView) picker.findViewById(R.id.tv_photo_dir)).getText().toString());

        // Selects cells 3, 1 and 2, then unselects 1. Two remain in the order chosen, so the panel
        // gets image 2 and then image 1.
        tapSelector(grid, 3);
        tapSelector(grid, 1);
        tapSelector(grid, 2);
        tapSelector(grid, 1);
        assertEquals("完成(2/9)", label(picker));
        picker.findViewById(R.id.tv_sure_big_photos).performClick();

        assertTrue(picker.isFinishing());
        assertEquals(java.util.Arrays.asList("file://" + images.get(2), "file://" + images.get(1)), panelPhotos());
        // Closing the first panel cell removes image 2, leaving image 1.
        TestSupport.cell(mPanel, 0).findViewById(R.id.tv_close).performClick();
        assertEquals(Collections.singletonList("file://" + images.get(1)), panelPhotos());

        // a cell still loading a photo, rebound to the add tile, keeps the tile
        try (FileOutputStream out = new FileOutputStream(images.get(1))) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Picasso.with(mPublish).invalidate("file://" + images.get(1));
        // A view bound to photo cell 0 is rebound to position 1, the add tile, before its load can
        // finish. After the panel's own cell has loaded, the recycled view must still show the add
        // icon and not the late photo.
        View recycled = mPanel.getAdapter().getView(0, null, mPanel);
        mPanel.getAdapter().getView(1, recycled, mPanel);
        ImageView loaded = (ImageView) TestSupport.cell(mPanel, 0).findViewById(R.id.iv_photo);
        TestSupport.waitFor(() -> {
            SystemClock.sleep(50); // Picasso hands loads on after a delay on this clock
            return loaded.getDrawable() != null;
        });
        assertEquals(R.drawable.ic_add, shadowOf(((ImageView) recycled.findViewById(R.id.iv_photo)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void tenthPhotoIsRefusedInPickerAndPager() throws Exception {
        TestSupport.mediaStore(TestSupport.mediaFiles("img", 10), Collections.<String>emptyList());
        SelectPhotoActivity picker = openPicker();
        GridView grid = (GridView) picker.findViewById(R.id.gv_photos);
        // Cells 1 to 10 are tapped; the tenth is refused with a toast and the count stays at 9.
        for (int i = 1; i <= 10; i++) {
            tapSelector(grid, i);
        }
        assertEquals("最多只能选择9张图片哟～", ShadowToast.getTextOfLatestToast());
        assertEquals("完成(9/9)", label(picker));

        ShadowToast.reset();
        // Opens the pager on the unselected tenth photo. Selecting it there is refused the same
        // way and leaves its mark off.
        TestSupport.cell(grid, 10).findViewById(R.id.img_photo).performClick();
        Intent intent = shadowOf(picker).getNextStartedActivity();
        ShowPhotosActivity pager = Robolectric.buildActivity(ShowPhotosActivity.class, intent).setup().get();
        pager.findViewById(R.id.img_selector).performClick();
        assertEquals("最多只能选择9张图片哟～", ShadowToast.getTextOfLatestToast());
        assertFalse(pager.findViewById(R.id.img_selector).isSelected());
        assertEquals("完成(9/9)", label(pager));
    }

    @Test
    public void pagerTogglesTheSharedSelection() throws Exception {
        List<String> images = TestSupport.mediaFiles("img", 3);
        TestSupport.mediaStore(images, Collections.<String>emptyList());
        SelectPhotoActivity picker = openPicker();
        GridView grid = (GridView) picker.findViewById(R.id.gv_photos);
        tapSelector(grid, 1);

        // leaving the pager after deselecting photo 1 refreshes the picker
        TestSupport.cell(grid, 1).findViewById(R.id.img_photo).performClick();
        // The pager opens on photo 1, already selected. Unselecting it and leaving through back
        // and the full teardown leaves the picker's label with no count.
        ActivityController<ShowPhotosActivity> first = Robolectric.buildActivity(ShowPhotosActivity.class,
                shadowOf(picker).getNextStartedActivity()).setup();
        assertTrue(first.get().findViewById(R.id.img_selector).isSelected());
        first.get().findViewById(R.id.img_selector).performClick();
        first.get().findViewById(R.id.tv_back).performClick();
        first.pause().stop().destroy();
        assertEquals("完成", label(picker));

        TestSupport.cell(grid, 3).findViewById(R.id.img_photo).performClick();
        Intent intent = shadowOf(picker).getNextStartedActivity();
        // Cell 3 holds the third image, so the pager opens at index 2: the cell minus one for the
        // camera cell.
        assertEquals(2, intent.getIntExtra(ShowPhotosActivity.KEY_CURRENT_NUM, -1));
        ShowPhotosActivity pager = Robolectric.buildActivity(ShowPhotosActivity.class, intent).setup().get();
        assertEquals("title", ((TextView) pager.findViewById(R.id.tv_show_title)).getText().toString());
        pager.findViewById(R.id.img_selector).performClick();
        assertEquals("完成(1/9)", label(pager));
        ViewPager pages = (ViewPager) pager.findViewById(R.id.viewpager_photos);
        // Paging away and back reads the selection for index 2 again, and it stays selected.
        pages.setCurrentItem(0);
        pages.setCurrentItem(2);
        assertTrue(pager.findViewById(R.id.img_selector).isSelected());
        // Finishing from the pager closes the picker as well and puts the one photo into the
        // panel.
        pager.findViewById(R.id.tv_sure_big_photos).performClick();

        assertTrue(picker.isFinishing());
        assertEquals(Collections.singletonList("file://" + images.get(2)), panelPhotos());
    }

    @Test
    public void photoTakenWithTheCameraCanBeChosen() throws Exception {
        TestSupport.mediaStore(TestSupport.mediaFiles("img", 3), Collections.<String>emptyList());
        // Rebuilds the picker from the intent openPicker used, under a controller so that it can
        // be recreated later.
        ActivityController<SelectPhotoActivity> controller = Robolectric.buildActivity(SelectPhotoActivity.class,
                openPicker().getIntent()).setup();
        SelectPhotoActivity picker = controller.get();
        GridView grid = (GridView) picker.findViewById(R.id.gv_photos);
        TestSupport.cell(grid, 0).findViewById(R.id.img_camera).performClick();
        // The camera cell starts ACTION_IMAGE_CAPTURE for a result, with EXTRA_OUTPUT naming the
        // file to write; the test writes three bytes there itself.
        Intent camera = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        File shot = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        try (FileOutputStream out = new FileOutputStream(shot)) {
            out.write(new byte[]{1, 2, 3});
        }
        // the picker is rebuilt while the camera is open
        picker = controller.recreate().get();
        // The result reaches the recreated picker, which must still know the output file, and it
        // opens the pager in camera mode.
        shadowOf(picker).receiveResult(camera, Activity.RESULT_OK, null);

        Intent intent = shadowOf(picker).getNextStartedActivity();
        assertEquals(ShowPhotosActivity.KEY_FROM_CAMERA, intent.getIntExtra(ShowPhotosActivity.KEY_TYPE, 0));
        ShowPhotosActivity pager = Robolectric.buildActivity(ShowPhotosActivity.class, intent).setup().get();
        pager.findViewById(R.id.img_selector).performClick();
        pager.findViewById(R.id.tv_sure_big_photos).performClick();
        assertEquals(Collections.singletonList(shot.getPath()), panelPhotos());
    }

    @Test
    public void deviceWithoutImagesShowsOnlyTheCameraCell() {
        SelectPhotoActivity picker = openPicker();
        // With an empty media store only the camera cell remains, and the label shows no count.
        assertEquals(1, ((GridView) picker.findViewById(R.id.gv_photos)).getAdapter().getCount());
        assertEquals("完成", label(picker));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void cameraPhotoIsTurnedUprightByItsExif() throws Exception {
        // A 40x20 JPEG that is then tagged ROTATE_90; NATIVE graphics mode makes Robolectric
        // really encode, decode and rotate pixels.
        File photo = new File(KZApplication.getInstance().getFilesDir(), "turned.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(photo.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();

        // Afterwards the file decodes as 20x40: the quarter turn swaps width and height.
        BitmapUtils.changePhotoDegree(KZApplication.getInstance(), photo.getPath());
        Bitmap upright = BitmapFactory.decodeFile(photo.getPath());
        assertEquals(20, upright.getWidth());
        assertEquals(40, upright.getHeight());
    }
}
