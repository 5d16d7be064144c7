/*
 * Rewrites a camera photo so that its pixels face the way its EXIF orientation tag says. It reads
 * the tag, decodes the image, rotates it with a Matrix and re-encodes it as JPEG over the same
 * file. Every failure path returns the same File, unchanged.
 */
package com.sohu.kuaizhan.wrapper.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {

    /**
     * Turns the photo at path upright by its EXIF orientation, in place, and returns its file. A
     * photo that is already upright, or can't be read, is left as it is.
     */
    public static File changePhotoDegree(Context context, String path) {
        File file = new File(path);
        try {
            // A missing tag reads as ORIENTATION_NORMAL, which maps to 0 and skips the rewrite.
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            // Only the three plain rotations are handled; mirrored orientations such as
            // FLIP_HORIZONTAL fall through to 0 and leave the file untouched.
            int degree = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                    : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                    : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
            // Decoding is skipped for 0 degrees. decodeFile returns null for an undecodable file,
            // which also skips the rewrite without throwing.
            Bitmap bitmap = degree == 0 ? null : BitmapFactory.decodeFile(path);
            if (bitmap != null) {
                Matrix matrix = new Matrix();
                matrix.postRotate(degree);
                // For a 40x20 photo tagged ROTATE_90 the rotated bitmap is 20x40, as PhotoTest
                // checks; the final true filters while transforming.
                Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                // Writes to the same path the photo was read from, so the returned File now holds
                // the rotated image.
                FileOutputStream out = new FileOutputStream(file);
                try {
                    rotated.compress(Bitmap.CompressFormat.JPEG, 90, out);
                } finally {
                    out.close();
                }
            }
        } catch (IOException e) {
            // An unreadable header or a failed write is logged here and not rethrown; the caller
            // still gets the File.
            Log.e("BitmapUtils", "can't turn " + path, e);
        }
        return file;
    }
}
