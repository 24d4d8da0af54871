/*
 * Robolectric tests of taking a photo or video from the album. capture opens an album over one
 * existing picture, asks it for a photo or a video, and builds the VideoRecorderActivity that the
 * album launches. It then answers the recorder's camera intent by writing a one-byte file under
 * the requested output name, with a registered duration. backToAlbum hands the recorder's result
 * to the album and reads the album's selection, confirming first in multi-pick mode. Each test
 * checks which file ends up selected.
 */
package com.jd.lib.unification.video.recorder;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.Checkable;

import androidx.core.content.FileProvider;

import com.jd.lib.unification.AlbumTestSupport;
import com.jd.lib.unification.R;
import com.jd.lib.unification.album.activity.PhotoAlbumActivity;
import com.jingdong.common.unification.album.AlbumParam;
import com.jingdong.common.unification.album.LocalMedia;
import com.jingdong.common.unification.video.VideoParam;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class VideoRecorderActivityTest {
    PhotoAlbumActivity album;
    Intent request;
    VideoRecorderActivity recorder;

    // album over one picture: take a photo or a video, the camera app answers with a file of durationMs
    File capture(int count, boolean video, String durationMs) throws Exception {
        // FileProvider keeps an earlier test's files dir
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        AlbumTestSupport.addImage("/old.jpg", 1);
        AlbumParam param = new AlbumParam();
        param.canSelectMediaCount = count;
        param.cameraOrVideoAction = 1;
        album = AlbumTestSupport.startAlbum(param);
        // CAMERA is granted ahead of the click, so no permission request is expected.
        shadowOf(album.getApplication()).grantPermissions("android.permission.CAMERA");
        if (video) {
            album.onRecordVideoClick();
        } else {
            album.onTakePhotoClick();
        }
        request = shadowOf(album).getNextStartedActivityForResult().intent;
        recorder = Robolectric.buildActivity(VideoRecorderActivity.class, request).setup().get();
        Intent camera = shadowOf(recorder).getNextStartedActivityForResult().intent;
        assertEquals(video ? MediaStore.ACTION_VIDEO_CAPTURE : MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The file is created under filesDir with the output URI's last path segment, where the
        // recorder is expected to look for it.
        File file = new File(recorder.getFilesDir(), ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getLastPathSegment());
        Files.write(file.toPath(), new byte[1]);
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, durationMs);
        // The camera gives null data, so the file at EXTRA_OUTPUT is the only result.
        shadowOf(recorder).receiveResult(camera, Activity.RESULT_OK, null);
        return file;
    }

    // multi-pick: the first cell is checked, then confirm
    List<LocalMedia> backToAlbum(boolean confirm) {
        // Robolectric does not route results between activities, so the recorder's result code and
        // intent go to the album by hand.
        shadowOf(album).receiveResult(request, shadowOf(recorder).getResultCode(), shadowOf(recorder).getResultIntent());
        if (confirm) {
            // Idling lets the grid rebind with the new capture before its first cell is checked.
            shadowOf(Looper.getMainLooper()).idle();
            ViewGroup grid = album.findViewById(R.id.lib_ec_photo_album_recyclerView);
            assertTrue(((Checkable) grid.getChildAt(0).findViewById(R.id.lib_uni_album_media_check)).isChecked());
            album.findViewById(R.id.lib_ec_photo_album_confirm).performClick();
        }
        // Single pick returns without a confirm click.
        return shadowOf(album).getResultIntent().getParcelableArrayListExtra("selcteMedias");
    }

    @Test
    public void photoComesFirstSelected() throws Exception {
        // A count of 9 is multi-pick, so the new photo must be the checked first cell.
        File photo = capture(9, false, "0");
        assertEquals(photo.getPath(), backToAlbum(true).get(0).getPath());
    }

    @Test
    public void videoGoesThroughTheEditor() throws Exception {
        File video = capture(9, true, "5000");
        // A 5000 ms video is long enough, so the recorder must hand it to the editor rather than
        // return it.
        Intent editor = shadowOf(recorder).getNextStartedActivityForResult().intent;
        assertEquals(video.getPath(), ((VideoParam) editor.getSerializableExtra("videoParam")).editorVideoPath);
        File cut = File.createTempFile("cut", ".mp4");
        // The editor's answer replaces the capture: its out path, with editorReturn true, is what
        // the album selects.
        shadowOf(recorder).receiveResult(editor, Activity.RESULT_OK,
                new Intent().putExtra("videoEditorOutPath", cut.getPath()).putExtra("editorReturn", true));
        assertEquals(cut.getPath(), backToAlbum(true).get(0).getPath());
    }

    @Test
    public void singlePickReturnsTheCapture() throws Exception {
        File photo = capture(1, false, "0");
        assertEquals(photo.getPath(), backToAlbum(false).get(0).getPath());
    }

    @Test
    public void tooShortVideoIsRefused() throws Exception {
        File video = capture(9, true, "2000");
        // 2000 ms falls below the 3-second minimum, and 3 matches AlbumParam's default
        // videoMinTime, which these tests never set; the refused file must also be deleted.
        assertEquals(recorder.getString(R.string.uni_recorder_too_short, 3), ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(recorder).getResultCode());
        assertFalse(video.exists());
    }
}
