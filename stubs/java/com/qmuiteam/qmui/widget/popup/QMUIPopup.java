/** Stand-in for QMUI 1.x's QMUIPopup: a PopupWindow shown under its anchor (no arrow); the content view's layout size sets its size. */
package com.qmuiteam.qmui.widget.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

public class QMUIPopup extends PopupWindow {
    private int animStyle;

    /** The direction (the app passes 2, no arrow) is accepted; the popup always drops down. */
    public QMUIPopup(Context context, int direction) {
        super(context);
        setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
        setFocusable(true);
        setOutsideTouchable(true);
    }

    public ViewGroup.LayoutParams generateLayoutParam(int width, int height) {
        return new FrameLayout.LayoutParams(width, height);
    }

    public int getAnimStyle() {
        return animStyle;
    }

    /** 3 (grow from center) uses the platform's dialog animation; others the default. */
    public void setAnimStyle(int animStyle) {
        this.animStyle = animStyle;
        setAnimationStyle(animStyle == 3 ? android.R.style.Animation_Dialog : -1);
    }

    public void show(View anchor) {
        ViewGroup.LayoutParams lp = getContentView() == null ? null : getContentView().getLayoutParams();
        setWidth(lp == null ? ViewGroup.LayoutParams.WRAP_CONTENT : lp.width);
        setHeight(lp == null ? ViewGroup.LayoutParams.WRAP_CONTENT : lp.height);
        showAsDropDown(anchor);
    }
}
