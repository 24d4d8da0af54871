// Stand-in for JD's GPU filter surface (not rebuilt): shows the player unfiltered.
package com.jingdong.common.unification.filter.video;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.jingdong.common.unification.filter.filter.CommonFilter;

public class VideoSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
    private final MediaPlayer player;

    public VideoSurfaceView(Context context, MediaPlayer player, int degree) {
        super(context);
        this.player = player;
        getHolder().addCallback(this);
    }

    public void setSourceSize(int width, int height) {
    }

    public void setFilter(CommonFilter filter) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        player.setDisplay(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
