// Stand-in for JD's GPU filter: only its type.
package com.jingdong.common.unification.filter.filter;

import com.jingdong.common.unification.filter.FilterTools;

public class CommonFilter {
    final FilterTools.FilterType type;

    public CommonFilter(FilterTools.FilterType type) {
        this.type = type;
    }
}
