// Stand-in for JD's FilterView: lists the filters; the real one renders on the GPU, this one copies.
package com.jingdong.common.unification.filter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jingdong.common.unification.filter.filter.CommonFilter;
import com.jingdong.common.unification.video.VideoUtil;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class FilterView extends LinearLayout {
    private static final String[] NAMES = {"原图", "一键美颜", "鲜艳", "冷色", "暖色", "胶片", "美白"};
    private OnFilterChangeListener listener;

    public FilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setFilterChangerListener(OnFilterChangeListener listener) {
        this.listener = listener;
    }

    public void initData(Bitmap frame, List<FilterTools.FilterType> types) {
        int size = (int) (48 * getResources().getDisplayMetrics().density);
        for (int i = -1; i < (types == null ? 0 : types.size()); i++) {
            final FilterTools.FilterType type = i < 0 ? FilterTools.FilterType.NO_FILTER : types.get(i);
            TextView item = new TextView(getContext());
            item.setText(NAMES[type.ordinal()]);
            item.setGravity(Gravity.CENTER);
            item.setTextColor(new ColorStateList(new int[][]{{android.R.attr.state_selected}, {}},
                    new int[]{Color.WHITE, 0x99FFFFFF}));
            if (frame != null) {
                BitmapDrawable drawable = new BitmapDrawable(getResources(), frame);
                drawable.setBounds(0, 0, size, size);
                item.setCompoundDrawables(null, drawable, null, null);
            }
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (int k = 0; k < getChildCount(); k++) {
                        getChildAt(k).setSelected(getChildAt(k) == v);
                    }
                    listener.onFilterChange(type, new CommonFilter(type));
                }
            });
            addView(item, new LayoutParams(0, -2, 1));
        }
        getChildAt(0).setSelected(true);
    }

    public boolean isNeedFilter(FilterTools.FilterType type) {
        return type != null && type != FilterTools.FilterType.NO_FILTER;
    }

    public void addFilter(final String path, int width, int height, int degree, FilterTools.FilterType type,
                          boolean isOutput, final OnFilterResultListener l) {
        new Thread() {
            @Override
            public void run() {
                String out = VideoUtil.createOutVideoPath(path) + "/" + VideoUtil.createOutVideoName(path);
                try (FileInputStream in = new FileInputStream(path); FileOutputStream os = new FileOutputStream(out)) {
                    in.getChannel().transferTo(0, in.getChannel().size(), os.getChannel());
                } catch (IOException e) {
                    l.onFailure();
                    return;
                }
                l.onSuccess(out);
            }
        }.start();
    }

    public void destory() {
        removeAllViews();
    }

    public interface OnFilterChangeListener {
        void onFilterChange(FilterTools.FilterType type, CommonFilter filter);
    }

    public interface OnFilterResultListener {
        void onSuccess(String outputPath);
        void onFailure();
    }
}
