// Stand-in for the Android-PickerView library, which no registry serves (README: Stand-ins).
package com.bigkoo.pickerview.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.bigkoo.pickerview.builder.TimePickerBuilder;

import java.util.Calendar;

/**
 * Stand-in for the Android-PickerView library (not served by any registry): a dialog with the
 * platform's DatePicker and TimePicker; OK hands the chosen date and time to the listener.
 */
public class TimePickerView {
    public TimePickerBuilder options;
    public DatePicker datePicker;
    public TimePicker timePicker;
    public AlertDialog dialog;

    public TimePickerView(TimePickerBuilder options) {
        this.options = options;
        LinearLayout layout = new LinearLayout(options.context);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView labelView = new TextView(options.context);
        StringBuilder labels = new StringBuilder();
        // The labels of the shown fields are joined into one line above the pickers, whereas the
        // library puts each label beside its own wheel.
        for (int i = 0; i < options.labels.length; i++) {
            if (options.type[i]) {
                labels.append(options.labels[i]).append(' ');
            }
        }
        labelView.setText(labels.toString().trim());
        labelView.setTextColor(options.textColor);
        labelView.setTextSize(options.contentTextSize);
        layout.addView(labelView);

        Calendar date = options.date;
        datePicker = new DatePicker(options.context);
        if (options.startDate != null) {
            datePicker.setMinDate(options.startDate.getTimeInMillis());
            datePicker.setMaxDate(options.endDate.getTimeInMillis());
        }
        datePicker.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        datePicker.setVisibility(options.type[0] || options.type[1] || options.type[2] ? View.VISIBLE : View.GONE);
        layout.addView(datePicker);

        timePicker = new TimePicker(options.context);
        timePicker.setIs24HourView(options.is24HourView);
        timePicker.setHour(date.get(Calendar.HOUR_OF_DAY));
        timePicker.setMinute(date.get(Calendar.MINUTE));
        // The seconds flag, type[5], is ignored: no picker shows seconds and selectedCalendar sets
        // them to 0, whereas the library's TimePickerView shows a seconds wheel when that flag is
        // true.
        timePicker.setVisibility(options.type[3] || options.type[4] ? View.VISIBLE : View.GONE);
        layout.addView(timePicker);

        dialog = new AlertDialog.Builder(options.context)
                .setView(layout)
                .setPositiveButton(android.R.string.ok, (DialogInterface d, int which) -> options.listener.onTimeSelect(selectedCalendar().getTime(), layout))
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        dialog.setCanceledOnTouchOutside(options.outSideCancelable);
        dialog.getWindow().setDimAmount(options.dimAmount);
    }

    /**
     * The chosen date and time, whole minutes.
     */
    public Calendar selectedCalendar() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                timePicker.getHour(), timePicker.getMinute(), 0);
        return calendar;
    }

    /**
     * Whether the back key closes the dialog.
     */
    public void setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
    }

    /**
     * Shows the dialog, or closes it.
     */
    public void setShowing(boolean showing) {
        if (showing) {
            dialog.show();
        } else {
            dialog.dismiss();
        }
    }
}
