/*
 * Converts density-independent pixels to device pixels, and reads the screen width in pixels.
 */
package com.sohu.kuaizhan.wrapper.utils;

import android.content.Context;

public class DisplayUtil {

    public static int dip2px(Context context, float dipValue) {
        // Adding 0.5 before the cast rounds to nearest: 35 dp at density 1.5 is 52.5, which
        // becomes 53.
        return (int) (dipValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
