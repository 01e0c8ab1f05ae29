package com.tencent.qcloud.tim.uikit.component.action;

/** Stand-in for TUIKit's menu action listener. */
public interface PopActionClickListener {
    void onActionClick(int position, Object data);
}
