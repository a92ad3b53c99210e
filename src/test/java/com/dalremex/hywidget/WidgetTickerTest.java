/*
 * Runs the text widget and its ticker service under Robolectric with native graphics, so real
 * views and bitmaps are drawn. The first test saves the widget's events and model in
 * PreferenceStore under the keys the widget reads. It then sends the refresh broadcast, lets
 * TestSupport.runFor drain the main looper, and reads the rendered views through
 * ShadowAppWidgetManager. The second test starts the service that widget creation asks for, counts
 * the text and image refresh broadcasts it sends over time, and checks that stopTracing halts
 * them.
 */
package com.dalremex.hywidget;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalremex.hywidget.activity.TextManagerActivity;
import com.dalremex.hywidget.bean.TextWidgetBean;
import com.dalremex.hywidget.server.TraceServiceImpl;
import com.dalremex.hywidget.widgets.TextAppWidget;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.Arrays;
import java.util.Calendar;

import app.watch.widget.PreferenceStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Text home-screen widget, the ticker service.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetTickerTest {
    /**
     * The cast only holds if Robolectric's application for this module is App; any other class
     * throws here.
     */
    final App app = (App) RuntimeEnvironment.getApplication();

    @Test
    public void refreshFillsTheSavedRowsAndHidesTheRest() throws Exception {
        // The time is one day (86,400,000 ms) before now, and the event is marked as a countdown,
        // so its time row must show the finished text.
        TextWidgetBean past = EventTest.event("Exam", Calendar.getInstance().getTimeInMillis() - 86_400_000L);
        past.isCountdown = true;
        TextWidgetBean since = EventTest.event("Met", 1_600_000_000_000L);
        // Unit 3 with a fixed past start time; the test checks only that the time text ends with
        // the day suffix.
        since.unit = 3;
        PreferenceStore.getInstance().putString(app, "text_widget_all", new Gson().toJson(Arrays.asList(past, since)));
        TextWidgetBean model = new TextWidgetBean();
        model.containerBgFilePath = ClockWidgetTest.solidPng(app.getCacheDir(), "bg.png", 0xFF00FF00).getPath();
        PreferenceStore.getInstance().putString(app, "text_widget_model_one", new Gson().toJson(model));

        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int id = widgets.createWidget(TextAppWidget.class, R.layout.text_app_widget);
        // The refresh goes out as a broadcast, so nothing is drawn until runFor lets the main
        // looper deliver it; 100 ms is two of runFor's 50 ms slices.
        TextAppWidget.sendRefreshBroadcast(app);
        TestSupport.runFor(100);
        View view = widgets.getViewFor(id);
        assertEquals("Exam", ((TextView) view.findViewById(R.id.tv_title_one)).getText().toString());
        assertEquals(app.getString(R.string.widget_finish), ((TextView) view.findViewById(R.id.tv_time_one)).getText().toString());
        assertEquals("Met", ((TextView) view.findViewById(R.id.tv_title_two)).getText().toString());
        assertTrue(((TextView) view.findViewById(R.id.tv_time_two)).getText().toString().endsWith(app.getString(R.string.text_day)));
        // Only two events were saved, so the third row must be hidden, and the widget hides it
        // with INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, view.findViewById(R.id.tv_title_three).getVisibility());
        // Pixel (5, 5) must carry the colour the background file was written with, which shows the
        // image was decoded and set on the view.
        assertEquals(0xFF00FF00, ((android.graphics.drawable.BitmapDrawable) ((ImageView) view.findViewById(R.id.iv_container_bg)).getDrawable()).getBitmap().getPixel(5, 5));

        // a system update, on a host that builds the views anew, keeps the rows
        widgets.setAlwaysRecreateViewsDuringUpdate(true);
        // Calls onReceive directly with the system's update action and the widget id; because
        // views are recreated, the rows survive only if the update rebuilds them from the saved
        // data.
        new TextAppWidget().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{id}));
        TestSupport.runFor(100);
        view = widgets.getViewFor(id);
        assertEquals("Exam", ((TextView) view.findViewById(R.id.tv_title_one)).getText().toString());

        view.findViewById(R.id.appwidget_container).performClick();
        assertEquals(TextManagerActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tickerSendsBothRefreshesEverySecondUntilStopped() throws Exception {
        shadowOf(AppWidgetManager.getInstance(app)).createWidget(TextAppWidget.class, R.layout.text_app_widget);
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull(started);
        // Robolectric records started services without running them, so the test builds the
        // service from the recorded intent and drives one start with flags 0 and start id 1.
        Robolectric.buildService(TraceServiceImpl.class, started).create().startCommand(0, 1);
        // At one tick a second, 2.5 s should yield at least two of each broadcast; the >= check
        // leaves room for timing.
        TestSupport.runFor(2500);
        long text = shadowOf(app).getBroadcastIntents().stream().filter(i -> "com.widget.widgetlibrary.ACTION_DATA_FRESH_TEXT".equals(i.getAction())).count();
        long image = shadowOf(app).getBroadcastIntents().stream().filter(i -> "com.widget.widgetlibrary.ACTION_DATA_FRESH_IMAGE".equals(i.getAction())).count();
        assertTrue(text >= 2 && image >= 2);

        // The disposable is static, so the stop is checked on the class; after the broadcasts are
        // cleared, 1.5 s would contain a tick if the ticker were still running.
        TraceServiceImpl.stopTracing();
        assertTrue(TraceServiceImpl.disposable.isDisposed());
        shadowOf(app).clearBroadcastIntents();
        TestSupport.runFor(1500);
        assertEquals(0, shadowOf(app).getBroadcastIntents().size());
    }
}
