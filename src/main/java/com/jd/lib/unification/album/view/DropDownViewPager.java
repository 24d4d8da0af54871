/*
 * A ViewPager with only the XML-inflation constructor, plus a static helper that captures a view's
 * on-screen bounds.
 */
package com.jd.lib.unification.album.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * 预览页的ViewPager
 */
public class DropDownViewPager extends ViewPager {

    public DropDownViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // 记录控件在屏幕上的位置和大小
    public static Rect createViewInfo(View v) {
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        // Screen coordinates, e.g. a 200x100 view at (40, 300) gives Rect(40, 300, 240, 400).
        return new Rect(location[0], location[1], location[0] + v.getWidth(), location[1] + v.getHeight());
    }
}
