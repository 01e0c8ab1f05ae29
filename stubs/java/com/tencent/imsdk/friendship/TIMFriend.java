package com.tencent.imsdk.friendship;

/** Stand-in for the Tencent IM SDK 4.x friend entry (here: a black list entry). */
public class TIMFriend {
    private final String identifier;

    public TIMFriend(String identifier) {
        this.identifier = identifier;
    }

    public String getIdentifier() {
        return identifier;
    }
}
