// Stand-in for JD's VideoUtil.
package com.jingdong.common.unification.video;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import java.io.File;

public class VideoUtil {
    private static final int SELF = Animation.RELATIVE_TO_SELF;

    public static boolean isSupportFilter() {
        try {
            return (Integer) Class.forName("android.os.SystemProperties").getMethod("getInt", String.class, int.class)
                    .invoke(null, "ro.opengles.version", 0) >= 0x20000;
        } catch (ReflectiveOperationException e) {
            return false;
        }
    }

    public static String createOutVideoPath(String videoPath) {
        File dir = new File(Environment.getExternalStorageDirectory(), "JDEditVideo");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    public static String createOutVideoName(String videoPath) {
        return System.currentTimeMillis() + ".mp4";
    }

    public static void galleryAddPic(Context context, File file) {
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
    }

    public static Animation getAlphaAnim(Animation.AnimationListener listener) {
        return init(new AlphaAnimation(1, 0), listener);
    }

    public static Animation getTranslateYAnim(float toY, Animation.AnimationListener listener) {
        return init(new TranslateAnimation(SELF, 0, SELF, 0, SELF, 0, SELF, toY), listener);
    }

    public static Animation getAppearTranslateYAnim(float fromY, Animation.AnimationListener listener) {
        return init(new TranslateAnimation(SELF, 0, SELF, 0, SELF, fromY, SELF, 0), listener);
    }

    private static Animation init(Animation animation, Animation.AnimationListener listener) {
        animation.setDuration(300);
        animation.setAnimationListener(listener);
        return animation;
    }
}
