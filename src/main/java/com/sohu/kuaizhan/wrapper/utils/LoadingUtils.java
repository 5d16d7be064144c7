package com.sohu.kuaizhan.wrapper.utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;

public class LoadingUtils {

    /**
     * A spinner with a message, which the user can't dismiss; the caller shows and dismisses it.
     */
    public static Dialog createUploadDialog(Activity activity, String message) {
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setMessage(message);
        // Neither back nor an outside tap closes it, so the caller must dismiss it on every
        // outcome.
        dialog.setCancelable(false);
        return dialog;
    }
}
