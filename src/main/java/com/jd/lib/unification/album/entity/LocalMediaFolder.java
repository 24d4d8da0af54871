/*
 * Holds one album folder as MediaLoader builds it: display name, cover path, a count and the list
 * of its media. imageNum is stored separately and is not derived from `images`, so whoever fills
 * the list must keep the count in step, as MediaLoader does after each add.
 */
package com.jd.lib.unification.album.entity;

import com.jingdong.common.unification.album.LocalMedia;

import java.util.ArrayList;

// 相册文件夹：名称、封面、数量与其中的媒体
public class LocalMediaFolder {
    private String name;
    private String firstImagePath;
    private int imageNum;
    private ArrayList<LocalMedia> images = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFirstImagePath() {
        return firstImagePath;
    }

    public void setFirstImagePath(String firstImagePath) {
        this.firstImagePath = firstImagePath;
    }

    public int getImageNum() {
        return imageNum;
    }

    public void setImageNum(int imageNum) {
        this.imageNum = imageNum;
    }

    public ArrayList<LocalMedia> getImages() {
        return images;
    }

    public void setImages(ArrayList<LocalMedia> images) {
        this.images = images;
    }
}
