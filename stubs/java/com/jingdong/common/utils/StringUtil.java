// Stand-in for JD's StringUtil.
package com.jingdong.common.utils;

import android.text.TextUtils;

public class StringUtil {
    public static boolean isEmpty(String s) {
        return TextUtils.isEmpty(s);
    }
}
