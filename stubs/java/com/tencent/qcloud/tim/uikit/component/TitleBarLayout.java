package com.tencent.qcloud.tim.uikit.component;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.qcloud.tim.uikit.R;
import com.tencent.qcloud.tim.uikit.base.ITitleBarLayout;

/** Stand-in for TUIKit's title bar, built in code: back (finishes the activity), middle title, right group (right title and icon page_title_right_icon). */
public class TitleBarLayout extends LinearLayout implements ITitleBarLayout {
    private final TextView left;
    private final TextView middle;
    private final TextView right;
    private final LinearLayout rightGroup;

    public TitleBarLayout(Context context) {
        super(context);
        int p = (int) (12 * getResources().getDisplayMetrics().density);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(Color.WHITE);
        setPadding(p, p, p, p);
        left = text("返回");
        left.setOnClickListener(v -> {
            Context c = getContext();
            while (c instanceof ContextWrapper && !(c instanceof Activity)) {
                c = ((ContextWrapper) c).getBaseContext();
            }
            if (c instanceof Activity) {
                ((Activity) c).finish();
            }
        });
        addView(left);
        middle = text("");
        middle.setGravity(Gravity.CENTER);
        addView(middle, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        rightGroup = new LinearLayout(context);
        rightGroup.setGravity(Gravity.CENTER_VERTICAL);
        right = text("");
        rightGroup.addView(right);
        ImageView icon = new ImageView(context);
        icon.setId(R.id.page_title_right_icon);
        icon.setImageResource(android.R.drawable.ic_menu_more);
        rightGroup.addView(icon, new LayoutParams(2 * p, 2 * p));
        addView(rightGroup);
    }

    private TextView text(String s) {
        TextView t = new TextView(getContext());
        t.setText(s);
        t.setTextColor(Color.BLACK);
        t.setTextSize(16);
        return t;
    }

    public LinearLayout getRightGroup() {
        return rightGroup;
    }

    @Override
    public void setTitle(String title, POSITION position) {
        (position == POSITION.LEFT ? left : position == POSITION.MIDDLE ? middle : right).setText(title);
    }

    @Override
    public void setOnRightClickListener(OnClickListener listener) {
        rightGroup.setOnClickListener(listener);
    }
}
