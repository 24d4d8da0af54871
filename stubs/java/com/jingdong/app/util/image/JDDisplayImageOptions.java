// Stand-in for JD's image loader: decodes at once, no caches.
package com.jingdong.app.util.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.widget.ImageView;

import java.io.IOException;

/**
 * Decodes synchronously with the set options, rotates by the EXIF orientation when asked, and sets
 * the bitmap on the view, null if undecodable; the cache flags do nothing.
 */
public class JDDisplayImageOptions {
    private boolean considerExif;
    private BitmapFactory.Options options;

    public static JDDisplayImageOptions createSimple() {
        return new JDDisplayImageOptions();
    }

    public JDDisplayImageOptions considerExifParams(boolean considerExif) {
        this.considerExif = considerExif;
        return this;
    }

    public JDDisplayImageOptions cacheInMemory(boolean cache) {
        return this;
    }

    public JDDisplayImageOptions cacheOnDisk(boolean cache) {
        return this;
    }

    public JDDisplayImageOptions decodingOptions(BitmapFactory.Options options) {
        this.options = options;
        return this;
    }

    public void displayImage(String path, ImageView view) {
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap != null && considerExif) {
            try {
                int o = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
                Matrix matrix = new Matrix();
                matrix.postRotate(o == ExifInterface.ORIENTATION_ROTATE_90 ? 90 : o == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                        : o == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            } catch (IOException ignored) {
            }
        }
        view.setImageBitmap(bitmap);
    }
}
