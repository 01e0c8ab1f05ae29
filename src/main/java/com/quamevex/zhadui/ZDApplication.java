/*
 * Holds the process-wide application object and, on start, sets up logging, push registration and
 * the album picker's image loader. The signed-in user is cached in memory and mirrored to SPUtil
 * under one key, so getUserInfo, setUserInfo and isLogin all see the same value. The push token
 * arrives asynchronously and is also passed to ThirdPushTokenMgr, which forwards it to the IM SDK
 * once signed in. The static instance and appContext exist only after onCreate has run.
 */
package com.quamevex.zhadui;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;
import com.quamevex.zhadui.data.bean.UserInfo;
import com.quamevex.zhadui.push.ThirdPushTokenMgr;
import com.quamevex.zhadui.utils.MediaLoader;
import com.quamevex.zhadui.utils.SPUtil;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.yanzhenjie.album.Album;
import com.yanzhenjie.album.AlbumConfig;

/** The application: keeps the signed-in user and the push device token. */
public class ZDApplication extends Application {

    private static final String USER_INFO = "userInfo";

    public static ZDApplication instance;
    public static Context appContext;

    private UserInfo userInfo;
    private String deviceToken;

    public static ZDApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return appContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else, since SPUtil falls back to getAppContext() and Api's
        // interceptor calls getInstance().
        instance = this;
        appContext = getApplicationContext();
        Logger.addLogAdapter(new AndroidLogAdapter());
        PushAgent.getInstance(this).register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String token) {
                // deviceToken stays null until registration succeeds; a failure only logs and
                // leaves it as it was.
                deviceToken = token;
                ThirdPushTokenMgr.getInstance().setThirdPushToken(token);
            }

            @Override
            public void onFailure(String errCode, String errDesc) {
                Logger.i("push register failed: " + errCode + " " + errDesc);
            }
        });
        Album.initialize(AlbumConfig.newBuilder(this).setAlbumLoader(new MediaLoader()).build());
    }

    /** The signed-in user, read from storage once; a fresh install reads an empty UserInfo. */
    public UserInfo getUserInfo() {
        if (userInfo == null) {
            // Read from storage only on the first call; later calls return this cached object, so
            // changes must go through setUserInfo to keep memory and storage in step.
            userInfo = (UserInfo) SPUtil.getObject(this, USER_INFO);
        }
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
        // Persisted at once, so a restart reads back the same user.
        SPUtil.put(USER_INFO, userInfo);
    }

    public boolean isLogin() {
        // Signed in means a non-empty token; getUserInfo never returns null here because SPUtil
        // yields a fresh UserInfo for an unwritten key.
        return !TextUtils.isEmpty(getUserInfo().getToken());
    }

    public String getDeviceToken() {
        return deviceToken;
    }
}
