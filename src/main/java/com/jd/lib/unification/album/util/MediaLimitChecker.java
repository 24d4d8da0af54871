/*
 * Static click-throttling state shared by all callers in the process, plus a fixed replacement
 * policy.
 */
package com.jd.lib.unification.album.util;

import android.os.SystemClock;

// 相册点击限制
public class MediaLimitChecker {
    private static long lastClickTime;

    // 距上次有效点击不足500毫秒视为重复点击
    public static boolean isClickLimited() {
        long now = SystemClock.elapsedRealtime();
        // lastClickTime 0 means no click has been accepted yet, so the first click always passes.
        if (lastClickTime != 0 && now - lastClickTime < 500) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    // 新拍视频不直接替换已选视频，先询问
    public static boolean isDirectReplace() {
        return false;
    }
}
