package com.quamevex.zhadui.utils

import com.tencent.imsdk.TIMManager

class TimMessageUtils {
    companion object {
        /**
         * 判断im聊天消息有无未读消息
         */
        fun hasUnReadMessages(): Boolean {
            val timManager = TIMManager.getInstance()
            // Stops at the first conversation with any unread count; an empty list gives false.
            val conversationList = timManager.conversationList
            for (timConversation in conversationList) {
                if (timConversation.unreadMessageNum.toInt() != 0) {
                    return true
                }
            }
            return false
        }

    }
}
