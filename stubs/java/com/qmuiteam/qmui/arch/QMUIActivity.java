/** Stand-in for QMUI 1.x's QMUIActivity: an AppCompatActivity with the swipe-back offset hook (no swipe-back). */
package com.qmuiteam.qmui.arch;

import androidx.appcompat.app.AppCompatActivity;

public abstract class QMUIActivity extends AppCompatActivity {
    protected int backViewInitOffset() {
        return 0;
    }
}
