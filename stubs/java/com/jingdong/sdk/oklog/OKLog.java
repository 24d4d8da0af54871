// Stand-in for JD's OKLog.
package com.jingdong.sdk.oklog;

public class OKLog {
    public static boolean D = true;
}
