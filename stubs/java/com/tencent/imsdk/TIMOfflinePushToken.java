package com.tencent.imsdk;

/** Stand-in for the Tencent IM SDK 4.x offline push token (vendor push business id and token). */
public class TIMOfflinePushToken {
    private final String token;

    public TIMOfflinePushToken(long bussid, String token) {
        // The business id is dropped here; the SDK keeps it with the token.
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
