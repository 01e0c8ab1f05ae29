package com.tencent.qcloud.tim.uikit.modules.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMFriendshipManager;
import com.tencent.imsdk.TIMManager;
import com.tencent.qcloud.tim.uikit.component.TitleBarLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.MessageLayout;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;

/** Stand-in for TUIKit's chat view, built in code: title bar, the messages of the C2C conversation of its ChatInfo, and an input row (text field, 发送). */
public class ChatLayout extends LinearLayout {
    private final TitleBarLayout titleBar;
    private final MessageLayout messageLayout;
    private final EditText input;
    private final Runnable refresh = this::refresh;
    private ChatInfo chatInfo;

    public ChatLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        titleBar = new TitleBarLayout(context);
        addView(titleBar);
        messageLayout = new MessageLayout(context);
        messageLayout.setBackgroundColor(0xFFF0F0F0);
        addView(messageLayout, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout row = new LinearLayout(context);
        input = new EditText(context);
        row.addView(input, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        Button send = new Button(context);
        send.setText("发送");
        send.setOnClickListener(v -> send());
        row.addView(send);
        addView(row);
    }

    /** The kit's default set-up; here the view is complete once built. */
    public void initDefault() {
    }

    public TitleBarLayout getTitleBar() {
        return titleBar;
    }

    public MessageLayout getMessageLayout() {
        return messageLayout;
    }

    public void setChatInfo(ChatInfo chatInfo) {
        this.chatInfo = chatInfo;
        refresh();
        TIMManager.getInstance().notifyChanged();
    }

    private TIMConversation conversation() {
        return TIMManager.getInstance().getConversation(TIMConversationType.C2C, chatInfo.getId());
    }

    /** Shows the conversation's messages; being on screen, they are read. */
    private void refresh() {
        if (chatInfo != null) {
            TIMConversation c = conversation();
            if (c.name == null) {
                c.name = chatInfo.getChatName();
            }
            c.unread = 0;
            messageLayout.setMessages(c.messages);
        }
    }

    private void send() {
        String text = input.getText().toString().trim();
        if (chatInfo == null || text.isEmpty()) {
            return;
        }
        Object face = TIMFriendshipManager.getInstance().querySelfProfile().get("Tag_Profile_IM_Image");
        conversation().messages.add(new MessageInfo(TIMManager.getInstance().getLoginUser(), face == null ? null : face.toString(), text, true));
        input.setText("");
        TIMManager.getInstance().notifyChanged();
    }

    public void deleteMessage(int position, MessageInfo messageInfo) {
        conversation().messages.remove(messageInfo);
        TIMManager.getInstance().notifyChanged();
    }

    /** Revokes one's own message: it shows as a revoke notice, no longer as text. */
    public void revokeMessage(int position, MessageInfo messageInfo) {
        if (messageInfo.isSelf()) {
            messageInfo.setStatus(MessageInfo.MSG_STATUS_REVOKE);
            messageInfo.setMsgType(MessageInfo.MSG_STATUS_REVOKE);
            TIMManager.getInstance().notifyChanged();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        TIMManager.getInstance().addMessageListener(refresh);
    }

    @Override
    protected void onDetachedFromWindow() {
        TIMManager.getInstance().removeMessageListener(refresh);
        super.onDetachedFromWindow();
    }
}
