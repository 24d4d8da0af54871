/*
 * An immutable pair of a saved thumbnail file's path and the scaled bitmap written to it.
 */
package com.jd.lib.unification.video.editor;

import android.graphics.Bitmap;

// 一张缩略图：保存的文件与图片
final class ThumbnailItem {
    final String path;
    final Bitmap bitmap;

    ThumbnailItem(String path, Bitmap bitmap) {
        this.path = path;
        this.bitmap = bitmap;
    }
}
