/*
 * Cutter callback for cut-only edits: success posts RESULT, so the handler finishes with the cut
 * file at once, and failure posts CUT_FAILED with the path, which the handler deletes.
 */
package com.jd.lib.unification.video.editor;

// 只裁剪：完成即返回结果
final class CutOnlyListener implements SoftVideoCutter.Callback {
    private final VideoEditorActivity activity;

    CutOnlyListener(VideoEditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(String path) {
        activity.handler.obtainMessage(EditResultHandler.RESULT, path).sendToTarget();
    }

    @Override
    public void onFailure(String path) {
        activity.handler.obtainMessage(EditResultHandler.CUT_FAILED, path).sendToTarget();
    }
}
