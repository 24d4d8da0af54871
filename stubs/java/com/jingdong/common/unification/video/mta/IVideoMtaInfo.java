// Stand-in for JD's IVideoMtaInfo.
package com.jingdong.common.unification.video.mta;

public interface IVideoMtaInfo {
    String getSku();
    String getVideoId();
    int getPlayPosition();
    int isCaton();
    int getCatonTotalTime();
    int getIsError();
    int getErrorCode();
    String getVideoUrl();
    int getVideoDuration();
    int getJumpFrom();
    String getMark();
}
