/*
 * Classifies mime strings and guesses a mime type from a file extension through MimeTypeMap.
 */
package com.jd.lib.unification.album.util;

import android.webkit.MimeTypeMap;

import java.util.Locale;

// 媒体类型判断
public class MediaTypeUtil {

    public static boolean isVideo(String mime) {
        return mime != null && mime.startsWith("video");
    }

    // 按扩展名取 mime 类型，未知时按 jpeg
    public static String getPictureType(String path) {
        // The extension is the text after the last dot, lower-cased. With no dot, lastIndexOf
        // gives -1 and the whole path is looked up instead.
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                path.substring(path.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT));
        return mime == null ? "image/jpeg" : mime;
    }
}
