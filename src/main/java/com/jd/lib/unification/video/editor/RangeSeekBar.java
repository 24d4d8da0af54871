/*
 * A view whose two thumbs select a millisecond range inside 0..maxValue. A touch down picks the
 * nearer thumb, or refuses the gesture when both thumbs are far away. Later events move only that
 * thumb, clamped against the other by minCutTime. Drawing shades the area outside the range and
 * frames the inside in white. The listener hears every non-move action, and hears moves only after
 * enableNotifyWhileDragging.
 */
package com.jd.lib.unification.video.editor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

// 两个滑块在0..maxValue毫秒间选择裁剪范围，间距不小于minCutTime
public class RangeSeekBar extends View {
    private final long maxValue;
    /**
     * Both bounds start at 0 until resetSelection or setSelectedMaxValue runs.
     */
    private long selectedMin, selectedMax, minCutTime;
    private boolean notifyWhileDragging, draggingMax;
    private OnRangeChangeListener listener;
    private final Paint paint = new Paint();
    private final float thumbWidth;

    public RangeSeekBar(Context context, long maxValue) {
        super(context);
        this.maxValue = maxValue;
        // The thumb is 10 dp converted to pixels, and a touch within three thumb widths grabs a
        // thumb.
        thumbWidth = 10 * getResources().getDisplayMetrics().density;
    }

    public void resetSelection() {
        selectedMin = 0;
        selectedMax = maxValue;
        invalidate();
    }

    public void setSelectedMaxValue(long value) {
        selectedMax = value;
        invalidate();
    }

    public void setMinCutTime(long minCutTime) {
        this.minCutTime = minCutTime;
    }

    public void enableNotifyWhileDragging() {
        notifyWhileDragging = true;
    }

    public void setOnRangeChangeListener(OnRangeChangeListener listener) {
        this.listener = listener;
    }

    public long getSelectedMinValue() {
        return selectedMin;
    }

    public long getSelectedMaxValue() {
        return selectedMax;
    }

    private float toX(long value) {
        // Maps milliseconds to pixels linearly: with a width of 1000 px and a maxValue of 10000
        // ms, 2500 ms lands at x=250.
        return (float) value * getWidth() / maxValue;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = toX(selectedMin), right = toX(selectedMax), h = getHeight(), line = thumbWidth / 4;
        // Semi-transparent black covers the parts outside the selection.
        paint.setColor(0x99000000);
        canvas.drawRect(0, 0, left, h, paint);
        canvas.drawRect(right, 0, getWidth(), h, paint);
        paint.setColor(Color.WHITE);
        // Both thumbs are drawn inside the selection edges, and the top and bottom bars are a
        // quarter of a thumb thick.
        canvas.drawRect(left, 0, left + thumbWidth, h, paint);
        canvas.drawRect(right - thumbWidth, 0, right, h, paint);
        canvas.drawRect(left, 0, right, line, paint);
        canvas.drawRect(left, h - line, right, h, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        float x = event.getX();
        // Turns the touch x back into milliseconds and clamps it to 0..maxValue, so dragging past
        // either edge pins the thumb there.
        long value = Math.max(0, Math.min(maxValue, (long) (x * maxValue / getWidth())));
        if (action == MotionEvent.ACTION_DOWN) {
            float toMin = Math.abs(x - toX(selectedMin)), toMax = Math.abs(x - toX(selectedMax));
            // 离滑块太远时交给下面的缩略图列表滚动
            if (Math.min(toMin, toMax) > thumbWidth * 3) {
                return false;
            }
            // On a tie the min thumb wins.
            draggingMax = toMax < toMin;
        } else if (draggingMax) {
            // Max never falls below min + minCutTime, but maxValue caps it after that. For
            // example, min 2000, minCutTime 3000 and a finger at 4000 give 5000.
            selectedMax = Math.min(maxValue, Math.max(value, selectedMin + minCutTime));
        } else {
            // Min stays at least minCutTime below max and never below 0.
            selectedMin = Math.max(0, Math.min(value, selectedMax - minCutTime));
        }
        invalidate();
        if (listener != null && (action != MotionEvent.ACTION_MOVE || notifyWhileDragging)) {
            listener.onRangeChanged(this, selectedMin, selectedMax, action);
        }
        return true;
    }

    public interface OnRangeChangeListener {
        void onRangeChanged(RangeSeekBar bar, long minValue, long maxValue, int action);
    }
}
