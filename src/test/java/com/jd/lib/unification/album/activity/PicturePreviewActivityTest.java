package com.jd.lib.unification.album.activity;

import static com.jd.lib.unification.AlbumTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PicturePreviewActivityTest {
    static final String A = "/sdcard/DCIM/a.jpg", B = "/sdcard/DCIM/b.jpg", V = "/sdcard/DCIM/v.mp4";
    PhotoAlbumActivity album;
    Intent request;

    @Before
    public void setUp() {
        Context c = RuntimeEnvironment.getApplication();
        Fresco.initialize(c, ImagePipelineConfig.newBuilder(c).setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY).build());
        addImage(A, 3);
        addImage(B, 2);
        addVideo(V, 1, 5000);
    }

    // 相册网格点第cell格（-1：点预览），打开预览
    PicturePreviewActivity open(AlbumParam p, int cell) throws Exception {
        album = startAlbum(p);
        if (cell < 0) {
            album.previewView.performClick();
        } else {
            album.recyclerView.measure(0, 0);
            album.recyclerView.layout(0, 0, 800, 800);
            album.recyclerView.findViewHolderForAdapterPosition(cell).itemView.performClick();
        }
        request = shadowOf(album).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(PicturePreviewActivity.class, request).setup().get();
    }

    void close(Activity preview) {
        shadowOf(album).receiveResult(request, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
    }

    static AlbumParam param(int count) {
        AlbumParam p = new AlbumParam();
        p.canSelectMediaCount = count;
        return p;
    }

    @Test
    public void checkTappedPictureThenBack() throws Exception {
        PicturePreviewActivity preview = open(param(9), 1);
        preview.findViewById(R.id.lib_uni_preview_check).performClick();
        preview.onBackPressed();
        close(preview);
        assertEquals(Arrays.asList(new LocalMedia(B, false)), album.selectedMedia);
        assertEquals("完成1/9", album.confirmButton.getText().toString());
    }

    @Test
    public void uncheckInPreviewThenConfirm() throws Exception {
        AlbumParam p = param(9);
        p.selectedMedia = new ArrayList<>(Arrays.asList(new LocalMedia(A, false), new LocalMedia(B, false)));
        PicturePreviewActivity preview = open(p, -1);
        preview.findViewById(R.id.lib_uni_preview_check).performClick();
        preview.findViewById(R.id.lib_uni_preview_confirm).performClick();
        close(preview);
        assertTrue(album.isFinishing());
        assertEquals(Arrays.asList(new LocalMedia(B, false)),
                shadowOf(album).getResultIntent().getParcelableArrayListExtra("selcteMedias"));
    }

    @Test
    public void pageToVideoPlaysAndRecovers() throws Exception {
        PicturePreviewActivity preview = open(param(9), 1);
        ViewPager pager = preview.findViewById(R.id.lib_uni_preview_pager);
        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        VideoPlayer player = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i) instanceof VideoPlayer) {
                player = (VideoPlayer) pager.getChildAt(i);
            }
        }
        ShadowVideoView video = shadowOf(player.videoView);
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        assertEquals(Uri.fromFile(new File(V)).toString(), video.getVideoURIString());

        video.getOnPreparedListener().onPrepared(new android.media.MediaPlayer());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.GONE, player.findViewById(R.id.topView).getVisibility());
        video.getOnCompletionListener().onCompletion(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, player.findViewById(R.id.topView).getVisibility());
        assertEquals(View.VISIBLE, player.findViewById(R.id.loadingCover).getVisibility());

        TextView tip = player.findViewById(R.id.errorTipTv);
        video.getOnErrorListener().onError(null, 1, 1);
        assertEquals(preview.getString(com.jingdong.common.R.string.video_player_load_error), tip.getText().toString());

        shadowOf((ConnectivityManager) preview.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        video.getOnErrorListener().onError(null, 1, -1004);
        assertEquals(preview.getString(com.jingdong.common.R.string.video_player_net_error), tip.getText().toString());
        player.videoView.setVideoURI(Uri.EMPTY);
        player.findViewById(R.id.retry).performClick();
        for (int i = 0; i < 100 && video.getVideoURIString().isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Uri.fromFile(new File(V)).toString(), video.getVideoURIString());
        assertEquals(View.VISIBLE, player.findViewById(R.id.loading).getVisibility());
    }

    @Test
    public void editedVideoComesBackFirstAndSelected() throws Exception {
        PicturePreviewActivity preview = open(param(1), 2);
        preview.findViewById(R.id.lib_uni_preview_edit).performClick();
        Intent editor = shadowOf(preview).getNextStartedActivityForResult().intent;
        assertEquals(VideoEditorActivity.class.getName(), editor.getComponent().getClassName());
        VideoParam vp = (VideoParam) editor.getSerializableExtra("videoParam");
        assertEquals(V, vp.editorVideoPath);
        assertEquals(0, vp.editorFunctionControl);
        assertEquals(10000, vp.cutMaxTime);
        assertEquals(3000, vp.cutMinTime);
        String out = "/sdcard/JDEditVideo/1.mp4";
        shadowOf(preview).receiveResult(editor, Activity.RESULT_OK,
                new Intent().putExtra("videoEditorOutPath", out).putExtra("editorReturn", true));
        preview.onBackPressed();
        close(preview);
        assertEquals(out, album.showMedia.get(0).getPath());
        assertEquals(Arrays.asList(new LocalMedia(out, false)), album.selectedMedia);
    }
}
