package com.sohu.kuaizhan.wrapper.fragment;

import android.app.Fragment;
import android.content.pm.PackageManager;

/**
 * Hands the result of a runtime permission request to onPermissionGranted or
 * onPermissionRejected, with the request code it was asked with.
 */
public abstract class BasePermissionFragment extends Fragment {

    protected abstract void onPermissionGranted(int requestCode);

    protected abstract void onPermissionRejected(int requestCode);

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result array, as when the request is interrupted, counts as rejected; otherwise
        // every permission asked must be granted.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            onPermissionGranted(requestCode);
        } else {
            onPermissionRejected(requestCode);
        }
    }
}
