/*
 * Reads `finishing` and `cutView` straight from VideoEditorActivity; once finishing is set,
 * completion leaves the player where it stopped. The float progress is truncated to int for
 * seekTo, which takes milliseconds.
 */
package com.jd.lib.unification.video.editor;

import android.media.MediaPlayer;

// 播放到结尾时回到左标尺
final class CompletionListener implements MediaPlayer.OnCompletionListener {
    private final VideoEditorActivity activity;

    CompletionListener(VideoEditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (!activity.finishing) {
            mp.seekTo((int) activity.cutView.getLeftProgress());
        }
    }
}
