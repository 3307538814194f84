// Stand-in for Android-PickerView (bigkoo) TimePickerView: a dialog of number wheels for the chosen date/time fields.
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;

import java.util.Calendar;

public class TimePickerView {
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
    private static final int[][] RANGES = {{1900, 2100}, {1, 12}, {1, 31}, {0, 23}, {0, 59}, {0, 59}};

    private final TimePickerBuilder mOptions;
    private final Calendar mCalendar = Calendar.getInstance();
    private final NumberPicker[] mWheels = new NumberPicker[6];

    public TimePickerView(TimePickerBuilder options) {
        mOptions = options;
    }

    private TextView text(String value, int color, int sizeSp) {
        TextView view = new TextView(mOptions.context);
        view.setText(value);
        view.setTextColor(color);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        view.setGravity(Gravity.CENTER);
        int padding = (int) (16 * mOptions.context.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding / 2, padding, padding / 2);
        return view;
    }

    private static int value(Calendar calendar, int index) {
        return calendar.get(FIELDS[index]) + (FIELDS[index] == Calendar.MONTH ? 1 : 0);
    }

    private void fitDays() {
        Calendar month = Calendar.getInstance();
        month.clear();
        month.set(mWheels[0].getValue(), mWheels[1].getValue() - 1, 1);
        mWheels[2].setMaxValue(month.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    public void show() {
        Context context = mOptions.context;
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(mOptions.outSideCancelable);

        LinearLayout top = new LinearLayout(context);
        top.setBackgroundColor(mOptions.titleBgColor);
        top.setGravity(Gravity.CENTER_VERTICAL);
        TextView cancel = text(mOptions.cancelText, mOptions.cancelColor, mOptions.subCalSize);
        final TextView submit = text(mOptions.submitText, mOptions.submitColor, mOptions.subCalSize);
        top.addView(cancel);
        top.addView(text(mOptions.titleText, mOptions.titleColor, mOptions.titleSize), new LinearLayout.LayoutParams(0, -2, 1));
        top.addView(submit);

        LinearLayout wheels = new LinearLayout(context);
        wheels.setGravity(Gravity.CENTER);
        NumberPicker.OnValueChangeListener dayFitter = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                fitDays();
            }
        };
        for (int i = 0; i < 6; i++) {
            NumberPicker wheel = new NumberPicker(context);
            wheel.setMinValue(RANGES[i][0]);
            wheel.setMaxValue(RANGES[i][1]);
            wheel.setValue(value(mCalendar, i));
            // The library's cyclic option wraps all six wheels, the year included; this stub never
            // wraps the year wheel, even when cyclic is set.
            wheel.setWrapSelectorWheel(mOptions.cyclic && i > 0);
            wheel.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            if (i < 2) wheel.setOnValueChangedListener(dayFitter);
            mWheels[i] = wheel;
            if (!mOptions.type[i]) continue;
            wheels.addView(wheel);
            TextView label = text(mOptions.labels[i], Color.DKGRAY, mOptions.contentTextSize);
            label.setPadding(0, 0, label.getPaddingRight() / 2, 0);
            wheels.addView(label);
        }
        fitDays();
        mWheels[2].setValue(value(mCalendar, 2));

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(mOptions.bgColor);
        root.addView(top, new LinearLayout.LayoutParams(-1, -2));
        root.addView(wheels, new LinearLayout.LayoutParams(-1, -2));

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i = 0; i < 6; i++) {
                    if (mOptions.type[i]) mCalendar.set(FIELDS[i], mWheels[i].getValue() - (FIELDS[i] == Calendar.MONTH ? 1 : 0));
                }
                dialog.dismiss();
                if (mOptions.listener != null) mOptions.listener.onTimeSelect(mCalendar.getTime(), v);
            }
        });
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        // Without isDialog the library adds the picker to the activity's decor view as a bottom
        // panel. This stub still shows a Dialog and only moves its window to the bottom at full
        // width.
        if (!mOptions.isDialog) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        dialog.show();
    }
}
