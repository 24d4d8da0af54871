/*
 * Dismisses the dialog, then calls returnResult before finish, so any result it sets is in place
 * before the activity closes. It is not final because ErrorDialogListener extends it.
 */
package com.jd.lib.unification.video.editor;

import android.app.Dialog;
import android.view.View;

// 离开提示的确定、错误提示的按钮：不带结果退出
class LeaveDialogRightListener implements View.OnClickListener {
    private final VideoEditorActivity activity;
    private final Dialog dialog;

    LeaveDialogRightListener(VideoEditorActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        activity.returnResult();
        activity.finish();
    }
}
