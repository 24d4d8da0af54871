/*
 * Inherits all click behaviour from LeaveDialogRightListener: dismiss, return the result, finish.
 */
package com.jd.lib.unification.video.editor;

import android.app.Dialog;

// 错误提示的按钮：同离开提示的确定
final class ErrorDialogListener extends LeaveDialogRightListener {

    ErrorDialogListener(VideoEditorActivity activity, Dialog dialog) {
        super(activity, dialog);
    }
}
