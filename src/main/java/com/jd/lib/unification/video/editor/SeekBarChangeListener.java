/*
 * Connects RangeSeekBar to VideoCutView. While a thumb moves, it marks the view as seeking and
 * pauses playback. On release, or when the thumbnail list settles, seekTo adds the list's scroll
 * offset to the bar's range to get absolute left and right playback bounds, then plays from the
 * left one.
 */
package com.jd.lib.unification.video.editor;

import android.view.MotionEvent;

import com.jingdong.sdk.utils.DPIUtil;

// 拖动滑块时暂停，松手后按滑块与列表滚动位置算出裁剪范围，从左标尺播放
final class SeekBarChangeListener implements RangeSeekBar.OnRangeChangeListener {
    private final VideoCutView view;

    SeekBarChangeListener(VideoCutView view) {
        this.view = view;
    }

    @Override
    public void onRangeChanged(RangeSeekBar bar, long minValue, long maxValue, int action) {
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            seekTo(view, minValue, maxValue);
        } else {
            view.isSeeking = true;
            view.pause();
        }
    }

    static void seekTo(VideoCutView view, long minValue, long maxValue) {
        // 静止时第一张缩略图左边留有paddingDp的空白
        int distance = view.recyclerView.getChildCount() == 0 ? 0
                : VideoCutView.getScrollDistance(view) + DPIUtil.dip2px(view.paddingDp);
        // Scrolled pixels times averageMsPerPx give the time hidden to the left of the bar. For
        // example, 300 px at 20 ms/px shifts both bounds by 6000 ms.
        view.startOffset = (long) (distance * view.averageMsPerPx);
        view.leftProgress = minValue + view.startOffset;
        view.rightProgress = maxValue + view.startOffset;
        view.isSeeking = false;
        // MediaPlayer.seekTo takes milliseconds as an int.
        view.mediaPlayer.seekTo((int) view.leftProgress);
        view.startProgressAnimation();
    }
}
