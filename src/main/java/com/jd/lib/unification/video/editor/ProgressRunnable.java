/*
 * Checks playback every 100 ms on the view's handler while the player is playing, and always posts
 * itself again.
 */
package com.jd.lib.unification.video.editor;

// 播放时定时检查是否超过右标尺或卡住
final class ProgressRunnable implements Runnable {
    private final VideoCutView view;

    ProgressRunnable(VideoCutView view) {
        this.view = view;
    }

    @Override
    public void run() {
        if (view.mediaPlayer.isPlaying()) {
            VideoCutView.checkPlaybackProgress(view);
        }
        view.handler.postDelayed(this, 100);
    }
}
