// Stand-in for JD's VideoPlayUtil.
package com.jingdong.common.unification.video.player;

import android.content.Context;
import android.media.AudioManager;

public class VideoPlayUtil {
    public static void muteAudioFocus(Context context, boolean mute) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (mute) {
            am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        } else {
            am.abandonAudioFocus(null);
        }
    }
}
