/*
 * Holds the login user and each user's conversations in memory and posts callbacks to the main
 * thread. Login only checks that identifier and userSig are non-empty, where the real SDK verifies
 * the signature with the IM server. Changes reach plain Runnable listeners rather than the SDK's
 * message listeners, and deliver feeds in incoming messages.
 */
package com.tencent.imsdk;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Stand-in for the Tencent IM SDK 4.x manager: the signed-in user, their conversations (in memory), offline push settings and token. */
public class TIMManager {
    private static final TIMManager INSTANCE = new TIMManager();
    private final Map<String, List<TIMConversation>> conversations = new HashMap<>();
    private final List<Runnable> listeners = new ArrayList<>();
    private String loginUser;
    private TIMOfflinePushSettings offlinePushSettings;
    private TIMOfflinePushToken offlinePushToken;

    public static TIMManager getInstance() {
        return INSTANCE;
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** Test hook: the IM server delivers a text message from user {@code from} to the signed-in user (dropped if from is on the black list). */
    public static void deliver(final String from, final String fromName, final String faceUrl, final String text) {
        post(() -> {
            if (INSTANCE.loginUser == null || TIMFriendshipManager.getInstance().isBlack(from)) {
                return;
            }
            TIMConversation c = INSTANCE.getConversation(TIMConversationType.C2C, from);
            c.name = fromName;
            c.faceUrl = faceUrl;
            c.messages.add(new MessageInfo(from, faceUrl, text, false));
            c.unread++;
            INSTANCE.notifyChanged();
        });
    }

    public void login(final String identifier, String userSig, final TIMCallBack callBack) {
        final boolean ok = !TextUtils.isEmpty(identifier) && !TextUtils.isEmpty(userSig);
        post(() -> {
            if (ok) {
                loginUser = identifier;
                callBack.onSuccess();
            } else {
                callBack.onError(6017, "identifier or userSig is empty");
            }
        });
    }

    public String getLoginUser() {
        return loginUser;
    }

    public void logout(final TIMCallBack callBack) {
        loginUser = null;
        post(callBack::onSuccess);
    }

    private List<TIMConversation> mine() {
        return conversations.computeIfAbsent(loginUser, k -> new ArrayList<>());
    }

    /** The signed-in user's conversations that hold messages: pinned first, then the latest first. */
    public List<TIMConversation> getConversationList() {
        List<TIMConversation> list = new ArrayList<>();
        for (TIMConversation c : mine()) {
            if (!c.messages.isEmpty()) {
                list.add(c);
            }
        }
        list.sort((a, b) -> a.top != b.top ? (a.top ? -1 : 1) : Long.compare(b.lastTime(), a.lastTime()));
        return list;
    }

    public TIMConversation getConversation(TIMConversationType type, String peer) {
        for (TIMConversation c : mine()) {
            if (c.peer.equals(peer)) {
                return c;
            }
        }
        TIMConversation c = new TIMConversation(peer);
        mine().add(c);
        return c;
    }

    public boolean deleteConversation(TIMConversationType type, String peer) {
        boolean removed = mine().remove(getConversation(type, peer));
        notifyChanged();
        return removed;
    }

    public void setOfflinePushSettings(TIMOfflinePushSettings settings) {
        offlinePushSettings = settings;
    }

    public TIMOfflinePushSettings getOfflinePushSettings() {
        return offlinePushSettings;
    }

    /**
     * The token is only stored here and is not sent to the IM server.
     */
    public void setOfflinePushToken(TIMOfflinePushToken token, final TIMCallBack callBack) {
        offlinePushToken = token;
        if (callBack != null) {
            post(callBack::onSuccess);
        }
    }

    public TIMOfflinePushToken getOfflinePushToken() {
        return offlinePushToken;
    }

    /** The kit's views listen here for any change of the conversations. */
    public void addMessageListener(Runnable listener) {
        listeners.add(listener);
    }

    public void removeMessageListener(Runnable listener) {
        listeners.remove(listener);
    }

    public void notifyChanged() {
        for (Runnable r : new ArrayList<>(listeners)) {
            r.run();
        }
    }
}
