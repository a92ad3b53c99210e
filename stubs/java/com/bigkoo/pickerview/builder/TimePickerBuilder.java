// Stand-in for the Android-PickerView library, which no registry serves (README: Stand-ins).
package com.bigkoo.pickerview.builder;

import android.content.Context;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;

import java.util.Calendar;

/**
 * Stand-in for the Android-PickerView library (not served by any registry): collects the settings
 * of a TimePickerView, which chooses with the platform's DatePicker and TimePicker in a dialog.
 */
public class TimePickerBuilder {
    public Context context;
    public OnTimeSelectListener listener;
    /**
     * Which of year, month, day, hour, minute, second are chosen.
     */
    public boolean[] type = {true, true, true, false, false, false};
    public String[] labels = {};
    public int textColor = 0xFF000000;
    public int contentTextSize = 18;
    public Calendar date = Calendar.getInstance();
    public Calendar startDate;
    public Calendar endDate;
    public boolean outSideCancelable = true;
    public float dimAmount = 0.5f;
    public boolean is24HourView;

    public TimePickerBuilder(Context context, OnTimeSelectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public TimePickerBuilder setType(boolean[] type) {
        this.type = type;
        return this;
    }

    /**
     * The labels of the six fields, shown above the pickers for the fields that setType shows.
     */
    public TimePickerBuilder setLabel(String year, String month, String day, String hours, String mins, String seconds) {
        this.labels = new String[]{year, month, day, hours, mins, seconds};
        return this;
    }

    /**
     * Colour of the labels.
     */
    public TimePickerBuilder setTextColor(int textColor) {
        this.textColor = textColor;
        return this;
    }

    /**
     * Text size of the labels, in sp.
     */
    public TimePickerBuilder setContentTextSize(int contentTextSize) {
        this.contentTextSize = contentTextSize;
        return this;
    }

    /**
     * The date and time the pickers open on.
     */
    public TimePickerBuilder setDate(Calendar date) {
        this.date = date;
        return this;
    }

    /**
     * Whether a touch outside the dialog closes it.
     */
    public TimePickerBuilder setOutSideCancelable(boolean outSideCancelable) {
        this.outSideCancelable = outSideCancelable;
        return this;
    }

    /**
     * The first and last day that can be chosen.
     */
    public TimePickerBuilder setRangDate(Calendar startDate, Calendar endDate) {
        this.startDate = startDate;
        this.endDate = endDate;
        return this;
    }

    /**
     * How much the screen behind the dialog is dimmed, 0 to 1.
     */
    public TimePickerBuilder setDimAmount(float dimAmount) {
        this.dimAmount = dimAmount;
        return this;
    }

    public TimePickerBuilder set24HourView(boolean is24HourView) {
        this.is24HourView = is24HourView;
        return this;
    }

    public TimePickerView build() {
        return new TimePickerView(this);
    }
}
