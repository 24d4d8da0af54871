/*
 * Resumes playback once a seek completes, unless the activity is in its finishing state.
 */
package com.jd.lib.unification.video.editor;

import android.media.MediaPlayer;

// 跳转完成后继续播放（完成编辑时除外）
final class SeekCompleteListener implements MediaPlayer.OnSeekCompleteListener {
    private final VideoEditorActivity activity;

    SeekCompleteListener(VideoEditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        if (!activity.finishing) {
            activity.startPlayback();
        }
    }
}
