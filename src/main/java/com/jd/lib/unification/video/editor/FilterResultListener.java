/*
 * Filter callback: on success it posts the filtered file as RESULT; on failure it posts
 * FILTER_FAILED with the unfiltered input path given at construction, so the handler can offer to
 * continue with that file.
 */
package com.jd.lib.unification.video.editor;

import com.jingdong.common.unification.filter.FilterView;

// 滤镜结果：成功返回，失败询问是否用未加滤镜的视频
final class FilterResultListener implements FilterView.OnFilterResultListener {
    private final VideoEditorActivity activity;
    private final String inputPath;

    FilterResultListener(VideoEditorActivity activity, String inputPath) {
        this.activity = activity;
        this.inputPath = inputPath;
    }

    @Override
    public void onSuccess(String outputPath) {
        activity.handler.obtainMessage(EditResultHandler.RESULT, outputPath).sendToTarget();
    }

    @Override
    public void onFailure() {
        activity.handler.obtainMessage(EditResultHandler.FILTER_FAILED, inputPath).sendToTarget();
    }
}
