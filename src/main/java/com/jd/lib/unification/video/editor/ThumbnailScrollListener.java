/*
 * Links thumbnail list scrolling to playback. A horizontal move larger than touchSlop since the
 * last recorded distance pauses the player and marks the view as seeking. When scrolling goes idle
 * during a seek, seekTo recomputes the cut range from the bar's current selection.
 */
package com.jd.lib.unification.video.editor;

import androidx.recyclerview.widget.RecyclerView;

// 滚动缩略图列表时暂停，停下后重新计算裁剪范围
final class ThumbnailScrollListener extends RecyclerView.OnScrollListener {
    private final VideoCutView view;

    ThumbnailScrollListener(VideoCutView view) {
        this.view = view;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (dx == 0) {
            return;
        }
        int distance = VideoCutView.getScrollDistance(view);
        // Filters out jitter: only a change of at least touchSlop pixels from the saved distance
        // counts.
        if (Math.abs(distance - view.scrollX) < view.touchSlop) {
            return;
        }
        view.scrollX = distance;
        view.isSeeking = true;
        view.pause();
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // If the list goes idle without a seek in progress, nothing restarts.
        if (newState == RecyclerView.SCROLL_STATE_IDLE && view.isSeeking) {
            SeekBarChangeListener.seekTo(view, view.rangeSeekBar.getSelectedMinValue(), view.rangeSeekBar.getSelectedMaxValue());
        }
    }
}
