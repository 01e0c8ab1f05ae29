package com.tencent.imsdk.utils;

import android.os.Build;

/** Stand-in for the Tencent IM SDK 4.x device helper. */
public class IMFunc {
    public static boolean isBrandHuawei() {
        return "huawei".equalsIgnoreCase(Build.BRAND) || "huawei".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
