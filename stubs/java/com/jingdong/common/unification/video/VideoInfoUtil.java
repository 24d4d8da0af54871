// Stand-in for JD's VideoInfoUtil.
package com.jingdong.common.unification.video;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import java.io.IOException;

public class VideoInfoUtil {
    private final MediaMetadataRetriever retriever = new MediaMetadataRetriever();
    private boolean success;

    public VideoInfoUtil(String path) {
        try {
            retriever.setDataSource(path);
            success = true;
        } catch (RuntimeException ignored) {
        }
    }

    public boolean isSetDataSourceSuccess() {
        return success;
    }

    public int getVideoWidth() {
        return get(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
    }

    public int getVideoHeight() {
        return get(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
    }

    public int getVideoDegree() {
        return get(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
    }

    public String getVideoLength() {
        return String.valueOf(get(MediaMetadataRetriever.METADATA_KEY_DURATION));
    }

    private int get(int key) {
        String value = retriever.extractMetadata(key);
        return value == null ? 0 : Integer.parseInt(value);
    }

    public Bitmap extractFrame() {
        return retriever.getFrameAtTime();
    }

    public void release() {
        try {
            retriever.release();
        } catch (IOException ignored) {
        }
    }
}
