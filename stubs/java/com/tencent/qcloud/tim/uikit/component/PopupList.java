/*
 * Shows the items in a dialog rather than a bubble, always with context position 0.
 */
package com.tencent.qcloud.tim.uikit.component;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

import java.util.List;

/** Stand-in for TUIKit's long-press menu: the items in a list dialog. */
public class PopupList {
    private final Context context;

    public PopupList(Context context) {
        this.context = context;
    }

    public void show(View anchorView, List<String> popupItemList, PopupListListener listener) {
        if (listener.showPopupList(anchorView, anchorView, 0)) {
            new AlertDialog.Builder(context)
                    .setItems(popupItemList.toArray(new String[0]), (d, which) -> listener.onPopupListClick(anchorView, 0, which))
                    .show();
        }
    }

    public interface PopupListListener {
        boolean showPopupList(View adapterView, View contextView, int contextPosition);

        void onPopupListClick(View contextView, int contextPosition, int position);
    }
}
