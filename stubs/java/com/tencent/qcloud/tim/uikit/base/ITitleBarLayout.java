package com.tencent.qcloud.tim.uikit.base;

import android.view.View;

/** Stand-in for TUIKit's title bar contract. */
public interface ITitleBarLayout {
    void setTitle(String title, POSITION position);

    void setOnRightClickListener(View.OnClickListener listener);

    enum POSITION {
        LEFT, MIDDLE, RIGHT
    }
}
