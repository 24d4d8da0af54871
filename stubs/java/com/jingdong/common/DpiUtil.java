// Stand-in for JD's DpiUtil.
package com.jingdong.common;

import android.content.Context;

/**
 * Rounds dp times density.
 */
public class DpiUtil {
    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
