/*
 * Closes the dialog, records the give-up choice, clears the activity's finishing state and calls
 * resetUi, all through VideoEditorActivity, so that editing can resume.
 */
package com.jd.lib.unification.video.editor;

import android.app.Dialog;
import android.view.View;

// 滤镜失败后放弃：回到编辑
final class GiveUpDialogListener implements View.OnClickListener {
    private final VideoEditorActivity activity;
    private final Dialog dialog;

    GiveUpDialogListener(VideoEditorActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        VideoEditorActivity.markGiveUp(activity);
        VideoEditorActivity.clearFinishing(activity);
        activity.resetUi();
    }
}
