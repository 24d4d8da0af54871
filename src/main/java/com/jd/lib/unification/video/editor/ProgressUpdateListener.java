/*
 * Moves the playback line by writing each animated value into the shared layout params' left
 * margin and applying them to positionLine again.
 */
package com.jd.lib.unification.video.editor;

import android.animation.ValueAnimator;
import android.widget.RelativeLayout;

// 播放进度线随动画移动
final class ProgressUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    private final VideoCutView view;
    private final RelativeLayout.LayoutParams params;

    ProgressUpdateListener(VideoCutView view, RelativeLayout.LayoutParams params) {
        this.view = view;
        this.params = params;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The animator must produce int values, or this cast throws ClassCastException.
        params.leftMargin = (Integer) animation.getAnimatedValue();
        view.positionLine.setLayoutParams(params);
    }
}
