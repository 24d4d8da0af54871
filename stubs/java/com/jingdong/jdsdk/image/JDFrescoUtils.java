// Stand-in for JD's JDFrescoUtils: no-image mode off.
package com.jingdong.jdsdk.image;

public class JDFrescoUtils {
    public static boolean needNoImage() {
        return false;
    }
}
