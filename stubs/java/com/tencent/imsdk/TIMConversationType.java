package com.tencent.imsdk;

/** Stand-in for the Tencent IM SDK 4.x conversation type. */
public enum TIMConversationType {
    C2C
}
