// Stand-in for JD's DeepDarkChangeManager.
package com.jingdong.common.utils;

import java.util.ArrayList;
import java.util.List;

public class DeepDarkChangeManager {
    private static final DeepDarkChangeManager INSTANCE = new DeepDarkChangeManager();
    private final List<OnUIModeChangeListener> listeners = new ArrayList<>();

    public static DeepDarkChangeManager getInstance() {
        return INSTANCE;
    }

    public void addDeepDarkChangeListener(OnUIModeChangeListener listener) {
        listeners.add(listener);
    }

    public void removeDeepDarkChangeListener(OnUIModeChangeListener listener) {
        listeners.remove(listener);
    }

    public void notifyUIModeChange(boolean isDark) {
        for (OnUIModeChangeListener listener : listeners) {
            listener.onChange(isDark);
        }
    }

    public interface OnUIModeChangeListener {
        void onChange(boolean isDark);
    }
}
