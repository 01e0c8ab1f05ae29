package com.tencent.qcloud.tim.uikit.modules.conversation.base;

import com.tencent.imsdk.TIMConversation;

/** Stand-in for TUIKit's conversation entry: a view of an IM conversation. */
public class ConversationInfo {
    private final TIMConversation conversation;

    public ConversationInfo(TIMConversation conversation) {
        this.conversation = conversation;
    }

    public String getId() {
        return conversation.peer;
    }

    public String getTitle() {
        return conversation.name != null ? conversation.name : conversation.peer;
    }

    public boolean isTop() {
        return conversation.top;
    }
}
