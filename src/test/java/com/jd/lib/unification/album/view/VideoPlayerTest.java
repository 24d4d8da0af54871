/*
 * Robolectric tests for the video preview player. setUp initializes Fresco, inflates the preview
 * layout into a bare activity and starts playback, so every test begins already playing. The tests
 * fire error callbacks or change the shadow player and connectivity, advance the main looper's
 * clock, and check which overlay view is shown. progressMessages counts the progress loop by
 * reading the looper's dump for queued messages with what 2 aimed at the player's handler.
 */
package com.jd.lib.unification.album.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.jd.lib.unification.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {
    Activity a = Robolectric.setupActivity(Activity.class);
    VideoPlayer player;

    @Before
    public void setUp() {
        Fresco.initialize(a, ImagePipelineConfig.newBuilder(a).setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY).build());
        player = (VideoPlayer) a.getLayoutInflater().inflate(R.layout.lib_uni_album_preview_video, null);
        a.setContentView(player);
        player.start();
    }

    boolean shown(int id, int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        return player.findViewById(id).isShown();
    }

    @Test
    public void onlineIoErrorIsLoadErrorAndStallTimesOut() {
        // Error what 1 with extra -1004 are MediaPlayer's MEDIA_ERROR_UNKNOWN and MEDIA_ERROR_IO.
        shadowOf(player.videoView).getOnErrorListener().onError(null, 1, -1004);
        assertTrue(shown(R.id.loadErrorIv, 0));
        player.start();
        // Restarting hides the error at once, and 16 seconds of clock with no progress must then
        // bring the load error back.
        assertFalse(shown(R.id.errorLayout, 0));
        assertTrue(shown(R.id.loadErrorIv, 16));
    }

    @Test
    public void oneProgressLoopThatStopsOnPause() {
        player.start();
        // setUp already started once, so this second start must still leave exactly one message
        // queued.
        assertEquals(1, progressMessages(2));
        player.pause();
        assertEquals(0, progressMessages(2));
    }

    int progressMessages(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        StringBuilder dump = new StringBuilder();
        Looper.getMainLooper().dump(dump::append, "");
        return dump.toString().split(Pattern.quote("what=2 target=" + player.handler.getClass().getName() + " ")).length - 1;
    }

    @Test
    public void progressHidesLoadingAndOfflineStallIsNetError() {
        assertTrue(shown(R.id.loading, 1));
        shadowOf(player.videoView).setDuration(10000);
        player.videoView.seekTo(1000);
        assertFalse(shown(R.id.loading, 1));
        shadowOf(a.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertTrue(shown(R.id.retry, 1));
    }
}
