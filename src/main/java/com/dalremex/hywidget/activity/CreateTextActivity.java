/*
 * Edits the settings of a text widget held in a TextWidgetBean and hands the bean back to the
 * caller. initView binds every view and routes all clicks to onClick. BaseActivity then calls
 * initData, which loads the bean from the "text_widget_bean" extra or builds defaults and paints
 * them through updateTimeViews. Each click changes one bean field and repaints the views it
 * affects, the date pickers write times straight into the bean, and the finish button returns it
 * with result code 111.
 */
package com.dalremex.hywidget.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.watch.widget.TimeFormatUtils;
import app.watch.widget.ToastUtils;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.dalremex.hywidget.R;
import com.dalremex.hywidget.bean.TextWidgetBean;

import java.util.Calendar;
import java.util.Date;

public class CreateTextActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Set in initView and used as the Context for date formatting and the picker; initView runs
     * before initData, so it is ready when times are first formatted.
     */
    public Activity activity;

    public ImageView ivBack;
    public TextView tvTopBarTitle, tvFinish;

    public EditText etTitle;
    public TextView tvEventTime;

    public ImageView ivEventGongNongToggle;
    public TextView
            tvYearMonthDay
            , tvDayHourSecondMinute
            , tvDay
            , tvHour
            , tvMinute
            , tvSecond;

    public LinearLayout llTip;

    public TextView tvStartTime;
    public ImageView ivStartGongNongToggle;

    public TextView
    tvPlusOrder
            , tvMinusOrder;

    /**
     * The one object all handlers edit; it is set in initData before any view is painted and stays
     * non-null afterwards.
     */
    public TextWidgetBean textWidgetBean;

    @Override
    public void initData() {
        // With a bean extra the top bar switches to the modify title, and an extra of some other
        // type gets the create title. With no extra at all the title is left as the layout sets
        // it.
        if (getIntent() != null && getIntent().getSerializableExtra("text_widget_bean") != null) {
            if (getIntent().getSerializableExtra("text_widget_bean") instanceof TextWidgetBean) {
                textWidgetBean = (TextWidgetBean) getIntent().getSerializableExtra("text_widget_bean");
                tvTopBarTitle.setText(getString(R.string.text_widget_modify_title));
            } else {
                tvTopBarTitle.setText(getString(R.string.text_widget_create_title));
            }
        }

        // New widgets start with unit 2, which highlights tvDayHourSecondMinute, an event time of
        // now, and a startTime of 0, which updateTimeViews leaves undisplayed.
        if (textWidgetBean == null) {
            textWidgetBean = new TextWidgetBean();
            textWidgetBean.eventLunarToggle = false;
            textWidgetBean.order = false;
            textWidgetBean.startToggle = true;
            textWidgetBean.title = "";
            textWidgetBean.unit = 2;
            textWidgetBean.eventTime = Calendar.getInstance().getTimeInMillis();
            textWidgetBean.startTime = 0;
        }

        updateTimeViews();
    }

    @Override
    public void initView() {
        activity = this;

        setContentView(R.layout.activity_create_text);

        ivBack = findViewById(R.id.iv_back);
        tvTopBarTitle = findViewById(R.id.tv_top_bar_title);
        tvFinish = findViewById(R.id.tv_finish);

        etTitle = findViewById(R.id.et_title);

        tvEventTime = findViewById(R.id.tv_event_time);
        tvEventTime.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        tvEventTime.getPaint().setAntiAlias(true);//抗锯齿

        ivEventGongNongToggle = findViewById(R.id.iv_event_gong_nong_toggle);

        tvYearMonthDay = findViewById(R.id.tv_year_month_day);
        tvDayHourSecondMinute = findViewById(R.id.tv_day_hour_second_minute);
        llTip = findViewById(R.id.ll_tip);
        tvDay = findViewById(R.id.tv_day);
        tvHour = findViewById(R.id.tv_hour);
        tvMinute = findViewById(R.id.tv_minute);
        tvSecond = findViewById(R.id.tv_second);

        tvStartTime = findViewById(R.id.tv_start_time);
        ivStartGongNongToggle = findViewById(R.id.iv_start_gong_nong_toggle);

        tvPlusOrder = findViewById(R.id.tv_plus_order);
        tvMinusOrder = findViewById(R.id.tv_minus_order);

        ivBack.setOnClickListener(this);
        tvFinish.setOnClickListener(this);

        etTitle.setOnClickListener(this);
        tvEventTime.setOnClickListener(this);
        ivEventGongNongToggle.setOnClickListener(this);

        tvYearMonthDay.setOnClickListener(this);
        tvDayHourSecondMinute.setOnClickListener(this);
        tvDay.setOnClickListener(this);
        tvHour.setOnClickListener(this);
        tvMinute.setOnClickListener(this);
        tvSecond.setOnClickListener(this);
        tvStartTime.setOnClickListener(this);
        ivStartGongNongToggle.setOnClickListener(this);

        tvPlusOrder.setOnClickListener(this);
        tvMinusOrder.setOnClickListener(this);

        llTip.setOnClickListener(this);
    }

    /**
     * Writes every bean field into the views; an empty title or a time of 0 is skipped, so those
     * views keep whatever text they already show.
     */
    public final void updateTimeViews() {
        if (textWidgetBean == null) return;

        if (!TextUtils.isEmpty(textWidgetBean.title)) {
            etTitle.setText(textWidgetBean.title);
        }

        if (textWidgetBean.eventTime != 0) {
            tvEventTime.setText(TimeFormatUtils.formatDateTime(activity, textWidgetBean.eventTime, textWidgetBean.eventLunarToggle));
        }

        if (textWidgetBean.eventLunarToggle) {
            ivEventGongNongToggle.setImageResource(R.drawable.switch_rili_02);
        } else {
            ivEventGongNongToggle.setImageResource(R.drawable.switch_rili_01);
        }

        updateUnitViews();

        if (textWidgetBean.startTime != 0) {
            // The start time is formatted with the event's lunar flag, not with startToggle.
            tvStartTime.setText(TimeFormatUtils.formatDateTime(activity, textWidgetBean.startTime, textWidgetBean.eventLunarToggle));
        }

        // The start icon mapping is inverted from the event one: startToggle true shows
        // switch_rili_01, whereas eventLunarToggle true shows switch_rili_02.
        if (textWidgetBean.startToggle) {
            ivStartGongNongToggle.setImageResource(R.drawable.switch_rili_01);
        } else {
            ivStartGongNongToggle.setImageResource(R.drawable.switch_rili_02);
        }

        updateOrderViews();
    }

    /**
     * Resets both order buttons to the unselected style and then highlights one: tvPlusOrder when
     * order is true, tvMinusOrder otherwise, so exactly one looks selected.
     */
    public final void updateOrderViews() {
        if (textWidgetBean == null) return;

        tvPlusOrder.setBackgroundResource(R.drawable.background_text_widget_unit);
        tvMinusOrder.setBackgroundResource(R.drawable.background_text_widget_unit);

        tvPlusOrder.setTextColor(getResources().getColor(R.color.text_black));
        tvMinusOrder.setTextColor(getResources().getColor(R.color.text_black));

        if (textWidgetBean.order) {
            tvPlusOrder.setBackgroundResource(R.drawable.background_text_widget_unit_select);


            tvPlusOrder.setTextColor(getResources().getColor(R.color.text_white));
        } else {
            tvMinusOrder.setBackgroundResource(R.drawable.background_text_widget_unit_select);

            tvMinusOrder.setTextColor(getResources().getColor(R.color.text_white));
        }
    }

    /**
     * Same reset-then-select pattern over six buttons keyed by unit 1 to 6. For example, unit 4
     * highlights tvHour, and a value outside 1 to 6 leaves all six unselected.
     */
    public final void updateUnitViews() {
        if (textWidgetBean == null) return;

        tvYearMonthDay.setBackgroundResource(R.drawable.background_text_widget_unit);
        tvDayHourSecondMinute.setBackgroundResource(R.drawable.background_text_widget_unit);
        tvDay.setBackgroundResource(R.drawable.background_text_widget_unit);
        tvHour.setBackgroundResource(R.drawable.background_text_widget_unit);
        tvMinute.setBackgroundResource(R.drawable.background_text_widget_unit);
        tvSecond.setBackgroundResource(R.drawable.background_text_widget_unit);

        tvYearMonthDay.setTextColor(getResources().getColor(R.color.text_black));
        tvDayHourSecondMinute.setTextColor(getResources().getColor(R.color.text_black));
        tvDay.setTextColor(getResources().getColor(R.color.text_black));
        tvHour.setTextColor(getResources().getColor(R.color.text_black));
        tvMinute.setTextColor(getResources().getColor(R.color.text_black));
        tvSecond.setTextColor(getResources().getColor(R.color.text_black));

        int unit = textWidgetBean.unit;

        if (1 == unit) {
            tvYearMonthDay.setBackgroundResource(R.drawable.background_text_widget_unit_select);

            tvYearMonthDay.setTextColor(getResources().getColor(R.color.text_white));
        } else if (2 == unit) {
            tvDayHourSecondMinute.setBackgroundResource(R.drawable.background_text_widget_unit_select);

            tvDayHourSecondMinute.setTextColor(getResources().getColor(R.color.text_white));
        } else if (3 == unit) {
            tvDay.setBackgroundResource(R.drawable.background_text_widget_unit_select);

            tvDay.setTextColor(getResources().getColor(R.color.text_white));
        } else if (4 == unit) {
            tvHour.setBackgroundResource(R.drawable.background_text_widget_unit_select);

            tvHour.setTextColor(getResources().getColor(R.color.text_white));
        } else if (5 == unit) {
            tvMinute.setBackgroundResource(R.drawable.background_text_widget_unit_select);

            tvMinute.setTextColor(getResources().getColor(R.color.text_white));
        } else if (6 == unit) {
            tvSecond.setBackgroundResource(R.drawable.background_text_widget_unit_select);

            tvSecond.setTextColor(getResources().getColor(R.color.text_white));
        }
    }


    /**
     * Passes the given view's window token, so any view in this activity's window can be used to
     * close the keyboard.
     */
    public void hideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * Opens a picker covering 31 December 1969 to 28 December 2099, preset to the current time
     * rather than the bean's stored time. The chosen time goes into eventTime for type 1 and into
     * startTime for any other type.
     */
    public final void showDatePicker(final TextView textView, final int type /*1-截止时间 2-起始时间*/) {
        Calendar selectedDate = Calendar.getInstance();//系统当前时间
        Calendar startDate = Calendar.getInstance();
        // Day 0 rolls back one day, so this is 31 December 1969, keeping the current time of day.
        startDate.set(1970, Calendar.JANUARY, 0);
        Calendar endDate = Calendar.getInstance();
        endDate.set(2099, Calendar.DECEMBER, 28);
        //时间选择器 ，param：context、选中回调
        TimePickerBuilder pvTimeBuilder = new TimePickerBuilder(activity, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                // A start time later than the current eventTime is dropped without touching the
                // text or the bean; for example, with the event at 10:00, picking 10:01 changes
                // nothing. The check happens only here, so moving the event earlier afterwards is
                // not re-checked against startTime.
                if (type == 2 && date.getTime() > textWidgetBean.eventTime) return;

                // Both pickers format with eventLunarToggle, matching updateTimeViews.
                textView.setText(TimeFormatUtils.formatDateTime(activity, date.getTime(), textWidgetBean.eventLunarToggle));

                if (type == 1) {
                    textWidgetBean.eventTime = date.getTime();
                } else {
                    textWidgetBean.startTime = date.getTime();
                }
            }
        });
        //年月日时分秒 的显示与否
        pvTimeBuilder.setType(new boolean[]{true, true, true, true, true, true});
        // The six setType flags and these six labels follow the same order: year, month, day,
        // hour, minute, second.
        pvTimeBuilder.setLabel(getString(R.string.text_year), getString(R.string.text_month), getString(R.string.text_day),
                getString(R.string.text_hour), getString(R.string.text_minute), getString(R.string.text_second));
        pvTimeBuilder.setTextColor(0xFF444444);
        pvTimeBuilder.setContentTextSize(20);
        pvTimeBuilder.setDate(selectedDate);
        pvTimeBuilder.setOutSideCancelable(true);
        pvTimeBuilder.setRangDate(startDate, endDate);
        // 0 keeps the screen behind the picker undimmed.
        pvTimeBuilder.setDimAmount(0);
        pvTimeBuilder.set24HourView(true);
        TimePickerView pvTime = pvTimeBuilder.build();

        pvTime.setCancelable(true);
        pvTime.setShowing(true);
    }

    public final void showTip(View parent) {

        View contentView = View.inflate(this, R.layout.tip, null);

        // Full width and as tall as the tip content, anchored below the tapped view by
        // showAsDropDown.
        PopupWindow popupWindow = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setContentView(contentView);

        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(false);


        // A no-argument ColorDrawable has colour 0, so the background is transparent.
        popupWindow.setBackgroundDrawable(new ColorDrawable());

        popupWindow.showAsDropDown(parent);
    }

    @Override
    public void onClick(View v) {
        // Any tap outside the title field closes the keyboard first, so it is gone before a picker
        // or popup opens.
        if (v.getId() != R.id.et_title) {
            hideKeyboard(etTitle);
        }

        if (v.getId() == R.id.iv_back) {
            // Leaves without setResult, so the caller gets the default cancelled result and no
            // bean.
            finish();
        }

        if (v.getId() == R.id.tv_finish) {
            // The trimmed text is checked, so a title of spaces is refused too.
            if (TextUtils.isEmpty(etTitle.getText().toString().trim())) {
                ToastUtils.showToast(getString(R.string.title_empty));

                return;
            }
            // The stored title is the trimmed text, for example "  Trip " becomes "Trip".
            textWidgetBean.title = etTitle.getText().toString().trim();

            // The caller must match result code 111 and read the bean from the same
            // "text_widget_bean" key used for input.
            setResult(111, new Intent().putExtra("text_widget_bean", textWidgetBean));

            finish();
            // Called after finish to replace the closing animation.
            overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
        }

        if (v.getId() == R.id.tv_event_time) {
            showDatePicker(tvEventTime, 1);
        }
        // Flipping the flag re-formats only tvEventTime; tvStartTime, which also uses this flag,
        // keeps its old text until updateTimeViews runs again.
        if (v.getId() == R.id.iv_event_gong_nong_toggle) {
            if (textWidgetBean.eventLunarToggle) {
                textWidgetBean.eventLunarToggle = false;
                ivEventGongNongToggle.setImageResource(R.drawable.switch_rili_01);
            } else {
                textWidgetBean.eventLunarToggle = true;
                ivEventGongNongToggle.setImageResource(R.drawable.switch_rili_02);
            }

            if (textWidgetBean.eventTime != 0) {
                tvEventTime.setText(TimeFormatUtils.formatDateTime(activity, textWidgetBean.eventTime, textWidgetBean.eventLunarToggle));
            }
        }

        // The six unit buttons map in layout order to unit 1 to 6, and each tap repaints only the
        // unit buttons.
        if (v.getId() == R.id.tv_year_month_day) {
            textWidgetBean.unit = 1;

            updateUnitViews();
        }
        if (v.getId() == R.id.tv_day_hour_second_minute) {
            textWidgetBean.unit = 2;

            updateUnitViews();
        }
        if (v.getId() == R.id.tv_day) {
            textWidgetBean.unit = 3;

            updateUnitViews();
        }
        if (v.getId() == R.id.tv_hour) {
            textWidgetBean.unit = 4;

            updateUnitViews();
        }
        if (v.getId() == R.id.tv_minute) {
            textWidgetBean.unit = 5;

            updateUnitViews();
        }
        if (v.getId() == R.id.tv_second) {
            textWidgetBean.unit = 6;

            updateUnitViews();
        }

        if (v.getId() == R.id.tv_start_time) {
            // Type 2 makes the picker write startTime and apply the not-after-event check.
            showDatePicker(tvStartTime, 2);
        }
        if (v.getId() == R.id.iv_start_gong_nong_toggle) {
            // 图标与 updateTimeViews 保持一致: startToggle 为 true 时显示 switch_rili_01
            if (textWidgetBean.startToggle) {
                textWidgetBean.startToggle = false;
                ivStartGongNongToggle.setImageResource(R.drawable.switch_rili_02);
            } else {
                textWidgetBean.startToggle = true;
                ivStartGongNongToggle.setImageResource(R.drawable.switch_rili_01);
            }
        }

        if (
                v.getId() == R.id.tv_plus_order
                        ||
                        v.getId() == R.id.tv_minus_order
        ) {
            // Each button sets its own value, so tapping the highlighted one keeps it.
            if (v.getId() == R.id.tv_minus_order) {
                textWidgetBean.order = false;
            } else {
                textWidgetBean.order = true;
            }

            updateOrderViews();
        }


        if (v.getId() == R.id.ll_tip) {
            // The popup is anchored to the tip row itself.
            showTip(v);
        }
    }
}
