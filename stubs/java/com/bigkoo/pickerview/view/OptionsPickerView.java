/** Stand-in for Android-PickerView's OptionsPickerView: a bottom dialog with one or two linked NumberPicker wheels. */
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.contrarywind.interfaces.IPickerViewData;

import java.util.List;

/**
 * Views carry tags for tests: "options1" and "options2" (the wheels), "title", "cancel" and
 * "submit" (confirm reports the wheels' values and dismisses).
 */
public class OptionsPickerView<T> {
    private final OptionsPickerBuilder builder;
    private String title = "";
    private List<T> options1;
    private List<List<T>> options2;

    public OptionsPickerView(OptionsPickerBuilder builder) {
        this.builder = builder;
    }

    public void setTitleText(String text) {
        title = text;
    }

    public void setPicker(List<T> options1) {
        setPicker(options1, null);
    }

    public void setPicker(List<T> options1, List<List<T>> options2) {
        this.options1 = options1;
        this.options2 = options2;
    }

    public void show() {
        Context context = builder.context;
        // A separate Dialog window is used here, while the library by default adds the picker to
        // the activity's decor view and uses a dialog only when asked.
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout bar = new LinearLayout(context);
        bar.setBackgroundColor(builder.titleBgColor);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        Button cancel = button(context, builder.cancelText, builder.cancelColor, "cancel");
        Button submit = button(context, builder.submitText, builder.submitColor, "submit");
        TextView titleView = new TextView(context);
        titleView.setTag("title");
        titleView.setText(title);
        titleView.setTextSize(builder.titleSize);
        titleView.setTextColor(builder.titleColor);
        titleView.setGravity(Gravity.CENTER);
        bar.addView(cancel);
        bar.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(submit);

        LinearLayout wheels = new LinearLayout(context);
        final NumberPicker wheel1 = wheel(context, "options1");
        final NumberPicker wheel2 = wheel(context, "options2");
        wheels.addView(wheel1, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        fill(wheel1, options1, builder.option1);
        if (options2 != null) {
            wheels.addView(wheel2, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            fill(wheel2, entries(wheel1.getValue()), builder.option2);
            wheel1.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    // Here the second wheel goes back to its first entry, whereas the library by
                    // default keeps the second wheel's index, clamped to the new list.
                    fill(wheel2, entries(newVal), 0);
                }
            });
        }

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFFFFFFFF);
        root.addView(bar);
        root.addView(wheels);
        dialog.setContentView(root);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int second = options2 != null ? wheel2.getValue() : 0;
                builder.listener.onOptionsSelect(wheel1.getValue(), second, 0, v);
                dialog.dismiss();
            }
        });
        dialog.show();
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private List<T> entries(int option1) {
        return option1 < options2.size() ? options2.get(option1) : null;
    }

    private Button button(Context context, String text, int color, String tag) {
        Button button = new Button(context, null, android.R.attr.borderlessButtonStyle);
        button.setTag(tag);
        button.setText(text);
        button.setTextColor(color);
        button.setTextSize(builder.subCalSize);
        return button;
    }

    private static NumberPicker wheel(Context context, String tag) {
        NumberPicker wheel = new NumberPicker(context);
        wheel.setTag(tag);
        wheel.setWrapSelectorWheel(false);
        wheel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        return wheel;
    }

    /** Shows the items (a blank entry when there are none) and selects index, kept in range. */
    private static void fill(NumberPicker wheel, List<?> items, int index) {
        int size = items == null ? 0 : items.size();
        String[] texts = new String[Math.max(size, 1)];
        texts[0] = "";
        for (int i = 0; i < size; i++) {
            Object item = items.get(i);
            texts[i] = item instanceof IPickerViewData
                    ? ((IPickerViewData) item).getPickerViewText() : String.valueOf(item);
        }
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(texts.length - 1);
        wheel.setDisplayedValues(texts);
        wheel.setValue(Math.max(0, Math.min(index, texts.length - 1)));
    }
}
