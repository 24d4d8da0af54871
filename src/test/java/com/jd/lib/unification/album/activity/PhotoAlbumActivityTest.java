/*
 * Drives PhotoAlbumActivity through its views and fields under Robolectric, on media from the fake
 * MediaStore. Tests cover loading and folder grouping, the folder popup, selection caps, closing
 * without a result, single-pick rules, captured photos and videos, and dark-mode recolouring.
 * Helpers idle the main looper before finding list cells and read result paths from the activity's
 * result intent.
 */
package com.jd.lib.unification.album.activity;

import static com.jd.lib.unification.AlbumTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.jd.lib.unification.R;
import com.jingdong.common.unification.album.AlbumParam;
import com.jingdong.common.unification.album.LocalMedia;
import com.jingdong.common.unification.video.VideoParam;
import com.jingdong.common.utils.DeepDarkChangeManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class PhotoAlbumActivityTest {
    final Application app = RuntimeEnvironment.getApplication();

    /**
     * load sets loadCameraOrVideo: in these tests 0 loads images and videos, 1 only images, 2 only
     * videos; count is the selection cap.
     */
    static AlbumParam param(int load, int count) {
        AlbumParam p = new AlbumParam();
        p.loadCameraOrVideo = load;
        p.canSelectMediaCount = count;
        return p;
    }

    static String paths(List<LocalMedia> m) {
        return m.stream().map(LocalMedia::getPath).collect(Collectors.joining(" "));
    }

    /**
     * Idles first so the RecyclerView has bound its rows; a position with no bound holder makes
     * this throw.
     */
    static View cell(RecyclerView list, int i) {
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    static void check(PhotoAlbumActivity a, int i) {
        cell(a.recyclerView, i).findViewById(R.id.lib_uni_album_media_check).performClick();
    }

    /**
     * Advances the clock by a second before each tap, so successive taps are a second apart on the
     * clock the activity reads.
     */
    static void tap(PhotoAlbumActivity a, int i) {
        SystemClock.sleep(1000);
        cell(a.recyclerView, i).performClick();
    }

    /**
     * Identifies the title's right-hand drawable by the resource it was created from.
     */
    static int arrow(PhotoAlbumActivity a) {
        return shadowOf(a.titleView.getCompoundDrawables()[2]).getCreatedFromResId();
    }

    static String result(PhotoAlbumActivity a) {
        return paths(shadowOf(a).getResultIntent().getParcelableArrayListExtra("selcteMedias"));
    }

    /**
     * The album is created before storage is granted and loads once the permission result arrives,
     * newest first. The folder list starts with an all-media entry counting 6 and an images entry
     * counting 3, then one entry per directory. Loading only videos with editor action 0 leaves
     * out the 10001 ms video.
     */
    @Test
    public void opensOnceGrantedNewestFirstInFolders() throws Exception {
        addImage("/a/1.jpg", 5);
        addImage("/b/2.jpg", 4);
        addImage("/a/3.jpg", 3);
        addVideo("/b/v.mp4", 2, 5000);
        addVideo("/c/w.mp4", 1, 5000);
        addVideo("/c/long.mp4", 0, 10001);
        PhotoAlbumActivity a = Robolectric.buildActivity(PhotoAlbumActivity.class,
                new Intent().putExtra("albumParam", param(0, 9))).setup().get();
        shadowOf(app).grantPermissions(STORAGE);
        // A zeroed int array stands for both permissions granted.
        a.onRequestPermissionsResult(shadowOf(a).getLastRequestedPermission().requestCode, STORAGE, new int[2]);
        waitLoaded();
        assertNull(a.getActionBar());
        assertEquals("/a/1.jpg /b/2.jpg /a/3.jpg /b/v.mp4 /c/w.mp4 /c/long.mp4", paths(a.showMedia));
        assertEquals("所有照片6 所有图片3 a2 b2 c2", a.mediaFolders.stream()
                .map(f -> f.getName() + f.getImageNum()).collect(Collectors.joining(" ")));
        assertEquals("/a/1.jpg /b/2.jpg /a/3.jpg", paths(startAlbum(param(1, 9)).showMedia));
        AlbumParam p = param(2, 9);
        p.videoEditorAction = 0;
        assertEquals("/b/v.mp4 /c/w.mp4", paths(startAlbum(p).showMedia));
    }

    @Test
    public void titleOpensFolderListToPickAFolder() throws Exception {
        addImage("/a/1.jpg", 2);
        addImage("/b/2.jpg", 1);
        PhotoAlbumActivity a = startAlbum(param(1, 9));
        a.titleView.performClick();
        assertEquals(R.drawable.lib_uni_album_photo_album_up_arrow, arrow(a));
        // Position 5 is the row for folder b in the images-only popup.
        cell((RecyclerView) a.folderPopup.getContentView(), 5).performClick();
        assertEquals("b", a.titleView.getText().toString());
        assertEquals("/b/2.jpg", paths(a.showMedia));
        assertEquals(R.drawable.lib_uni_album_photo_album_down_arrow, arrow(a));
        assertEquals(View.VISIBLE, a.leftButton.getVisibility());
    }

    /**
     * With a cap of 2, a third tick only shows the toast; unticking the first leaves 2.jpg, which
     * confirm returns.
     */
    @Test
    public void selectsUpToTheMaxAndConfirms() throws Exception {
        addImage("/a/1.jpg", 3);
        addImage("/a/2.jpg", 2);
        addImage("/a/3.jpg", 1);
        PhotoAlbumActivity a = startAlbum(param(1, 2));
        check(a, 0);
        check(a, 1);
        assertEquals("完成2/2", a.confirmButton.getText().toString());
        check(a, 2);
        assertEquals(a.getString(R.string.uni_album_select_max_toast, 2), ShadowToast.getTextOfLatestToast());
        check(a, 0);
        assertTrue(a.confirmButton.isEnabled());
        a.confirmButton.performClick();
        assertEquals("/a/2.jpg", result(a));
    }

    /**
     * With no media nothing is selected, so confirm and preview stay disabled, and the left button
     * finishes with no result intent.
     */
    @Test
    public void closeFinishesWithoutResult() throws Exception {
        PhotoAlbumActivity a = startAlbum(param(0, 9));
        assertFalse(a.confirmButton.isEnabled() || a.previewView.isEnabled());
        a.leftButton.performClick();
        assertTrue(a.isFinishing());
        assertNull(shadowOf(a).getResultIntent());
    }

    /**
     * A cap of 1 makes a tap pick directly. With needCutPic false the image returns at once,
     * otherwise a crop activity starts with its path. A 600001 ms video gets the over-ten-minutes
     * toast and a 2999 ms one the under-three-seconds toast.
     */
    @Test
    public void singlePickReturnsOrCropsAndRefusesBadVideos() throws Exception {
        addImage("/a/1.jpg", 4);
        addVideo("/v/long.mp4", 3, 600001);
        addVideo("/v/short.mp4", 2, 2999);
        AlbumParam p = param(0, 1);
        p.needCutPic = false;
        PhotoAlbumActivity a = startAlbum(p);
        tap(a, 0);
        assertEquals("/a/1.jpg", result(a));
        a = startAlbum(param(0, 1));
        tap(a, 0);
        assertEquals("/a/1.jpg", shadowOf(a).getNextStartedActivity().getStringExtra("cutPicPath"));
        tap(a, 1);
        assertEquals(a.getString(R.string.uni_album_over_ten_minutes_toast), ShadowToast.getTextOfLatestToast());
        tap(a, 2);
        assertEquals(a.getString(R.string.uni_album_less_three_seconds_toast, "3"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void capturedMediaComeFirstAndSelected() throws Exception {
        shadowOf(app).grantPermissions("android.permission.CAMERA");
        String dir = app.getFilesDir() + "/";
        String[] files = {dir + "p.jpg", dir + "1.mp4", dir + "2.mp4"};
        for (String f : files) {
            new File(f).createNewFile();
        }
        // Only the second video gets duration metadata, later checked as 5000 ms.
        ShadowMediaMetadataRetriever.addMetadata(files[2], 9, "5000");
        addImage("/a/1.jpg", 1);
        AlbumParam p = param(0, 3);
        p.cameraOrVideoAction = 1;
        PhotoAlbumActivity a = startAlbum(p);
        // Round 0 uses popup row 0 and returns a photo (state 0, code 101); rounds 1 and 2 use row
        // 1 and return videos (state 1, code 100).
        for (int i = 0; i < 3; i++) {
            a.titleView.performClick();
            cell((RecyclerView) a.folderPopup.getContentView(), i == 0 ? 0 : 1).performClick();
            Intent recorder = shadowOf(a).getNextStartedActivity();
            assertEquals(i == 0 ? 0 : 1, ((VideoParam) recorder.getSerializableExtra("videoParam")).recordCurrentState);
            shadowOf(a).receiveResult(recorder, -1, new Intent().putExtra("videoRecordReturnState", i == 0 ? 101 : 100)
                    .putExtra(i == 0 ? "photoPath" : "videoPath", files[i]));
        }
        // Pressing the negative button of the last dialog leaves the second video and the photo
        // selected, but not the first video.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button2).performClick();
        assertEquals(files[2] + " " + files[0], paths(a.selectedMedia));
        assertEquals(files[2] + " " + files[1] + " " + files[0] + " /a/1.jpg", paths(a.showMedia));
        assertEquals(5000, a.showMedia.get(0).getDuration());
    }

    /**
     * Starts with an empty album, then a dark-mode notice must recolour both the root view and the
     * folder popup list.
     */
    @Test
    public void uiModeChangeRecoloursScreenAndFolderList() throws Exception {
        PhotoAlbumActivity a = startAlbum(param(1, 9));
        assertEquals(0, a.mediaAdapter.getItemCount());
        DeepDarkChangeManager.getInstance().notifyUIModeChange(true);
        int dark = a.getColor(com.jingdong.common.R.color.un_bg_level_1_dark);
        assertEquals(dark, ((ColorDrawable) a.rootView.getBackground()).getColor());
        assertEquals(dark, ((ColorDrawable) a.folderPopup.getContentView().getBackground()).getColor());
    }
}
