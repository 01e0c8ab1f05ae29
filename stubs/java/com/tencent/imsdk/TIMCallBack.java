package com.tencent.imsdk;

/** Stand-in for the Tencent IM SDK 4.x callback without a value. */
public interface TIMCallBack {
    void onError(int code, String desc);

    void onSuccess();
}
