/*
 * Inflates a fixed title-bar layout into itself and exposes its title and right-hand text, plus
 * click hooks on the left and right areas. The layout must contain views with the ids title,
 * right_text, left_layout and right_layout.
 */
package com.quamevex.zhadui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quamevex.zhadui.R;

/** The screens' title bar: a back area on the left, the title in the middle, an action on the right. */
public class TitleBar extends RelativeLayout {

    private final TextView title;
    private final TextView rightText;

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflated with this as root, so the layout's views become children and the findViewById
        // lookups below can reach them.
        inflate(context, R.layout.widget_title_bar, this);
        title = findViewById(R.id.title);
        rightText = findViewById(R.id.right_text);
    }

    public void setLeftLayoutClickListener(OnClickListener listener) {
        findViewById(R.id.left_layout).setOnClickListener(listener);
    }

    public void setRightLayoutClickListener(OnClickListener listener) {
        findViewById(R.id.right_layout).setOnClickListener(listener);
    }

    public String getTitle() {
        return title.getText().toString();
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    public String getRightText() {
        return rightText.getText().toString();
    }

    public void setRightText(String text) {
        rightText.setText(text);
    }
}
