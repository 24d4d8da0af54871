// Stand-in for JD's IVideoPlayerCtrlViewListener.
package com.jingdong.common.videoplayer;

public interface IVideoPlayerCtrlViewListener {
    void show();
    void hide();
}
