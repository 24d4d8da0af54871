// Stand-in for JD's PermissionHelper.
package com.jingdong.common.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

/**
 * Requests every listed permission when any is missing, holds one static callback, and calls it
 * only if the matching result grants all of them.
 */
public class PermissionHelper {
    private static final int REQUEST_CODE = 0x4a44;
    private static PermissionResultCallBack pending;

    public static Bundle generateBundle(String module, String className, String methodName) {
        Bundle bundle = new Bundle();
        bundle.putString("source", module + "/" + className + "/" + methodName);
        return bundle;
    }

    public static boolean hasGrantedPermissions(Activity activity, Bundle bundle, String[] permissions,
                                                boolean showDialog, PermissionResultCallBack callBack) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                pending = callBack;
                activity.requestPermissions(permissions, REQUEST_CODE);
                return false;
            }
        }
        return true;
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        PermissionResultCallBack callBack = pending;
        if (requestCode != REQUEST_CODE || callBack == null || grantResults.length == 0) {
            return;
        }
        pending = null;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        callBack.onGranted();
    }

    public interface PermissionResultCallBack {
        void onGranted();
    }
}
