/*
 * Keeps the running Application in two static fields, sets up the daemon helper with
 * TraceServiceImpl, and at startup launches that service when any text or image widget is placed.
 * updateTraceService is static but reads appContext, so it only works after onCreate has assigned
 * it.
 */
package com.dalremex.hywidget;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;

import com.xdandroid.hellodaemon.DaemonEnv;

import com.dalremex.hywidget.server.TraceServiceImpl;
import com.dalremex.hywidget.widgets.ImageAppWidget;
import com.dalremex.hywidget.widgets.TextAppWidget;

public class App extends Application {

    public static App instance;
    public static App getInstance() {
        return instance;
    }

    public static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        appContext = this;
        // The interval argument is 6 * 60 * 1000 = 360000 milliseconds.
        DaemonEnv.initialize(this, TraceServiceImpl.class, 6 * 60 *  1000);

        updateTraceService();
    }

    public static void updateTraceService() {
        if (
                AppWidgetManager.getInstance(appContext).getAppWidgetIds(new ComponentName(appContext, TextAppWidget.class)).length > 0
                        ||
                        AppWidgetManager.getInstance(appContext).getAppWidgetIds(new ComponentName(appContext, ImageAppWidget.class)).length > 0
        ) {
            // A start happens when no disposable is recorded or the recorded one is disposed; a
            // live, undisposed one leads to no start call, so the service is not started twice.
            if (TraceServiceImpl.disposable == null) {
                TraceServiceImpl.stopped = false;
                DaemonEnv.startServiceMayBind(TraceServiceImpl.class);
            } else {
                if (TraceServiceImpl.disposable.isDisposed()) {
                    TraceServiceImpl.stopped = false;
                    DaemonEnv.startServiceMayBind(TraceServiceImpl.class);
                }
            }
        }
    }

}
