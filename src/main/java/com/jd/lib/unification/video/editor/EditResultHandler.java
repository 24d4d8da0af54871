/*
 * Runs the editor's next step on the main thread when a cut or filter outcome arrives, with a file
 * path in msg.obj. A failed cut deletes that file, shows a toast, resets the editor and clears its
 * finishing state. A finished cut is filtered when the filter view reports one is needed. A failed
 * filter stores the unfiltered path and asks whether to go on. Every other message, RESULT or a
 * CUT_DONE needing no filter, ends in onClipSuccess.
 */
package com.jd.lib.unification.video.editor;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.jd.lib.unification.R;
import com.jingdong.common.unification.filter.FilterView;
import com.jingdong.jdsdk.widget.ToastUtils;

import java.io.File;

// 把裁剪、滤镜线程的结果带回主线程
final class EditResultHandler extends Handler {
    /**
     * Message codes shared with the cutter and filter listeners.
     */
    static final int CUT_FAILED = 0, CUT_DONE = 1, RESULT = 2, FILTER_FAILED = 3;
    private final VideoEditorActivity activity;

    EditResultHandler(VideoEditorActivity activity) {
        // Bound to the main looper, so results posted from worker threads always reach the
        // activity on the UI thread.
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        String path = (String) msg.obj;
        if (msg.what == CUT_FAILED) {
            // The path points at the partial cut output, which is deleted before the UI resets.
            FileUtils.delete(new File(path));
            ToastUtils.shortToast(activity.getString(R.string.uni_video_editor_cut_fail));
            activity.resetUi();
            VideoEditorActivity.clearFinishing(activity);
        } else if (msg.what == CUT_DONE && ((FilterView) activity.findViewById(R.id.filterView)).isNeedFilter(activity.filterType)) {
            activity.applyFilter(path, true);
        } else if (msg.what == FILTER_FAILED) {
            activity.outputPath = path;
            VideoEditorActivity.showContinueDialog(activity, activity.getString(R.string.uni_video_editor_filter_fail));
        } else {
            VideoEditorActivity.onClipSuccess(activity, path);
        }
    }
}
