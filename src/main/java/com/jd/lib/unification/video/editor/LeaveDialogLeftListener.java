/*
 * Cancel on the leave prompt: dismisses the dialog and calls startPlayback, so the video resumes
 * and the user stays in the editor.
 */
package com.jd.lib.unification.video.editor;

import android.app.Dialog;
import android.view.View;

// 离开提示的取消：继续编辑
final class LeaveDialogLeftListener implements View.OnClickListener {
    private final VideoEditorActivity activity;
    private final Dialog dialog;

    LeaveDialogLeftListener(VideoEditorActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        activity.startPlayback();
    }
}
