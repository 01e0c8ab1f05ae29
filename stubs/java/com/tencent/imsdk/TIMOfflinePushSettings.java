package com.tencent.imsdk;

/** Stand-in for the Tencent IM SDK 4.x offline push settings. */
public class TIMOfflinePushSettings {
    private boolean enabled;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
