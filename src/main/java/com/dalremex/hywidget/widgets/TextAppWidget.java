/*
 * Shows up to three saved events on every instance of this home-screen widget, each as a title, a
 * time text, a formatted date and an icon, over a background image. The background path comes from
 * the JSON under "text_widget_model_one" and the events from the JSON list under
 * "text_widget_all", whose first three entries are shown in order. onUpdate draws only the
 * background and tap target through updateWidget, then sends the refresh broadcast. onReceive
 * handles that broadcast by rebuilding the full views for every instance, and TraceServiceImpl
 * repeats it each second. A tap opens TextManagerActivity with the widget id as an extra.
 */
package com.dalremex.hywidget.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.SpannableString;
import android.view.View;
import android.widget.RemoteViews;

import app.watch.widget.BitmapUtil;
import app.watch.widget.PreferenceStore;
import app.watch.widget.SpanUtils;
import app.watch.widget.TimeFormatUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalremex.hywidget.App;
import com.dalremex.hywidget.R;
import com.dalremex.hywidget.activity.TextManagerActivity;
import com.dalremex.hywidget.bean.TextWidgetBean;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Implementation of App Widget functionality.
 */
public class TextAppWidget extends AppWidgetProvider {

    /**
     * Same pattern as the image widget: the explicit component makes the broadcast reach only this
     * provider, and the action string must match the check in onReceive.
     */
    public static void sendRefreshBroadcast(Context context) {
        Intent intent = new Intent("com.widget.widgetlibrary.ACTION_DATA_FRESH_TEXT");
        ComponentName componentName = new ComponentName(context, TextAppWidget.class);
        intent.setComponent(componentName);
        context.sendBroadcast(intent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // There may be multiple widgets active, so update all of them
        for (int appWidgetId : appWidgetIds) {
            // Every id in the array is drawn before the single broadcast below, which then covers
            // all instances at once.
            updateWidget(context, appWidgetManager, appWidgetId);
        }
        // updateWidget's views have no event rows, so the refresh fills them again.
        sendRefreshBroadcast(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only the refresh action is handled here; all other actions, including the system update,
        // reach onUpdate through super.onReceive.
        if (intent.getAction().equals("com.widget.widgetlibrary.ACTION_DATA_FRESH_TEXT")) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            // Every placed instance is rebuilt from the same two preference keys, so all instances
            // show the same events.
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, TextAppWidget.class));
            for (int widgetId : appWidgetIds) {
                // updateAppWidget is given a complete new RemoteViews each time, so anything not
                // set on it keeps the layout default; this is why rows two and three set their
                // visibility in both directions.
                RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.text_app_widget);
                String str = PreferenceStore.getInstance().getString(context, "text_widget_model_one");
                Gson gson = new Gson();
                // A null or empty stored string makes Gson return null, which selects the default
                // background drawable.
                TextWidgetBean baseBean = gson.fromJson(str, new TypeToken<TextWidgetBean>() {
                }.getType());

                if (baseBean != null) {
                    // A path that does not decode to a bitmap also falls back to the default
                    // drawable.
                    Bitmap bitmap = BitmapUtil.decodeFile(baseBean.getContainerBgFilePath());
                    if (bitmap != null) {
                        views.setImageViewBitmap(R.id.iv_container_bg, bitmap);
                    } else {
                        views.setImageViewResource(R.id.iv_container_bg, R.drawable.container_text_bg);
                    }
                } else {
                    views.setImageViewResource(R.id.iv_container_bg, R.drawable.container_text_bg);
                }

                String baseRes = PreferenceStore.getInstance().getString(context, "text_widget_all");
                // The list is parsed with the same Gson instance; a null or empty result skips
                // every event row, leaving the layout's own text and visibility.
                ArrayList<TextWidgetBean> list = gson.fromJson(baseRes, new TypeToken<ArrayList<TextWidgetBean>>() {
                }.getType());

                if (list != null && list.size() > 0) {
                    TextWidgetBean item = list.get(0);

                    // Only countdown items check whether the event has passed: with now later than
                    // eventTime the text becomes widget_finish, while other items always get the
                    // formatRemaining text.
                    if (item.isCountdown()) {
                        // Both sides are milliseconds since the epoch and the test is strict, so
                        // an event at exactly now still shows its remaining text, e.g. now 5000
                        // and eventTime 5000 takes the else branch.
                        long now = Calendar.getInstance().getTimeInMillis();
                        if (now > item.eventTime) {
                            views.setTextViewText(R.id.tv_time_one, context.getText(R.string.widget_finish));
                        } else {
                            // The styled text is tried first; the catch repeats the same
                            // formatRemaining call unstyled, so it only covers failures inside
                            // formatCountdown.
                            try {
                                views.setTextViewText(R.id.tv_time_one, formatCountdown(context, TimeFormatUtils.formatRemaining(item.unit, item.eventTime)));
                            } catch (Exception e) {
                                views.setTextViewText(R.id.tv_time_one, TimeFormatUtils.formatRemaining(item.unit, item.eventTime));
                            }
                        }
                    } else {
                        try {
                            views.setTextViewText(R.id.tv_time_one, formatCountdown(context, TimeFormatUtils.formatRemaining(item.unit, item.eventTime)));
                        } catch (Exception e) {
                            views.setTextViewText(R.id.tv_time_one, TimeFormatUtils.formatRemaining(item.unit, item.eventTime));
                        }
                    }

                    views.setTextViewText(R.id.tv_title_one, item.title);
                    // The date text is built from the same eventTime as the time text, with the
                    // item's eventLunarToggle passed along.
                    views.setTextViewText(R.id.tv_event_time_one, TimeFormatUtils.formatDateTime(context, item.eventTime, item.eventLunarToggle));

                    // The icon follows isCountdown: the daoshu drawable for countdowns, the
                    // zhengshu one otherwise.
                    if(!item.isCountdown()) {
                        views.setImageViewResource(R.id.iv_text_widget_icon_one, R.drawable.icon_widget_djs_zhengshu);
                    } else {
                        views.setImageViewResource(R.id.iv_text_widget_icon_one, R.drawable.icon_widget_djs_daoshu);
                    }

                    // Row two appears only with at least two items; e.g. a two-item list shows row
                    // two, while row three is hidden because its size check fails.
                    if (list.size() > 1) {
                        views.setViewVisibility(R.id.tv_time_two, View.VISIBLE);
                        views.setViewVisibility(R.id.tv_title_two, View.VISIBLE);
                        views.setViewVisibility(R.id.tv_event_time_two, View.VISIBLE);
                        views.setViewVisibility(R.id.iv_text_widget_icon_two, View.VISIBLE);

                        // Row two repeats row one's rules for time text, title, date and icon,
                        // using the second item.
                        TextWidgetBean item2 = list.get(1);

                        if (item2.isCountdown()) {
                            long now = Calendar.getInstance().getTimeInMillis();
                            if (now > item2.eventTime) {
                                views.setTextViewText(R.id.tv_time_two, context.getText(R.string.widget_finish));
                            } else {
                                try {
                                    views.setTextViewText(R.id.tv_time_two, formatCountdown(context, TimeFormatUtils.formatRemaining(item2.unit, item2.eventTime)));
                                } catch (Exception e) {
                                    views.setTextViewText(R.id.tv_time_two, TimeFormatUtils.formatRemaining(item2.unit, item2.eventTime));
                                }
                            }
                        } else {
                            try {
                                views.setTextViewText(R.id.tv_time_two, formatCountdown(context, TimeFormatUtils.formatRemaining(item2.unit, item2.eventTime)));
                            } catch (Exception e) {
                                views.setTextViewText(R.id.tv_time_two, TimeFormatUtils.formatRemaining(item2.unit, item2.eventTime));
                            }
                        }

                        views.setTextViewText(R.id.tv_title_two, item2.title);
                        views.setTextViewText(R.id.tv_event_time_two, TimeFormatUtils.formatDateTime(context, item2.eventTime, item2.eventLunarToggle));

                        if(!item2.isCountdown()) {
                            views.setImageViewResource(R.id.iv_text_widget_icon_two, R.drawable.icon_widget_djs_zhengshu);
                        } else {
                            views.setImageViewResource(R.id.iv_text_widget_icon_two, R.drawable.icon_widget_djs_daoshu);
                        }
                    } else {
                        // INVISIBLE rather than GONE keeps the empty row's space, so the layout
                        // does not shift as items are added or removed.
                        views.setViewVisibility(R.id.tv_time_two, View.INVISIBLE);
                        views.setViewVisibility(R.id.tv_title_two, View.INVISIBLE);
                        views.setViewVisibility(R.id.tv_event_time_two, View.INVISIBLE);
                        views.setViewVisibility(R.id.iv_text_widget_icon_two, View.INVISIBLE);
                    }

                    // Row three needs at least three items; any items after the third are never
                    // shown.
                    if (list.size() > 2) {
                        views.setViewVisibility(R.id.tv_time_three, View.VISIBLE);
                        views.setViewVisibility(R.id.tv_title_three, View.VISIBLE);
                        views.setViewVisibility(R.id.tv_event_time_three, View.VISIBLE);
                        views.setViewVisibility(R.id.iv_text_widget_icon_three, View.VISIBLE);

                        TextWidgetBean item3 = list.get(2);
                        // Setting the title before the time here does not change the result, since
                        // all changes are applied together in updateAppWidget.
                        views.setTextViewText(R.id.tv_title_three, item3.title);
                        if (item3.isCountdown()) {
                            long now = Calendar.getInstance().getTimeInMillis();
                            if (now > item3.eventTime) {
                                views.setTextViewText(R.id.tv_time_three, context.getText(R.string.widget_finish));
                            } else {
                                try {
                                    views.setTextViewText(R.id.tv_time_three, formatCountdown(context, TimeFormatUtils.formatRemaining(item3.unit, item3.eventTime)));
                                } catch (Exception e) {
                                    views.setTextViewText(R.id.tv_time_three, TimeFormatUtils.formatRemaining(item3.unit, item3.eventTime));
                                }
                            }
                        } else {
                            try {
                                views.setTextViewText(R.id.tv_time_three, formatCountdown(context, TimeFormatUtils.formatRemaining(item3.unit, item3.eventTime)));
                            } catch (Exception e) {
                                views.setTextViewText(R.id.tv_time_three, TimeFormatUtils.formatRemaining(item3.unit, item3.eventTime));
                            }
                        }
                        views.setTextViewText(R.id.tv_event_time_three, TimeFormatUtils.formatDateTime(context, item3.eventTime, item3.eventLunarToggle));

                        if(!item3.isCountdown()) {
                            views.setImageViewResource(R.id.iv_text_widget_icon_three, R.drawable.icon_widget_djs_zhengshu);
                        } else {
                            views.setImageViewResource(R.id.iv_text_widget_icon_three, R.drawable.icon_widget_djs_daoshu);
                        }
                    } else {
                        views.setViewVisibility(R.id.tv_time_three, View.INVISIBLE);
                        views.setViewVisibility(R.id.tv_title_three, View.INVISIBLE);
                        views.setViewVisibility(R.id.tv_event_time_three, View.INVISIBLE);
                        views.setViewVisibility(R.id.iv_text_widget_icon_three, View.INVISIBLE);
                    }


                }

                // Same request code and extras as updateWidget: FLAG_UPDATE_CURRENT replaces the
                // extras, so the click keeps its widget_id.
                Intent newIntent = new Intent(context, TextManagerActivity.class);
                newIntent.putExtra("widget_id", widgetId);
                // The widget id as request code gives each instance its own PendingIntent; extras
                // do not count when PendingIntents are matched, so a shared code would make every
                // instance carry the same widget_id.
                PendingIntent newPendingIntent = PendingIntent.getActivity(context, widgetId,
                        newIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                views.setOnClickPendingIntent(R.id.appwidget_container, newPendingIntent);

                // Instruct the widget manager to update the widget
                appWidgetManager.updateAppWidget(widgetId, views);
            }
        }
        // Called for every action, after any refresh above, so system widget broadcasts still
        // reach onUpdate, onEnabled and onDisabled.
        super.onReceive(context, intent);
    }

    /**
     * Called per id from onUpdate. It leaves the event rows to the refresh broadcast, which
     * onUpdate sends.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        // App.updateTraceService runs once per id on each system update, before the views are
        // built.
        App.updateTraceService();

        // Construct the RemoteViews object
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.text_app_widget);

        // Background selection matches the refresh branch of onReceive; a change there must be
        // copied here.
        String str = PreferenceStore.getInstance().getString(context, "text_widget_model_one");
        Gson gson = new Gson();
        TextWidgetBean baseBean = gson.fromJson(str, new TypeToken<TextWidgetBean>() {
        }.getType());

        if (baseBean != null) {
            Bitmap bitmap = BitmapUtil.decodeFile(baseBean.getContainerBgFilePath());
            if (bitmap != null) {
                views.setImageViewBitmap(R.id.iv_container_bg, bitmap);
            } else {
                views.setImageViewResource(R.id.iv_container_bg, R.drawable.container_text_bg);
            }
        } else {
            views.setImageViewResource(R.id.iv_container_bg, R.drawable.container_text_bg);
        }

        Intent newIntent = new Intent(context, TextManagerActivity.class);
        // The refresh in onReceive puts the same widget id into its intent.
        newIntent.putExtra("widget_id", appWidgetId);
        PendingIntent newPendingIntent = PendingIntent.getActivity(context, appWidgetId,
                newIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.appwidget_container, newPendingIntent);

        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    /**
     * 用天 / 时 / 分 / 秒的单位文字生成带样式的时间文本
     */
    public final SpannableString formatCountdown(Context context, String time) {
        // Unit words come from string resources, so they follow the device language, and they are
        // handed to SpanUtils.highlight with the time text to build the styled result.
        String day = context.getString(R.string.text_day);
        String hour = context.getString(R.string.text_hour);
        String minute = context.getString(R.string.text_minute);
        String second = context.getString(R.string.text_second);

        // Only onReceive calls this, since it needs an instance; the static updateWidget sets no
        // time text.
        return SpanUtils.highlight(time, day, hour, minute, second);
    }

    @Override
    public void onEnabled(Context context) {
        // Enter relevant functionality for when the first widget is created
    }

    @Override
    public void onDisabled(Context context) {
        // Enter relevant functionality for when the last widget is disabled
    }
}
