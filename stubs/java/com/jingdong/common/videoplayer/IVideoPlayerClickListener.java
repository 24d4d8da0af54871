// Stand-in for JD's IVideoPlayerClickListener.
package com.jingdong.common.videoplayer;

public interface IVideoPlayerClickListener {
}
