package com.jd.lib.unification.video.editor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jd.lib.unification.R;
import com.jingdong.common.unification.filter.FilterTools;
import com.jingdong.common.unification.filter.FilterView;
import com.jingdong.common.unification.video.VideoParam;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.mp4parser.IsoFile;
import org.mp4parser.boxes.iso14496.part12.MovieHeaderBox;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class VideoEditorActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() {
        ShadowSystemProperties.override("ro.opengles.version", "131072");
    }

    private String video(String name) throws Exception {
        String path = tmp.getRoot() + "/" + name;
        Files.copy(getClass().getResourceAsStream("/sample.mp4"), new File(path).toPath());
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "6000");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "48");
        Bitmap frame = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        for (long t = 0; t <= 6000; t += 100) {
            ShadowMediaMetadataRetriever.addFrame(path, t * 1000, frame);
        }
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(6000, 0));
        return path;
    }

    private VideoEditorActivity start(String path, int mode, long maxMs) {
        VideoParam param = new VideoParam();
        param.editorVideoPath = path;
        param.editorFunctionControl = mode;
        param.cutMaxTime = maxMs;
        param.filterTypes = Collections.singletonList(FilterTools.FilterType.COLD);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoEditorActivity.class).putExtra("videoParam", param);
        VideoEditorActivity activity = Robolectric.buildActivity(VideoEditorActivity.class, intent).setup().get();
        idle(0);
        return activity;
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle(0);
        }
        assertTrue(done.getAsBoolean());
    }

    private static void drag(View bar, float from, float to) {
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int action : actions) {
            bar.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, action == 0 ? from : to, 5, 0));
        }
    }

    private static void click(VideoEditorActivity activity, int id) {
        activity.findViewById(id).performClick();
        idle(0);
    }

    private static int visibility(VideoEditorActivity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    private static String tip(VideoEditorActivity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        return ((TextView) content.getChildAt(content.getChildCount() - 1)).getText().toString();
    }

    private static Intent result(VideoEditorActivity activity) {
        assertTrue(activity.isFinishing());
        return shadowOf(activity).getResultIntent();
    }

    private static Dialog clickDialog(int button) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(button).performClick();
        idle(0);
        return dialog;
    }

    private static double seconds(String path) throws Exception {
        MovieHeaderBox header = new IsoFile(path).getMovieBox().getMovieHeaderBox();
        return header.getDuration() / (double) header.getTimescale();
    }

    @Test
    public void opensInEachMode() throws Exception {
        String path = video("a.mp4");
        VideoEditorActivity a = start(path, 1, 10000);
        assertEquals(View.VISIBLE, a.cutView.getVisibility());
        assertEquals(View.GONE, visibility(a, R.id.filterBtLayout));
        assertEquals(a.getString(R.string.uni_video_editor_cut), tip(a));
        VideoEditorActivity cut = a;
        waitUntil(() -> cut.cutView.thumbnailAdapter.getItemCount() == 6);
        // 比最长裁剪时长多1秒以上：先显示裁剪，缩略图按时长铺开
        VideoEditorActivity b = start(path, 0, 3000);
        assertEquals(View.GONE, visibility(b, R.id.filterView));
        assertTrue(b.findViewById(R.id.cutTv).isSelected());
        assertEquals(b.getString(R.string.uni_video_editor_need_cut, "3"), tip(b));
        waitUntil(() -> b.cutView.thumbnailAdapter.getItemCount() == 20);
        a = start(path, 0, 10000);
        assertEquals(View.GONE, a.cutView.getVisibility());
        assertEquals(View.VISIBLE, visibility(a, R.id.filterView));
        a = start(path, 2, 10000);
        assertEquals(View.GONE, visibility(a, R.id.cutBtLayout));
        assertEquals(2, ((ViewGroup) a.findViewById(R.id.filterView)).getChildCount());
    }

    @Test
    public void errorsShowMessageAndEnd() throws Exception {
        String bad = video("bad.mp4");
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(bad), new IllegalArgumentException());
        String[] paths = {tmp.getRoot() + "/none.mp4", video("a.avi"), bad, video("a.mp4")};
        int[] messages = {R.string.uni_video_no_exists, R.string.uni_video_no_support, R.string.uni_video_play_error, R.string.uni_video_filter_no_support};
        for (int i = 0; i < 4; i++) {
            if (i == 3) {
                ShadowSystemProperties.override("ro.opengles.version", "0");
            }
            VideoEditorActivity a = start(paths[i], 2, 10000);
            assertEquals(a.getString(messages[i]), ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
            clickDialog(android.R.id.button1);
            assertFalse(result(a).getBooleanExtra("editorReturn", true));
        }
    }

    @Test
    public void trimReturnsChosenRange() throws Exception {
        String path = video("a.mp4");
        VideoEditorActivity a = start(path, 1, 10000);
        click(a, R.id.finishTv);
        assertEquals(path, result(a).getStringExtra("videoEditorOutPath"));
        VideoEditorActivity b = start(path, 1, 10000);
        RangeSeekBar bar = b.cutView.rangeSeekBar;
        float w = bar.getWidth();
        drag(bar, 0, w / 6 + 1);
        drag(bar, w, w * 4 / 6 + 1);
        click(b, R.id.finishTv);
        assertEquals(View.VISIBLE, visibility(b, R.id.progresslayout));
        assertTrue(b.progressBar.getProgress() > 0);
        waitUntil(b::isFinishing);
        Intent result = result(b);
        assertTrue(result.getBooleanExtra("editorReturn", false));
        String out = result.getStringExtra("videoEditorOutPath");
        assertNotEquals(path, out);
        assertEquals(3.0, seconds(out), 0.2);
    }

    @Test
    public void filterReturnsOutputOrAsks() throws Exception {
        String path = video("a.mp4");
        VideoEditorActivity a = start(path, 0, 10000);
        ((ViewGroup) a.findViewById(R.id.filterView)).getChildAt(1).performClick();
        assertEquals(FilterTools.FilterType.COLD, a.filterType);
        click(a, R.id.finishTv);
        waitUntil(a::isFinishing);
        String out = result(a).getStringExtra("videoEditorOutPath");
        assertNotEquals(path, out);
        assertTrue(new File(out).exists());
        VideoEditorActivity b = start(path, 2, 10000);
        ((ViewGroup) b.findViewById(R.id.filterView)).getChildAt(1).performClick();
        new File(path).delete();
        click(b, R.id.finishTv);
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog giveUp = clickDialog(android.R.id.button1);
        assertFalse(b.finishing);
        assertEquals(View.VISIBLE, visibility(b, R.id.finishTv));
        click(b, R.id.finishTv);
        waitUntil(() -> ShadowDialog.getLatestDialog() != giveUp);
        clickDialog(android.R.id.button2);
        assertEquals(path, result(b).getStringExtra("videoEditorOutPath"));
    }

    @Test
    public void leaveAsksOnlyAfterChange() throws Exception {
        String path = video("a.mp4");
        VideoEditorActivity a = start(path, 1, 10000);
        click(a, R.id.cancelTv);
        assertFalse(result(a).getBooleanExtra("editorReturn", true));
        VideoEditorActivity b = start(path, 2, 10000);
        ((ViewGroup) b.findViewById(R.id.filterView)).getChildAt(1).performClick();
        b.onBackPressed();
        assertFalse(clickDialog(android.R.id.button1).isShowing());
        assertFalse(b.isFinishing());
        assertTrue(b.mediaPlayer.isPlaying());
        click(b, R.id.cancelTv);
        clickDialog(android.R.id.button2);
        assertFalse(result(b).getBooleanExtra("editorReturn", true));
    }

    @Test
    public void tapTogglesControlsAndTabsSwitch() throws Exception {
        VideoEditorActivity a = start(video("a.mp4"), 0, 10000);
        click(a, R.id.rootLayout);
        assertEquals(View.GONE, visibility(a, R.id.titleLayout));
        assertEquals(View.GONE, visibility(a, R.id.filterView));
        click(a, R.id.rootLayout);
        assertEquals(View.VISIBLE, visibility(a, R.id.bottomLayout));
        assertEquals(View.VISIBLE, visibility(a, R.id.filterView));
        click(a, R.id.cutTv);
        assertEquals(View.VISIBLE, a.cutView.getVisibility());
        assertEquals(View.GONE, visibility(a, R.id.filterView));
        click(a, R.id.filterTv);
        assertEquals(View.GONE, a.cutView.getVisibility());
    }

    @Test
    public void playbackLoopsInsideRange() throws Exception {
        String path = video("a.mp4");
        VideoEditorActivity a = start(path, 1, 10000);
        RangeSeekBar bar = a.cutView.rangeSeekBar;
        drag(bar, bar.getWidth(), bar.getWidth() * 4 / 6f);
        idle(4500);
        assertTrue(a.mediaPlayer.getCurrentPosition() < 1000);
        // 播放卡住时也回到左标尺
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(6000, 0);
        info.scheduleBufferUnderrunAtOffset(2000, 3000);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), info);
        a = start(path, 1, 10000);
        idle(2500);
        assertTrue(a.mediaPlayer.getCurrentPosition() < 1000);
    }

    @Test
    public void rangeSeekBarKeepsBoundsAndGap() {
        RangeSeekBar bar = new RangeSeekBar(RuntimeEnvironment.getApplication(), 6000);
        bar.layout(0, 0, 600, 50);
        bar.resetSelection();
        bar.setMinCutTime(3000);
        long[] seen = new long[2];
        bar.setOnRangeChangeListener((b, min, max, action) -> {
            seen[0] = min;
            seen[1] = max;
        });
        assertFalse(bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 5, 0)));
        drag(bar, 0, 100);
        drag(bar, 600, 0);
        assertArrayEquals(new long[]{1000, 4000}, seen);
        drag(bar, 400, 700);
        drag(bar, 100, 500);
        assertArrayEquals(new long[]{3000, 6000}, seen);
        drag(bar, 300, -100);
        assertArrayEquals(new long[]{0, 6000}, seen);
    }

    @Test
    public void cutStartsAtKeyframeBeforeStart() throws Exception {
        String[] out = new String[2];
        SoftVideoCutter.Callback callback = new SoftVideoCutter.Callback() {
            @Override
            public void onSuccess(String path) {
                out[0] = path;
            }

            @Override
            public void onFailure(String path) {
                out[1] = path;
            }
        };
        SoftVideoCutter.cut(video("a.mp4"), tmp.getRoot().getPath(), "c.mp4", 1.5, 4.0, callback);
        waitUntil(() -> out[0] != null);
        assertEquals(3.0, seconds(out[0]), 0.001);
        SoftVideoCutter.cut(tmp.getRoot() + "/none.mp4", tmp.getRoot().getPath(), "d.mp4", 1, 2, callback);
        waitUntil(() -> out[1] != null);
    }
}
