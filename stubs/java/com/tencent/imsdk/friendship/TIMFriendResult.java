package com.tencent.imsdk.friendship;

/** Stand-in for the Tencent IM SDK 4.x result of a friendship operation on one user. */
public class TIMFriendResult {
    private final String identifier;

    public TIMFriendResult(String identifier) {
        this.identifier = identifier;
    }

    public String getIdentifier() {
        return identifier;
    }
}
