// Stand-in for JD's video analytics: logs.
package com.jingdong.common.unification.video.mta;

import android.content.Context;
import android.util.Log;

public class VideoPlayMtaUtil {
    public static void upLoadMtaInfo(Context context, IVideoMtaInfo info) {
        Log.d("VideoPlayMta", info.getVideoUrl() + " at " + info.getPlayPosition());
    }
}
