// Stand-in for the HelloDaemon library, which no registry serves (README: Stand-ins).
package com.xdandroid.hellodaemon;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

/**
 * Stand-in for the HelloDaemon library's work service: each start asks the subclass whether to
 * stop or whether its work is running, and starts or stops the work. While not cancelled, the
 * service is started again every DaemonEnv.interval milliseconds.
 */
public abstract class AbsWorkService extends Service {
    public static final Handler handler = new Handler(Looper.getMainLooper());
    public static final Runnable restart = () -> DaemonEnv.startServiceMayBind(DaemonEnv.serviceClass);

    public abstract Boolean shouldStopService(Intent intent, int flags, int startId);

    public abstract Boolean isWorkRunning(Intent intent, int flags, int startId);

    public abstract void startWork(Intent intent, int flags, int startId);

    public abstract void stopWork(Intent intent, int flags, int startId);

    public abstract IBinder onBind(Intent intent, Void alwaysNull);

    public abstract void onServiceKilled(Intent rootIntent);

    /**
     * Stops the periodic restart.
     */
    public static void cancelJobAlarmSub() {
        handler.removeCallbacks(restart);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (shouldStopService(intent, flags, startId)) {
            stopWork(intent, flags, startId);
            stopSelf();
            return START_NOT_STICKY;
        }
        if (!isWorkRunning(intent, flags, startId)) {
            startWork(intent, flags, startId);
        }
        handler.removeCallbacks(restart);
        handler.postDelayed(restart, DaemonEnv.interval);
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return onBind(intent, null);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        onServiceKilled(rootIntent);
    }

    @Override
    public void onDestroy() {
        onServiceKilled(null);
        super.onDestroy();
    }
}
