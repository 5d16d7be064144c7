package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

/*
 * Stand-in for android-gif-drawable's GifDrawable, whose served build loads an Android-only native
 * library when its class loads. It shows the GIF's first frame and keeps the loop count it is given;
 * it does not animate.
 */
public class GifDrawable extends BitmapDrawable {

    private int mLoopCount;

    private GifDrawable(Resources resources, Bitmap bitmap) {
        super(resources, bitmap);
    }

    /**
     * The raw resource's first frame, or null when it can't be decoded.
     */
    public static GifDrawable createFromResource(Resources resources, int resourceId) {
        Bitmap bitmap = BitmapFactory.decodeResource(resources, resourceId);
        return bitmap == null ? null : new GifDrawable(resources, bitmap);
    }

    public void setLoopCount(int loopCount) {
        // Any count is kept here, unlike the library, which throws outside 0 to 65535.
        mLoopCount = loopCount;
    }
}
