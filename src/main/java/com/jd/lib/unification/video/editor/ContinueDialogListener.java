/*
 * Closes the dialog, then through VideoEditorActivity's static helpers marks the continue choice
 * and calls onClipSuccess with activity.outputPath. The continue mark is recorded before
 * onClipSuccess runs.
 */
package com.jd.lib.unification.video.editor;

import android.app.Dialog;
import android.view.View;

// 滤镜失败后继续：用未加滤镜的视频
final class ContinueDialogListener implements View.OnClickListener {
    private final VideoEditorActivity activity;
    private final Dialog dialog;

    ContinueDialogListener(VideoEditorActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        VideoEditorActivity.markContinue(activity);
        VideoEditorActivity.onClipSuccess(activity, activity.outputPath);
    }
}
