/*
 * Moves the finishing progress bar toward 99 in 100 ms steps, and reschedules itself until the
 * activity leaves its finishing state or starts closing.
 */
package com.jd.lib.unification.video.editor;

// 完成编辑时进度条向100缓慢前进
final class ProgressTask implements Runnable {
    private final VideoEditorActivity activity;

    ProgressTask(VideoEditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (!activity.finishing || activity.isFinishing()) {
            return;
        }
        if (activity.progressValue < 99) {
            // Each step is a tenth of the remaining gap and at least 1: from 0 it adds 9, and from
            // 90 it adds 1, so the bar slows near 99.
            activity.progressValue += Math.max(1, (99 - activity.progressValue) / 10);
        }
        activity.progressBar.setProgress(activity.progressValue);
        activity.handler.postDelayed(this, 100);
    }
}
