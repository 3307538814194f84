// Stand-in for Android-PickerView (bigkoo) OnTimeSelectListener: told the date/time the user confirmed.
package com.bigkoo.pickerview.listener;

import android.view.View;

import java.util.Date;

public interface OnTimeSelectListener {
    void onTimeSelect(Date date, View v);
}
