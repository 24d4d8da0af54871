/*
 * Cutter callback used when a filter may follow the cut: success posts CUT_DONE and failure posts
 * CUT_FAILED to the editor's main-thread handler, each with the file path as the message object,
 * and EditResultHandler then decides whether filtering follows.
 */
package com.jd.lib.unification.video.editor;

// 裁剪完成后需要时再加滤镜
final class CutAndFilterListener implements SoftVideoCutter.Callback {
    private final VideoEditorActivity activity;

    CutAndFilterListener(VideoEditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(String path) {
        activity.handler.obtainMessage(EditResultHandler.CUT_DONE, path).sendToTarget();
    }

    @Override
    public void onFailure(String path) {
        activity.handler.obtainMessage(EditResultHandler.CUT_FAILED, path).sendToTarget();
    }
}
