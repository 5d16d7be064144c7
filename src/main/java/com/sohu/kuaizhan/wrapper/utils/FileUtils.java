package com.sohu.kuaizhan.wrapper.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class FileUtils {

    public static final int MEDIA_TYPE_IMAGE = 1;

    public static final int MEDIA_TYPE_VIDEO = 2;

    /**
     * A new file in the app's own pictures or movies folder, named by the time, for the camera app
     * to write to.
     */
    public static File getOutputMediaFile(Context context, int type) {
        // Any type other than MEDIA_TYPE_IMAGE is treated as video.
        boolean image = type == MEDIA_TYPE_IMAGE;
        File dir = context.getExternalFilesDir(image ? Environment.DIRECTORY_PICTURES : Environment.DIRECTORY_MOVIES);
        // getExternalFilesDir gives null when shared storage isn't available; internal storage is
        // used then.
        if (dir == null) {
            dir = context.getFilesDir();
        }
        dir.mkdirs();
        return new File(dir, (image ? "IMG_" : "VID_") + System.currentTimeMillis() + (image ? ".jpg" : ".mp4"));
    }
}
