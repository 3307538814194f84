/*
 * Builds the dialog in code: three NumberPickers for year, month and day in a centred row above
 * equal-width Cancel and OK buttons. The year wheel covers 50 years on each side of the current
 * one, and all wheels start at today. selected() is the one place that turns the wheel values into
 * a Calendar. The year and month listeners use it to cap the day wheel, and OK uses it to build
 * the reported Date. Hidden wheels keep today's values and still feed into that date.
 */
package com.telnerel.network.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.Date;

/**
 * 年/月/日滚轮选择对话框，三个开关决定日、月、年是否显示；确定后以 tag 2 回调所选日期
 */
public class DateTimeDialogOnlyYMD extends Dialog {

    /**
     * The date arrives with a tag, and this dialog passes 2 on every OK.
     */
    public interface MyOnDateSetListener {
        void onDateSet(Date date, int tag);
    }

    private final NumberPicker mYear;
    private final NumberPicker mMonth;
    private final NumberPicker mDay;

    public DateTimeDialogOnlyYMD(Activity activity, final MyOnDateSetListener listener, boolean isDayVisible, boolean isMonthVisible, boolean isYearVisible) {
        super(activity);
        Calendar now = Calendar.getInstance();
        // Example: in year Y the wheel spans Y-50 to Y+50 and starts on Y.
        mYear = picker(activity, now.get(Calendar.YEAR) - 50, now.get(Calendar.YEAR) + 50, now.get(Calendar.YEAR), isYearVisible);
        // Calendar months are 0-based, so the wheel shows 1 to 12 and selected() subtracts one
        // again.
        mMonth = picker(activity, 1, 12, now.get(Calendar.MONTH) + 1, isMonthVisible);
        // The day wheel starts with 31 entries and is only tightened after the year or month wheel
        // changes.
        mDay = picker(activity, 1, 31, now.get(Calendar.DAY_OF_MONTH), isDayVisible);
        NumberPicker.OnValueChangeListener fixDays = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Caps the day wheel to the chosen month's length. NumberPicker lowers a value
                // above the new maximum, so day 31 becomes 28 or 29 when February is picked.
                mDay.setMaxValue(selected().getActualMaximum(Calendar.DAY_OF_MONTH));
            }
        };
        mYear.setOnValueChangedListener(fixDays);
        mMonth.setOnValueChangedListener(fixDays);

        LinearLayout pickers = new LinearLayout(activity);
        pickers.setGravity(Gravity.CENTER);
        pickers.addView(mYear);
        pickers.addView(mMonth);
        pickers.addView(mDay);

        Button cancel = new Button(activity);
        cancel.setText("取消");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        Button ok = new Button(activity);
        ok.setText("确定");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the listener runs. The Date falls at midnight because
                // clear() removed the time fields.
                dismiss();
                listener.onDateSet(selected().getTime(), 2);
            }
        });
        LinearLayout buttons = new LinearLayout(activity);
        // Zero width with weight 1 splits the row evenly between the two buttons.
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(ok, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(pickers);
        root.addView(buttons);
        setContentView(root);
    }

    private static NumberPicker picker(Activity activity, int min, int max, int value, boolean visible) {
        NumberPicker picker = new NumberPicker(activity);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setValue(value);
        // Without wrapping, scrolling past the last value stops there instead of jumping back to
        // the first.
        picker.setWrapSelectorWheel(false);
        // GONE removes the wheel from the row, but its value still counts in selected().
        picker.setVisibility(visible ? View.VISIBLE : View.GONE);
        return picker;
    }

    private Calendar selected() {
        Calendar calendar = Calendar.getInstance();
        // clear() drops the current time and all other fields, so the result depends only on the
        // wheels.
        calendar.clear();
        // The day is set to 1 first so that getActualMaximum reads the chosen month's length
        // without a larger day rolling over into the next month.
        calendar.set(mYear.getValue(), mMonth.getValue() - 1, 1);
        // Example: a non-leap February with 31 on the day wheel yields the 28th rather than a date
        // in March.
        calendar.set(Calendar.DAY_OF_MONTH, Math.min(mDay.getValue(), calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
        return calendar;
    }

    /**
     * The same call opens the dialog when it is hidden and closes it when it is showing.
     */
    public void hideOrShow() {
        if (isShowing()) {
            dismiss();
        } else {
            show();
        }
    }
}
