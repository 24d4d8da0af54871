/*
 * A process-wide singleton that lets one screen set a list and another read it. It keeps the
 * reference, not a copy, and after clear getMedias returns null.
 */
package com.jd.lib.unification.album.util;

import com.jingdong.common.unification.album.LocalMedia;

import java.util.ArrayList;

// 相册与预览之间传递的媒体列表
public class SelectedMediaHolder {
    private static final SelectedMediaHolder INSTANCE = new SelectedMediaHolder();
    private ArrayList<LocalMedia> medias;

    public static SelectedMediaHolder getInstance() {
        return INSTANCE;
    }

    public void setMedias(ArrayList<LocalMedia> medias) {
        this.medias = medias;
    }

    public ArrayList<LocalMedia> getMedias() {
        return medias;
    }

    public void clear() {
        medias = null;
    }
}
