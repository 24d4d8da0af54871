/*
 * Runs PicturePreviewActivity as a real PhotoAlbumActivity launches it. open taps an album cell or
 * the preview button, then builds the preview from the captured start intent. close feeds the
 * preview's result back to the album. Tests cover ticking then going back, unticking then
 * confirming, video playback with error and retry, and the editor round trip.
 */
package com.jd.lib.unification.album.activity;

import static android.os.Looper.getMainLooper;
import static com.jd.lib.unification.AlbumTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.jd.lib.unification.R;
import com.jd.lib.unification.album.view.VideoPlayer;
import com.jd.lib.unification.video.editor.VideoEditorActivity;
import com.jingdong.common.unification.album.AlbumParam;
import com.jingdong.common.unification.album.LocalMedia;
import com.jingdong.common.unification.video.VideoParam;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PicturePreviewActivityTest {
    PhotoAlbumActivity album;
    PicturePreviewActivity preview;
    Intent request;
    LocalMedia a = new LocalMedia("/d/a.jpg", false), b = new LocalMedia("/d/b.jpg", false);
    AlbumParam param = new AlbumParam();

    @Before
    public void setUp() {
        Activity c = Robolectric.setupActivity(Activity.class);
        Fresco.initialize(c, ImagePipelineConfig.newBuilder(c).setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY).build());
        // Dates 3, 2, 1 put a, b and the video at album positions 0, 1 and 2.
        addImage(a.getPath(), 3);
        addImage(b.getPath(), 2);
        addVideo("/d/v.mp4", 1, 5000);
        param.canSelectMediaCount = 9;
    }

    /**
     * A negative cell opens the preview through the preview button, which only tests with a preset
     * selection use.
     */
    void open(int cell) throws Exception {
        album = startAlbum(param);
        if (cell < 0) {
            album.previewView.performClick();
        } else {
            album.recyclerView.findViewHolderForAdapterPosition(cell).itemView.performClick();
        }
        request = shadowOf(album).getNextStartedActivityForResult().intent;
        preview = Robolectric.buildActivity(PicturePreviewActivity.class, request).setup().get();
    }

    void close() {
        // Replays the preview's result code and intent to the album as the answer to the captured
        // request.
        shadowOf(album).receiveResult(request, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
    }

    void click(int id) {
        preview.findViewById(id).performClick();
    }

    void idle(int seconds) {
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * Going back still returns the tick, so the album shows b selected and counts 1 of 9.
     */
    @Test
    public void checkTappedPictureThenBack() throws Exception {
        open(1);
        click(R.id.lib_uni_preview_check);
        preview.onBackPressed();
        close();
        assertEquals(Arrays.asList(b), album.selectedMedia);
        assertEquals("完成1/9", album.confirmButton.getText().toString());
    }

    /**
     * Opening the preset selection starts on a; unticking it and confirming makes the album itself
     * finish with only b.
     */
    @Test
    public void uncheckInPreviewThenConfirm() throws Exception {
        param.selectedMedia = new ArrayList<>(Arrays.asList(a, b));
        open(-1);
        click(R.id.lib_uni_preview_check);
        click(R.id.lib_uni_preview_confirm);
        close();
        assertEquals(Arrays.asList(b), shadowOf(album).getResultIntent().getParcelableArrayListExtra("selcteMedias"));
    }

    /**
     * Paging to the video starts it; the top bar hides after 5 s of play and returns with the
     * loading cover on completion. Errors show the load or network message, and retry restores the
     * file URI.
     */
    @Test
    public void pageToVideoPlaysAndRecovers() throws Exception {
        open(1);
        ViewPager pager = preview.findViewById(R.id.lib_uni_preview_pager);
        pager.setCurrentItem(2);
        // The last child is taken as the video page because it was instantiated most recently.
        VideoPlayer player = (VideoPlayer) pager.getChildAt(pager.getChildCount() - 1);
        ShadowVideoView video = shadowOf(player.videoView);
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        video.getOnPreparedListener().onPrepared(new MediaPlayer());
        idle(5);
        View top = player.findViewById(R.id.topView);
        assertFalse(top.isShown());
        video.getOnCompletionListener().onCompletion(null);
        idle(1);
        assertTrue(top.isShown());
        assertTrue(player.findViewById(R.id.loadingCover).isShown());

        TextView tip = player.findViewById(R.id.errorTipTv);
        video.getOnErrorListener().onError(null, 1, 1);
        assertEquals(preview.getString(com.jingdong.common.R.string.video_player_load_error), tip.getText());
        shadowOf(preview.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        video.getOnErrorListener().onError(null, 1, -1004);
        assertEquals(preview.getString(com.jingdong.common.R.string.video_player_net_error), tip.getText());
        // Blanks the URI so the retry's reload can be seen; the loop waits up to about one second
        // for it.
        player.videoView.setVideoURI(Uri.EMPTY);
        player.findViewById(R.id.retry).performClick();
        for (int i = 0; i < 100 && video.getVideoURIString().isEmpty(); i++) {
            Thread.sleep(10);
            idle(0);
        }
        assertEquals("file:///d/v.mp4", video.getVideoURIString());
    }

    /**
     * With a cap of 1, the edit button sends the video with action 0 and 10000/3000 ms limits,
     * which the album supplies. The edited file then comes back first in the album and becomes its
     * only selection.
     */
    @Test
    public void editedVideoComesBackFirstAndSelected() throws Exception {
        param.canSelectMediaCount = 1;
        open(2);
        click(R.id.lib_uni_preview_edit);
        Intent editor = shadowOf(preview).getNextStartedActivityForResult().intent;
        VideoParam p = (VideoParam) editor.getSerializableExtra("videoParam");
        assertEquals(VideoEditorActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals("/d/v.mp4 0 10000 3000", p.editorVideoPath + " " + p.editorFunctionControl + " " + p.cutMaxTime + " " + p.cutMinTime);
        assertEquals("[ONE_KEY_BEAUTY, COLORFUL, COLD, WARM, CARTRIDGE, BEAUTY_WHITEN]", p.filterTypes.toString());
        shadowOf(preview).receiveResult(editor, Activity.RESULT_OK,
                new Intent().putExtra("videoEditorOutPath", "/d/e.mp4").putExtra("editorReturn", true));
        preview.onBackPressed();
        close();
        assertEquals("/d/e.mp4", album.showMedia.get(0).getPath());
        assertEquals(Arrays.asList(album.showMedia.get(0)), album.selectedMedia);
    }
}
