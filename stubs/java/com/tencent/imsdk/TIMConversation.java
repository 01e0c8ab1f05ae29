package com.tencent.imsdk;

import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the Tencent IM SDK 4.x C2C conversation, kept in memory by TIMManager. */
public class TIMConversation {
    public final String peer;
    public String name;
    public String faceUrl;
    public final List<MessageInfo> messages = new ArrayList<>();
    public long unread;
    public boolean top;

    TIMConversation(String peer) {
        this.peer = peer;
    }

    public long getUnreadMessageNum() {
        return unread;
    }

    long lastTime() {
        return messages.isEmpty() ? 0 : messages.get(messages.size() - 1).getMsgTime();
    }
}
