package com.tencent.qcloud.tim.uikit.modules.message;

/** Stand-in for TUIKit's message: a text message of a C2C chat (extra holds the text). */
public class MessageInfo {
    public static final int MSG_TYPE_TEXT = 0;
    public static final int MSG_STATUS_REVOKE = 275;
    private final String fromUser;
    private final String faceUrl;
    private final Object extra;
    private final boolean self;
    private final long msgTime = System.currentTimeMillis();
    private int msgType = MSG_TYPE_TEXT;
    private int status;

    public MessageInfo(String fromUser, String faceUrl, String text, boolean self) {
        this.fromUser = fromUser;
        this.faceUrl = faceUrl;
        this.extra = text;
        this.self = self;
    }

    public String getFromUser() {
        return fromUser;
    }

    public String getFaceUrl() {
        return faceUrl;
    }

    public Object getExtra() {
        return extra;
    }

    public boolean isSelf() {
        return self;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
