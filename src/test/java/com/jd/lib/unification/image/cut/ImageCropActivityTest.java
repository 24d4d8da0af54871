/*
 * Robolectric tests, in native graphics mode, of the crop screen reached from a single-pick album.
 * crop writes a 300x100 PNG whose left half is red and right half green, and opens the album on
 * it. It taps the cell, replays the album's crop intent into a real ImageCropActivity, drags the
 * frame, confirms, and feeds the crop result back to the album. It returns the one 100x100 picture
 * the album reports. The tests probe pixel colours of the square and circle cuts, and check that
 * an unreadable path ends the crop canceled.
 */
package com.jd.lib.unification.image.cut;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.jd.lib.unification.AlbumTestSupport;
import com.jd.lib.unification.R;
import com.jd.lib.unification.album.activity.PhotoAlbumActivity;
import com.jingdong.common.unification.album.AlbumParam;
import com.jingdong.common.unification.album.LocalMedia;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageCropActivityTest {

    // single-pick album, 300x100 picture red|green: tap it, drag the frame dx pixels, confirm
    static Bitmap crop(int shape, float dx) throws Exception {
        // The array is 300 by 100 and row-major, so i % 300 is the column: columns 0 to 149 are
        // red and 150 to 299 green.
        int[] pixels = new int[30000];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = i % 300 < 150 ? Color.RED : Color.GREEN;
        }
        File file = File.createTempFile("src", ".png");
        Bitmap.createBitmap(pixels, 300, 100, Bitmap.Config.ARGB_8888)
                .compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(file));
        AlbumTestSupport.addImage(file.getPath(), 1);
        AlbumParam param = new AlbumParam();
        param.cutShape = shape;
        PhotoAlbumActivity album = AlbumTestSupport.startAlbum(param);
        ((ViewGroup) album.findViewById(R.id.lib_ec_photo_album_recyclerView)).getChildAt(0).performClick();
        Intent intent = shadowOf(album).getNextStartedActivityForResult().intent;
        Activity crop = Robolectric.buildActivity(ImageCropActivity.class, intent).setup().get();
        View view = crop.findViewById(R.id.lib_uni_crop_view);
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 9, 0));
        // dx is in picture pixels, and scaling by the view width over 300 turns it into view
        // pixels: -25 on a 600-wide view moves 50.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 100 + dx * view.getWidth() / 300, 9, 0));
        crop.findViewById(R.id.lib_uni_crop_confirm).performClick();
        // Robolectric does not route results between activities, so the crop's result code and
        // intent are handed to the album here.
        shadowOf(album).receiveResult(intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        List<LocalMedia> medias = shadowOf(album).getResultIntent().getParcelableArrayListExtra("selcteMedias");
        assertEquals(1, medias.size());
        Bitmap cut = BitmapFactory.decodeFile(medias.get(0).getPath());
        assertEquals(100, cut.getWidth());
        assertEquals(100, cut.getHeight());
        return cut;
    }

    @Test
    public void cropsTheFramedSquare() throws Exception {
        // With the frame moved 25 picture pixels left, the red-green edge must fall between cut
        // columns 60 and 90.
        Bitmap cut = crop(0, -25);
        // JPEG: compare the top bits of each channel
        assertEquals(Color.RED & 0xC0C0C0, cut.getPixel(60, 50) & 0xC0C0C0);
        assertEquals(Color.GREEN & 0xC0C0C0, cut.getPixel(90, 50) & 0xC0C0C0);
    }

    @Test
    public void circleIsClearOutsideAndUnreadablePictureEndsCanceled() throws Exception {
        Bitmap cut = crop(1, 0);
        // In circle mode the corners outside the circle must be fully transparent, while a point
        // inside keeps exact red with no mask.
        assertEquals(0, Color.alpha(cut.getPixel(1, 1)));
        assertEquals(0, Color.alpha(cut.getPixel(98, 98)));
        assertEquals(Color.RED, cut.getPixel(30, 50));

        // This activity is built directly with only the path extra and no album, so the failure
        // must happen during setup itself.
        Activity crop = Robolectric.buildActivity(ImageCropActivity.class,
                new Intent().putExtra("cutPicPath", "/missing.jpg")).setup().get();
        assertEquals(crop.getString(R.string.uni_crop_fail), ShadowToast.getTextOfLatestToast());
        assertTrue(crop.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(crop).getResultCode());
    }
}
