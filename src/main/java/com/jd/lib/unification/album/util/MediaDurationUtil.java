/*
 * Reads a media file's duration metadata with MediaMetadataRetriever and returns it in
 * milliseconds.
 */
package com.jd.lib.unification.album.util;

import android.media.MediaMetadataRetriever;

// 读取媒体文件时长（毫秒），读不出时为0
public class MediaDurationUtil {

    public static long getDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            // Any failure yields 0, including a bad path or a missing duration key, since
            // parseLong throws on null.
            return Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (Exception e) {
            return 0;
        } finally {
            try {
                // release runs on every path, and its own exception is swallowed so it cannot
                // replace the returned value.
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
