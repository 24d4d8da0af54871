/*
 * Sends two kinds of click event for the video editor page through JDMtaUtils, each with the tab
 * number turned into its parameter string. The event id tells a tab switch apart from a click.
 */
package com.jd.lib.unification.video;

import android.content.Context;

import com.jingdong.jdsdk.mta.JDMtaUtils;

// 编辑页埋点：1滤镜 2裁剪
public final class TrackUtil {

    public static void trackTab(Context context, int tab) {
        JDMtaUtils.onClick(context, "Evaluate_CommentFilterCutTab", "VideoEditorActivity", String.valueOf(tab));
    }

    public static void trackClick(Context context, int tab) {
        JDMtaUtils.onClick(context, "Evaluate_CommentFilterCutClick", "VideoEditorActivity", String.valueOf(tab));
    }
}
