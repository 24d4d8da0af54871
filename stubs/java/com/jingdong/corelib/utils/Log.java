// Stand-in for JD's Log.
package com.jingdong.corelib.utils;

public class Log {
    public static boolean D = true;
    public static boolean E = true;

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }
}
