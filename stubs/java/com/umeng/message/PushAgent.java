package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

/** Stand-in for Umeng push: registration answers this install's device token, made once and kept in the app's preferences. */
public class PushAgent {
    private final Context context;

    private PushAgent(Context context) {
        this.context = context.getApplicationContext();
    }

    public static PushAgent getInstance(Context context) {
        return new PushAgent(context);
    }

    /** Umeng's launch statistics; nothing is counted here. */
    public void onAppStart() {
    }

    /**
     * Unlike Umeng, this stub never calls onFailure: registration always succeeds.
     */
    public void register(IUmengRegisterCallback callback) {
        SharedPreferences sp = context.getSharedPreferences("umeng_push", Context.MODE_PRIVATE);
        String token = sp.getString("device_token", null);
        if (token == null) {
            token = (UUID.randomUUID().toString() + UUID.randomUUID()).replace("-", "").substring(0, 44);
            sp.edit().putString("device_token", token).apply();
        }
        String t = token;
        new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(t));
    }
}
