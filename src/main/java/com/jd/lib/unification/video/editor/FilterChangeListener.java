/*
 * Copies the chosen filter type and filter object into VideoEditorActivity's fields and passes the
 * filter to videoSurfaceView. Nothing is checked, so whatever the filter view supplies, including
 * null, goes through as given.
 */
package com.jd.lib.unification.video.editor;

import com.jingdong.common.unification.filter.FilterTools;
import com.jingdong.common.unification.filter.FilterView;
import com.jingdong.common.unification.filter.filter.CommonFilter;

// 选中的滤镜用到画面上
final class FilterChangeListener implements FilterView.OnFilterChangeListener {
    private final VideoEditorActivity activity;

    FilterChangeListener(VideoEditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFilterChange(FilterTools.FilterType type, CommonFilter filter) {
        activity.filterType = type;
        activity.commonFilter = filter;
        activity.videoSurfaceView.setFilter(filter);
    }
}
