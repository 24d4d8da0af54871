// Stand-in for JD's UnAndroidUtils.
package com.jd.lib.un.utils;

import android.os.Build;

public class UnAndroidUtils {
    public static String getBrand() {
        return Build.BRAND;
    }
}
