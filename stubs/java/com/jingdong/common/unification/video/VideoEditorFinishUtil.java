// Stand-in for JD's VideoEditorFinishUtil.
package com.jingdong.common.unification.video;

import android.app.Activity;

public class VideoEditorFinishUtil {
    private static final VideoEditorFinishUtil INSTANCE = new VideoEditorFinishUtil();
    private FinishListener listener;

    public static VideoEditorFinishUtil getInstance() {
        return INSTANCE;
    }

    public FinishListener getListener() {
        return listener;
    }

    public void setListener(FinishListener listener) {
        this.listener = listener;
    }

    public interface FinishListener {
        void onFinish(Activity activity, String path, int requestCode);
    }
}
