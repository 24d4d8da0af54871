// Stand-in for JD's FilterTools.
package com.jingdong.common.unification.filter;

public class FilterTools {
    public enum FilterType {
        NO_FILTER, ONE_KEY_BEAUTY, COLORFUL, COLD, WARM, CARTRIDGE, BEAUTY_WHITEN
    }
}
