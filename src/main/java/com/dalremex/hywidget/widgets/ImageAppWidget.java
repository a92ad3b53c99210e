/*
 * Draws a rendered watch face as a bitmap into every instance of this home-screen widget, and
 * makes a tap open TemplateOneActivity. The settings come from the JSON stored under
 * "clock_widget_model_two", parsed into an ImageWidgetBean. A background file that decodes gives a
 * watch rendered over it. A missing or unreadable file gives the default rendering for the bean's
 * clockId, and no stored settings gives clock id 14 over the de drawable. updateWidget builds the
 * views for one id when the system calls onUpdate, while onReceive rebuilds every instance on the
 * private refresh action, which TraceServiceImpl sends once a second.
 */
package com.dalremex.hywidget.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.widget.RemoteViews;

import app.watch.widget.BitmapUtil;
import app.watch.widget.PreferenceStore;
import app.watch.widget.WatchRenderer;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalremex.hywidget.App;
import com.dalremex.hywidget.R;
import com.dalremex.hywidget.activity.TemplateOneActivity;
import com.dalremex.hywidget.bean.ImageWidgetBean;

/**
 * Implementation of App Widget functionality.
 */
public class ImageAppWidget extends AppWidgetProvider {

    /**
     * The explicit component makes this a directed broadcast that only this provider receives, so
     * it is delivered even where the platform drops implicit broadcasts to manifest receivers; the
     * action string must match the check in onReceive.
     */
    public static void sendRefreshBroadcast(Context context) {
        Intent intent = new Intent("com.widget.widgetlibrary.ACTION_DATA_FRESH_IMAGE");
        ComponentName componentName = new ComponentName(context, ImageAppWidget.class);
        intent.setComponent(componentName);
        context.sendBroadcast(intent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // There may be multiple widgets active, so update all of them
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only the refresh action is handled here; system widget broadcasts such as updates go to
        // super.onReceive, which dispatches them to onUpdate and the other callbacks.
        if (intent.getAction().equals("com.widget.widgetlibrary.ACTION_DATA_FRESH_IMAGE")) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            // The ids come from the manager, not the intent, so one refresh redraws every placed
            // instance; with none placed the array is empty and nothing is drawn.
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, ImageAppWidget.class));
            for (int widgetId : appWidgetIds) {
                RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.image_app_widget);

                // The key is shared rather than per id, so all instances show the same face; if
                // the stored string is null or empty, Gson returns null and the default face below
                // is used.
                String str = PreferenceStore.getInstance().getString(context, "clock_widget_model_two");
                Gson gson = new Gson();
                ImageWidgetBean baseBean = gson.fromJson(str, new TypeToken<ImageWidgetBean>() {
                }.getType());

                if (baseBean != null) {
                    if (!TextUtils.isEmpty(baseBean.getContainerBgFilePath())) {
                        Bitmap bitmap = BitmapUtil.decodeFile(baseBean.getContainerBgFilePath());
                        // 二次封装
                        if (bitmap != null) {
                            Bitmap src = WatchRenderer.renderWatchWith(context, baseBean.clockId, 0xff, false, 0x0f, new BitmapDrawable(bitmap));
                            views.setImageViewBitmap(R.id.iv_clock, src);
                        } else {
                            views.setImageViewBitmap(R.id.iv_clock, WatchRenderer.renderWatchDefault(context, baseBean.clockId, 0xff, false, 0x0f));
                        }
                    } else {
                        views.setImageViewBitmap(R.id.iv_clock, WatchRenderer.renderWatchDefault(context, baseBean.clockId, 0xff, false, 0x0f));
                    }
                } else {
                    // 使用默认表盘
                    views.setImageViewBitmap(R.id.iv_clock,
                            WatchRenderer.renderWatchWith(context, 14, 0xff, false, 0x0f,
                                    context.getResources().getDrawable(R.drawable.de)));
                }

                // No extras are added, so every instance's tap opens the same activity; the widget
                // id as request code still keeps one PendingIntent per instance.
                Intent newIntent = new Intent(context, TemplateOneActivity.class);
                PendingIntent newPendingIntent = PendingIntent.getActivity(context, widgetId,
                        newIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                views.setOnClickPendingIntent(R.id.appwidget_container, newPendingIntent);
                // Instruct the widget manager to update the widget
                appWidgetManager.updateAppWidget(widgetId, views);
            }
        }
        super.onReceive(context, intent);
    }

    /**
     * Same rendering and click setup as the refresh branch of onReceive, but for a single id and
     * preceded by App.updateTraceService; a change to how the face is chosen must be made in both
     * places.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        App.updateTraceService();
        // Construct the RemoteViews object
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.image_app_widget);

        String str = PreferenceStore.getInstance().getString(context, "clock_widget_model_two");
        Gson gson = new Gson();
        ImageWidgetBean baseBean = gson.fromJson(str, new TypeToken<ImageWidgetBean>() {
        }.getType());

        if (baseBean != null) {
            if (!TextUtils.isEmpty(baseBean.getContainerBgFilePath())) {
                Bitmap bitmap = BitmapUtil.decodeFile(baseBean.getContainerBgFilePath());
                // 二次封装
                if (bitmap != null) {
                    Bitmap src = WatchRenderer.renderWatchWith(context, baseBean.clockId, 0xff, false, 0x0f, new BitmapDrawable(bitmap));
                    views.setImageViewBitmap(R.id.iv_clock, src);
                } else {
                    views.setImageViewBitmap(R.id.iv_clock, WatchRenderer.renderWatchDefault(context, baseBean.clockId, 0xff, false, 0x0f));
                }
            } else {
                views.setImageViewBitmap(R.id.iv_clock, WatchRenderer.renderWatchDefault(context, baseBean.clockId, 0xff, false, 0x0f));
            }
        } else {
            // 使用默认表盘
            views.setImageViewBitmap(R.id.iv_clock,
                    WatchRenderer.renderWatchWith(context, 14, 0xff, false, 0x0f,
                            context.getResources().getDrawable(R.drawable.de)));
        }

        Intent newIntent = new Intent(context, TemplateOneActivity.class);
        PendingIntent newPendingIntent = PendingIntent.getActivity(context, appWidgetId,
                newIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.appwidget_container, newPendingIntent);

        appWidgetManager.updateAppWidget(appWidgetId, views);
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
