/*
 * Robolectric tests of the video editor. Each test copies sample.mp4 under a chosen name and
 * registers fake metadata, frames and player info for it. It opens the editor in the mode set by
 * editorFunctionControl, then drives it with clicks, drags and dialog buttons while stepping the
 * main looper in 20 ms frames. waitUntil mixes real sleeps with clock steps, so work outside the
 * main looper can finish too. Results are read from the finishing activity's result intent, and
 * output lengths from the MP4 movie header.
 */
package com.jd.lib.unification.video.editor;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jd.lib.unification.R;
import com.jingdong.common.unification.filter.FilterTools;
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
import org.robolectric.shadows.*;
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
    long maxMs = 10000;

    @Before
    public void setUp() {
        // 131072 is 0x20000, the encoding of OpenGL ES 2.0 with the major version in the high 16
        // bits; errorsEndEditor lowers it to 0.
        ShadowSystemProperties.override("ro.opengles.version", "131072");
        // 循环播放的动画会让自动推进的帧停不下来
        ShadowChoreographer.setPaused(true);
    }

    String video(String name) throws Exception {
        String path = tmp.getRoot() + "/" + name;
        // Files.copy throws if the target exists, so each name can be used only once per test.
        Files.copy(getClass().getResourceAsStream("/sample.mp4"), new File(path).toPath());
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "6000");
        Bitmap frame = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        // Frame times go to the shadow in microseconds, one frame every 100 ms from 0 through
        // 6000, which makes 61 frames.
        for (long t = 0; t <= 6000; t += 100) {
            ShadowMediaMetadataRetriever.addFrame(path, t * 1000, frame);
        }
        // The shadow MediaPlayer gets a 6000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(6000, 0));
        return path;
    }

    VideoEditorActivity start(String path, int mode) {
        VideoParam param = new VideoParam();
        param.editorVideoPath = path;
        param.editorFunctionControl = mode;
        param.cutMaxTime = maxMs;
        param.filterTypes = Collections.singletonList(FilterTools.FilterType.COLD);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoEditorActivity.class).putExtra("videoParam", param);
        VideoEditorActivity a = Robolectric.buildActivity(VideoEditorActivity.class, intent).setup().get();
        idle(20);
        return a;
    }

    static void idle(long ms) {
        // 逐帧推进时钟
        for (long t = 0; t < ms; t += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    static void waitUntil(BooleanSupplier done) throws Exception {
        // Each round is up to 10 ms of real sleep plus 20 ms of clock, for at most 500 rounds; the
        // assert after the loop fails the test if the condition never held.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle(20);
        }
        assertTrue(done.getAsBoolean());
    }

    static void drag(View bar, float from, float to) {
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int action : actions) {
            // action == 0 is ACTION_DOWN, which lands at from; MOVE and UP both land at to, all at
            // y 5.
            bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, action == 0 ? from : to, 5, 0));
        }
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle(20);
    }

    static void pickFilter(Activity a) {
        ((ViewGroup) a.findViewById(R.id.filterView)).getChildAt(1).performClick();
    }

    static void vis(Activity a, int visibility, int... ids) {
        for (int id : ids) {
            assertEquals(visibility, a.findViewById(id).getVisibility());
        }
    }

    static String tip(Activity a) {
        return ((TextView) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(1)).getText().toString();
    }

    static Intent result(Activity a) {
        assertTrue(a.isFinishing());
        return shadowOf(a).getResultIntent();
    }

    static void clickDialog(int button) {
        // In JDDialog, button1 is the left or only button and button2 the right one.
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        idle(20);
    }

    static double seconds(String path) throws Exception {
        MovieHeaderBox header = new IsoFile(path).getMovieBox().getMovieHeaderBox();
        // Duration over timescale from the mvhd box gives seconds, so 3000 at timescale 1000 is
        // 3.0.
        return header.getDuration() / (double) header.getTimescale();
    }

    @Test
    public void opensInEachMode() throws Exception {
        String path = video("a.mp4");
        VideoEditorActivity a = start(path, 1);
        vis(a, VISIBLE, R.id.cutView);
        vis(a, GONE, R.id.filterBtLayout);
        assertEquals(a.getString(R.string.uni_video_editor_cut), tip(a));
        // Both thumbnail counts fit one thumbnail per tenth of cutMaxTime: 6000 / 1000 = 6 here,
        // and 6000 / 300 = 20 below.
        waitUntil(() -> a.cutView.thumbnailAdapter.getItemCount() == 6);
        vis(start(path, 0), GONE, R.id.cutView);
        vis(start(path, 2), GONE, R.id.cutView, R.id.cutBtLayout);
        // A 3000 ms limit under the 6000 ms video forces a cut, so filter mode hides the filters
        // and asks for a 3-second cut.
        maxMs = 3000;
        VideoEditorActivity b = start(path, 0);
        vis(b, GONE, R.id.filterView);
        assertEquals(b.getString(R.string.uni_video_editor_need_cut, "3"), tip(b));
        waitUntil(() -> b.cutView.thumbnailAdapter.getItemCount() == 20);
    }

    @Test
    public void errorsEndEditor() throws Exception {
        String bad = video("bad.mp4");
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(bad), new IllegalArgumentException());
        // The cases in order are: no file, an unsupported .avi name, a retriever that throws, and
        // filter mode without OpenGL ES.
        String[] paths = {"/none.mp4", video("a.avi"), bad, video("a.mp4")};
        int[] messages = {R.string.uni_video_no_exists, R.string.uni_video_no_support, R.string.uni_video_play_error, R.string.uni_video_filter_no_support};
        // GL version 0 is what the last case, in filter mode, is expected to fail on.
        ShadowSystemProperties.override("ro.opengles.version", "0");
        for (int i = 0; i < 4; i++) {
            Activity a = start(paths[i], i == 3 ? 2 : 1);
            assertEquals(a.getString(messages[i]), ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText());
            clickDialog(android.R.id.button1);
            assertFalse(result(a).getBooleanExtra("editorReturn", true));
        }
    }

    @Test
    public void trimReturnsChosenRange() throws Exception {
        String path = video("a.mp4");
        Activity a = start(path, 1);
        click(a, R.id.finishTv);
        assertEquals(path, result(a).getStringExtra("videoEditorOutPath"));
        VideoEditorActivity b = start(path, 1);
        RangeSeekBar bar = b.cutView.rangeSeekBar;
        float w = bar.getWidth();
        // On the 6000 ms bar, w/6 and 4w/6 are about 1000 and 4000 ms, so the output should be 3 s
        // long, within 0.2.
        drag(bar, 0, w / 6 + 1);
        drag(bar, w, w * 4 / 6 + 1);
        click(b, R.id.finishTv);
        vis(b, VISIBLE, R.id.progresslayout);
        assertTrue(b.progressBar.getProgress() > 0);
        waitUntil(b::isFinishing);
        assertEquals(3.0, seconds(result(b).getStringExtra("videoEditorOutPath")), 0.2);
    }

    @Test
    public void filterReturnsOutputOrAsks() throws Exception {
        String path = video("a.mp4");
        Activity a = start(path, 0);
        pickFilter(a);
        click(a, R.id.finishTv);
        waitUntil(a::isFinishing);
        String out = result(a).getStringExtra("videoEditorOutPath");
        assertTrue(!out.equals(path) && new File(out).exists());
        Activity b = start(path, 2);
        pickFilter(b);
        // With the source deleted, the filtered export is expected to end in a dialog rather than
        // in a result.
        new File(path).delete();
        click(b, R.id.finishTv);
        // getShownDialogs keeps every dialog shown so far, so the count goes from 1 to 2 across
        // the two attempts.
        waitUntil(() -> ShadowDialog.getShownDialogs().size() == 1);
        clickDialog(android.R.id.button1);
        // The left button must bring back the finish button for another try; on the second dialog
        // the right one gives up and returns the unfiltered source path.
        vis(b, VISIBLE, R.id.finishTv);
        click(b, R.id.finishTv);
        waitUntil(() -> ShadowDialog.getShownDialogs().size() == 2);
        clickDialog(android.R.id.button2);
        assertEquals(path, result(b).getStringExtra("videoEditorOutPath"));
    }

    @Test
    public void leaveAsksOnlyAfterChange() throws Exception {
        String path = video("a.mp4");
        Activity a = start(path, 1);
        click(a, R.id.cancelTv);
        assertFalse(result(a).getBooleanExtra("editorReturn", true));
        VideoEditorActivity b = start(path, 2);
        pickFilter(b);
        b.onBackPressed();
        // After a filter change, back press asks first; the left button keeps the editor open and
        // resumes playback.
        clickDialog(android.R.id.button1);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(b.mediaPlayer.isPlaying());
        click(b, R.id.cancelTv);
        clickDialog(android.R.id.button2);
        assertFalse(result(b).getBooleanExtra("editorReturn", true));
    }

    @Test
    public void tapAndTabs() throws Exception {
        Activity a = start(video("a.mp4"), 0);
        click(a, R.id.rootLayout);
        vis(a, GONE, R.id.titleLayout, R.id.filterView, R.id.bottomLayout);
        click(a, R.id.rootLayout);
        vis(a, VISIBLE, R.id.titleLayout, R.id.filterView, R.id.bottomLayout);
        click(a, R.id.cutTv);
        vis(a, VISIBLE, R.id.cutView);
        vis(a, GONE, R.id.filterView);
        click(a, R.id.filterTv);
        vis(a, GONE, R.id.cutView);
    }

    @Test
    public void playbackLoopsInsideRange() throws Exception {
        String path = video("a.mp4");
        VideoEditorActivity a = start(path, 1);
        RangeSeekBar bar = a.cutView.rangeSeekBar;
        // Moving the right thumb to 4/6 of the width limits play to about 0 to 4000 ms, so after
        // 4500 ms it must have looped round to near 500.
        drag(bar, bar.getWidth(), bar.getWidth() * 4 / 6f);
        idle(4500);
        assertEquals(500, a.mediaPlayer.getCurrentPosition(), 300);
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(6000, 0);
        // A 3000 ms underrun starts at 2000 ms; after 2500 ms the position must again be near 500,
        // not held at 2000.
        info.scheduleBufferUnderrunAtOffset(2000, 3000);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), info);
        a = start(path, 1);
        idle(2500);
        assertEquals(500, a.mediaPlayer.getCurrentPosition(), 300);
    }

    @Test
    public void seekBarBoundsAndGap() {
        RangeSeekBar bar = new RangeSeekBar(RuntimeEnvironment.getApplication(), 6000);
        // 600 px for 6000 ms is 10 ms per pixel, and setMinCutTime 3000 means a 300 px gap.
        bar.layout(0, 0, 600, 50);
        bar.resetSelection();
        bar.setMinCutTime(3000);
        drag(bar, 0, 100);
        // The left thumb is now at 1000 ms, so dragging the right thumb to 0 stops it at 1000 +
        // 3000 = 4000.
        drag(bar, 600, 0);
        assertEquals(4000, bar.getSelectedMaxValue());
        drag(bar, 400, 700);
        // The right thumb pushed past the edge clamps to 6000, so the left thumb stops at 6000 -
        // 3000 = 3000.
        drag(bar, 100, 500);
        assertEquals(3000, bar.getSelectedMinValue());
        // The left thumb at pixel 300, dragged past 0, clamps to 0 and leaves the right thumb at
        // 6000.
        drag(bar, 300, -100);
        assertEquals(0, bar.getSelectedMinValue());
        assertEquals(6000, bar.getSelectedMaxValue());
    }

    @Test
    public void cutStartsAtKeyframe() throws Exception {
        String[] out = new String[1];
        SoftVideoCutter.cut(video("a.mp4"), tmp.getRoot().getPath(), "c.mp4", 1.5, 4.0, new SoftVideoCutter.Callback() {
            @Override
            public void onSuccess(String path) {
                out[0] = path;
            }

            // Failure is ignored here, so a failed cut shows up as waitUntil timing out.
            @Override
            public void onFailure(String path) {
            }
        });
        waitUntil(() -> out[0] != null);
        // The 1.5 to 4.0 s request, 2.5 s long, must yield 3.0 s to within a millisecond, the
        // extra half second coming from starting at a keyframe.
        assertEquals(3.0, seconds(out[0]), 0.001);
    }
}
