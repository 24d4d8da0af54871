// Stand-in for JD's ToastUtils.
package com.jingdong.jdsdk.widget;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
    public static void shortToast(String message) {
        try {
            Context app = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            Toast.makeText(app, message, Toast.LENGTH_SHORT).show();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void longToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
