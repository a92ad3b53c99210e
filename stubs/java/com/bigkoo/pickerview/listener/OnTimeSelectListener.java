// Stand-in for the Android-PickerView library, which no registry serves (README: Stand-ins).
package com.bigkoo.pickerview.listener;

import android.view.View;

import java.util.Date;

/**
 * Stand-in for the Android-PickerView library (not served by any registry): receives the chosen
 * date and time.
 */
public interface OnTimeSelectListener {
    void onTimeSelect(Date date, View v);
}
