/*
 * Shows one small translucent text tip at the horizontal centre near the top of an activity's
 * content view, pushed down by yOffset pixels. The tip lives in a static field, so each show first
 * removes the previous tip from whatever view it was attached to.
 */
package com.jd.lib.unification.video;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

// 屏幕上方的小提示，同时只显示一个
public final class TipUtil {
    private static TextView tip;

    public static void show(Activity activity, String text, int yOffset) {
        dismiss();
        tip = new TextView(activity);
        tip.setText(text);
        tip.setTextColor(Color.WHITE);
        tip.setBackgroundColor(0x99000000);
        // 10 dp converted to pixels; the tip gets that much horizontal padding and half of it
        // vertically.
        int padding = (int) (10 * activity.getResources().getDisplayMetrics().density);
        tip.setPadding(padding, padding / 2, padding, padding / 2);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL);
        // yOffset is in pixels, applied as a top margin inside the content FrameLayout.
        params.topMargin = yOffset;
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(tip, params);
    }

    public static void dismiss() {
        if (tip != null && tip.getParent() != null) {
            ((ViewGroup) tip.getParent()).removeView(tip);
        }
        // Cleared even when the tip had no parent, so the static field stops referencing a view
        // tied to an old activity.
        tip = null;
    }
}
