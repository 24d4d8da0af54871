// Stand-in for JD's analytics: logs.
package com.jingdong.jdsdk.mta;

import android.content.Context;
import android.util.Log;

public class JDMtaUtils {
    public static void sendPagePv(Context context, Object page, String param, String pageId, String shopId) {
        Log.d("JDMta", "pv " + pageId);
    }

    public static void onClick(Context context, String eventId, String pageName, String param) {
        Log.d("JDMta", "click " + eventId);
    }
}
