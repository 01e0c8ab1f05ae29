/*
 * Keeps the profile and black list in memory for each TIMManager login user and answers on the
 * main thread, where the real SDK keeps them on the IM server.
 */
package com.tencent.imsdk;

import com.tencent.imsdk.friendship.TIMFriend;
import com.tencent.imsdk.friendship.TIMFriendResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Stand-in for the Tencent IM SDK 4.x friendship manager: the signed-in user's profile and black list, in memory. */
public class TIMFriendshipManager {
    private static final TIMFriendshipManager INSTANCE = new TIMFriendshipManager();
    private final Map<String, Map<String, Object>> profiles = new HashMap<>();
    private final Map<String, List<String>> blackLists = new HashMap<>();

    public static TIMFriendshipManager getInstance() {
        return INSTANCE;
    }

    private static String me() {
        return TIMManager.getInstance().getLoginUser();
    }

    public void modifySelfProfile(HashMap<String, Object> profile, final TIMCallBack callBack) {
        final boolean signedIn = me() != null;
        if (signedIn) {
            querySelfProfile().putAll(profile);
        }
        TIMManager.post(() -> {
            if (signedIn) {
                callBack.onSuccess();
            } else {
                callBack.onError(6014, "not logged in");
            }
        });
    }

    /** The signed-in user's profile fields (Tag_Profile_IM_Nick, Tag_Profile_IM_Image, ...). */
    public Map<String, Object> querySelfProfile() {
        return profiles.computeIfAbsent(me(), k -> new HashMap<>());
    }

    private List<String> black() {
        return blackLists.computeIfAbsent(me(), k -> new ArrayList<>());
    }

    boolean isBlack(String id) {
        return black().contains(id);
    }

    public void getBlackList(final TIMValueCallBack<List<TIMFriend>> callBack) {
        final List<TIMFriend> list = new ArrayList<>();
        for (String id : black()) {
            list.add(new TIMFriend(id));
        }
        answer(callBack, list);
    }

    /**
     * The list changes even when nobody is signed in; only the callback then reports error 6014.
     */
    public void addBlackList(List<String> ids, TIMValueCallBack<List<TIMFriendResult>> callBack) {
        for (String id : ids) {
            if (!black().contains(id)) {
                black().add(id);
            }
        }
        answer(callBack, results(ids));
    }

    public void deleteBlackList(List<String> ids, TIMValueCallBack<List<TIMFriendResult>> callBack) {
        black().removeAll(ids);
        answer(callBack, results(ids));
    }

    private static List<TIMFriendResult> results(List<String> ids) {
        List<TIMFriendResult> list = new ArrayList<>();
        for (String id : ids) {
            list.add(new TIMFriendResult(id));
        }
        return list;
    }

    private static <T> void answer(final TIMValueCallBack<T> callBack, final T value) {
        final boolean signedIn = me() != null;
        TIMManager.post(() -> {
            if (signedIn) {
                callBack.onSuccess(value);
            } else {
                callBack.onError(6014, "not logged in");
            }
        });
    }
}
