// Stand-in for JD's remote config: only what the host puts.
package com.jingdong.app.mall.bundle.mobileConfig;

import java.util.HashMap;
import java.util.Map;

public class JDMobileConfig {
    private static final JDMobileConfig INSTANCE = new JDMobileConfig();
    private final Map<String, String> values = new HashMap<>();

    public static JDMobileConfig getInstance() {
        return INSTANCE;
    }

    public String getConfig(String space, String config, String key) {
        return values.get(space + "/" + config + "/" + key);
    }

    public void putConfig(String space, String config, String key, String value) {
        values.put(space + "/" + config + "/" + key, value);
    }
}
