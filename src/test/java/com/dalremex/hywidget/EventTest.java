package com.dalremex.hywidget;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dalremex.hywidget.activity.CreateTextActivity;
import com.dalremex.hywidget.activity.TemplateTwoActivity;
import com.dalremex.hywidget.activity.TextManagerActivity;
import com.dalremex.hywidget.activity.TextPreviewActivity;
import com.dalremex.hywidget.bean.TextWidgetBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import app.watch.widget.BitmapUtil;
import app.watch.widget.PreferenceStore;
import app.watch.widget.TimeFormatUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Text widget editor, event list, create / edit event, event preview.
 */
@RunWith(RobolectricTestRunner.class)
public class EventTest {
    final App app = (App) RuntimeEnvironment.getApplication();

    List<TextWidgetBean> saved() {
        return new Gson().fromJson(PreferenceStore.getInstance().getString(app, "text_widget_all"),
                new TypeToken<List<TextWidgetBean>>() {}.getType());
    }

    static TextWidgetBean event(String title, long eventTime) {
        TextWidgetBean bean = new TextWidgetBean();
        bean.title = title;
        bean.eventTime = eventTime;
        bean.unit = 2;
        return bean;
    }

    @Test
    public void textEditorShowsDefaultsAndSavesThePickedBackground() throws Exception {
        TemplateTwoActivity activity = Robolectric.buildActivity(TemplateTwoActivity.class).setup().get();
        assertEquals(4, saved().size());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fl_item_text_widget_three).getVisibility());
        assertEquals(app.getString(R.string.model_one_title), ((TextView) activity.findViewById(R.id.tv_title_one)).getText().toString());
        LinearLayout backgrounds = activity.findViewById(R.id.ll_text_container_bg);
        assertEquals(1 + TemplateTwoActivity.backgroundResIds.length, backgrounds.getChildCount());

        backgrounds.getChildAt(4).performClick();
        ((SeekBar) activity.findViewById(R.id.bg_seek_bar)).setProgress(50);
        TestSupport.runFor(300);
        assertEquals(View.VISIBLE, backgrounds.getChildAt(4).findViewById(R.id.iv_clock_select_check).getVisibility());
        assertEquals("50%", ((TextView) activity.findViewById(R.id.tv_alpha_bg)).getText().toString());

        PreferenceStore.getInstance().putBoolean(app, "guide_has_show", true);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.findViewById(R.id.tv_use).performClick();
        TestSupport.runUntil(() -> !PreferenceStore.getInstance().getString(app, "text_widget_model_one").isEmpty());
        TextWidgetBean model = new Gson().fromJson(PreferenceStore.getInstance().getString(app, "text_widget_model_one"), TextWidgetBean.class);
        assertEquals(3, model.getTextBgIndex());
        assertEquals(50, model.getDialPalletBgAlpha());
        assertTrue(model.getContainerBgFilePath().endsWith("containerTextBg3"));
        assertNotNull(BitmapUtil.decodeFile(model.getContainerBgFilePath()));
    }

    @Test
    public void eventListAddsOnTopReordersDeletesAndOpensThePreview() throws Exception {
        TextManagerActivity activity = Robolectric.buildActivity(TextManagerActivity.class).setup().get();
        assertEquals(4, activity.adapter.getItemCount());
        TextWidgetBean added = event("Trip", Calendar.getInstance().getTimeInMillis() + 86_400_000L);
        activity.onActivityResult(111, 111, new Intent().putExtra("text_widget_bean", added));
        assertEquals("Trip", saved().get(0).title);
        assertTrue(saved().get(0).isCountdown());
        TestSupport.runFor(200);

        RecyclerView list = activity.recyclerView;
        activity.itemMoveListener.onItemMove(list.findViewHolderForAdapterPosition(0), list.findViewHolderForAdapterPosition(1));
        assertEquals("Trip", saved().get(1).title);
        TestSupport.runFor(200);
        activity.itemMoveListener.onItemDismiss(list.findViewHolderForAdapterPosition(1));
        assertEquals(4, saved().size());
        assertFalse(saved().stream().anyMatch(b -> b.title.equals("Trip")));
        TestSupport.runFor(200);

        list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.fl_item_text_widget).performClick();
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(TextPreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(2, preview.getIntExtra("text_widget_index", -1));
        assertEquals(4, ((ArrayList<?>) preview.getSerializableExtra("text_widget_beans")).size());
    }

    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static void pick(int year, int month, int day, int hour, int minute) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        find(dialog.getWindow().getDecorView(), DatePicker.class).updateDate(year, month, day);
        TimePicker time = find(dialog.getWindow().getDecorView(), TimePicker.class);
        time.setHour(hour);
        time.setMinute(minute);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void createEventPicksTimeUnitOrderAndRefusesAnEmptyTitle() {
        CreateTextActivity activity = Robolectric.buildActivity(CreateTextActivity.class).setup().get();
        activity.findViewById(R.id.tv_finish).performClick();
        assertEquals(app.getString(R.string.title_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        ((EditText) activity.findViewById(R.id.et_title)).setText(" Trip ");
        activity.findViewById(R.id.tv_event_time).performClick();
        pick(2030, 4, 6, 10, 20);
        Calendar expected = Calendar.getInstance();
        expected.clear();
        expected.set(2030, 4, 6, 10, 20);
        assertEquals(expected.getTimeInMillis(), activity.textWidgetBean.eventTime);
        assertEquals(TimeFormatUtils.formatDateTime(activity, expected.getTimeInMillis(), false),
                ((TextView) activity.findViewById(R.id.tv_event_time)).getText().toString());

        activity.findViewById(R.id.tv_start_time).performClick();
        pick(2031, 0, 1, 8, 0);
        assertEquals(0, activity.textWidgetBean.startTime);
        activity.findViewById(R.id.tv_start_time).performClick();
        pick(2029, 0, 1, 8, 0);
        assertTrue(activity.textWidgetBean.startTime > 0);

        activity.findViewById(R.id.tv_hour).performClick();
        assertEquals(activity.getResources().getColor(R.color.text_white), ((TextView) activity.findViewById(R.id.tv_hour)).getCurrentTextColor());
        activity.findViewById(R.id.iv_event_gong_nong_toggle).performClick();
        activity.findViewById(R.id.tv_plus_order).performClick();
        activity.findViewById(R.id.ll_tip).performClick();
        assertNotNull(shadowOf(app).getLatestPopupWindow());

        activity.findViewById(R.id.tv_finish).performClick();
        assertEquals(111, shadowOf(activity).getResultCode());
        TextWidgetBean result = (TextWidgetBean) shadowOf(activity).getResultIntent().getSerializableExtra("text_widget_bean");
        assertEquals("Trip", result.title);
        assertEquals(4, result.unit);
        assertTrue(result.eventLunarToggle);
        assertTrue(result.order);
        assertEquals(expected.getTimeInMillis(), result.eventTime);
    }

    @Test
    public void previewShowsPositionAndEditReplacesTheShownEvent() {
        ArrayList<TextWidgetBean> beans = new ArrayList<>();
        for (String title : new String[]{"a", "b", "c"}) {
            beans.add(event(title, 1_600_000_000_000L));
        }
        TextPreviewActivity activity = Robolectric.buildActivity(TextPreviewActivity.class, new Intent(app, TextPreviewActivity.class)
                .putExtra("text_widget_beans", beans).putExtra("text_widget_index", 1)).setup().get();
        TextView title = activity.findViewById(R.id.tv_title);
        assertEquals("2/3", title.getText().toString());
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(2);
        assertEquals("3/3", title.getText().toString());

        activity.findViewById(R.id.iv_add_widget).performClick();
        Intent edit = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("c", ((TextWidgetBean) edit.getSerializableExtra("text_widget_bean")).title);
        TextWidgetBean changed = event("c2", 1_600_000_000_000L);
        shadowOf(activity).receiveResult(edit, 111, new Intent().putExtra("text_widget_bean", changed));
        List<TextWidgetBean> saved = saved();
        assertEquals(3, saved.size());
        assertEquals("c2", saved.get(2).title);
        assertEquals("b", saved.get(1).title);
        assertEquals(3, activity.pageViews.size());
    }
}
