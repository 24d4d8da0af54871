/*
 * Forwards a click event to JDMtaUtils with the page name fixed to PhotoAlbumActivity, passing
 * eventId and param unchanged.
 */
package com.jd.lib.unification.album.util;

import android.content.Context;

import com.jingdong.jdsdk.mta.JDMtaUtils;

// 相册页点击埋点
public class AlbumTracker {

    public static void sendClickEvent(Context context, String eventId, String param) {
        JDMtaUtils.onClick(context, eventId, "PhotoAlbumActivity", param);
    }
}
