// Stand-in for JD's remote config: no remote configuration here, so it answers nothing.
package com.jingdong.app.mall.bundle.mobileConfig;

public class JDMobileConfig {
    private static final JDMobileConfig INSTANCE = new JDMobileConfig();

    public static JDMobileConfig getInstance() {
        return INSTANCE;
    }

    public String getConfig(String space, String config, String key) {
        return null;
    }
}
