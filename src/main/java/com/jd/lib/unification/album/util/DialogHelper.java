/*
 * Builds and shows a two-button confirmation dialog through JDDialogFactory, using one shared
 * instance that keeps no state. The right button dismisses the dialog before calling the listener,
 * so the callback runs with the dialog already closed.
 */
package com.jd.lib.unification.album.util;

import android.content.Context;
import android.view.View;

import com.jd.lib.unification.R;
import com.jingdong.common.ui.JDDialog;
import com.jingdong.common.ui.JDDialogFactory;

// 确认对话框：取消只关闭，确定关闭并回调
public class DialogHelper {
    private static final DialogHelper INSTANCE = new DialogHelper();

    public interface OnButtonClickListener {
        void onButtonClick(View v);
    }

    public static DialogHelper getInstance() {
        return INSTANCE;
    }

    public void showDialog(Context context, String message, OnButtonClickListener listener) {
        JDDialog dialog = JDDialogFactory.getInstance().createJdDialogWithStyle2(context, message,
                context.getString(R.string.uni_video_cancel), context.getString(R.string.uni_video_ok));
        dialog.setOnLeftButtonClickListener(v -> dialog.dismiss());
        dialog.setOnRightButtonClickListener(v -> {
            dialog.dismiss();
            // listener is called without a null check, so callers must pass one.
            listener.onButtonClick(v);
        });
        dialog.show();
    }
}
