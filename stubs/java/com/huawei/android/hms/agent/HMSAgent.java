package com.huawei.android.hms.agent;

import android.app.Activity;

/** Stand-in for Huawei's HMSAgent (called only on Huawei devices); no HMS is here, so each call answers "not initialised". */
public class HMSAgent {
    private static final int HMSAGENT_NO_INIT = -1000;

    public static void connect(Activity activity, ConnectHandler handler) {
        handler.onConnect(HMSAGENT_NO_INIT);
    }

    public static class Push {
        public static void getToken(GetTokenHandler handler) {
            handler.onResult(HMSAGENT_NO_INIT);
        }
    }

    public interface ConnectHandler {
        void onConnect(int rst);
    }

    public interface GetTokenHandler {
        void onResult(int rst);
    }
}
