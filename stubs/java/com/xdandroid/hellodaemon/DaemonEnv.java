// Stand-in for the HelloDaemon library, which no registry serves (README: Stand-ins).
package com.xdandroid.hellodaemon;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the HelloDaemon library (not served by any registry): keeps the context, the work
 * service and its restart interval, and starts the service.
 */
public final class DaemonEnv {
    public static Context context;
    public static Class<? extends AbsWorkService> serviceClass;
    public static int interval;

    public static void initialize(Context app, Class<? extends AbsWorkService> service, int restartInterval) {
        context = app;
        serviceClass = service;
        interval = restartInterval;
    }

    public static void startServiceMayBind(Class<? extends AbsWorkService> service) {
        context.startService(new Intent(context, service));
    }
}
