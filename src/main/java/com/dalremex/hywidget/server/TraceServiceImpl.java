package com.dalremex.hywidget.server;

import android.content.Intent;
import android.os.IBinder;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import com.dalremex.hywidget.App;
import com.dalremex.hywidget.widgets.ImageAppWidget;
import com.dalremex.hywidget.widgets.TextAppWidget;
import com.xdandroid.hellodaemon.AbsWorkService;

import java.util.concurrent.TimeUnit;

public class TraceServiceImpl extends AbsWorkService {
    //是否 任务完成, 不再需要服务运行?
    public static boolean stopped = false;
    /**
     * Null until the first start. A non-null value that has not been disposed is what
     * isWorkRunning reports as running.
     */
    public static Disposable disposable;

    public static void stopTracing() {
        // Only this method sets the flag, and nothing in this class clears it, so
        // shouldStopService keeps returning true afterwards.
        stopped = true;
        //取消对任务的订阅
        if (disposable != null)
            disposable.dispose();
        AbsWorkService.cancelJobAlarmSub();
    }

    //任务是否正在运行?
    @Override
    public Boolean isWorkRunning(Intent intent, int flags, int startId) {
        return disposable != null && !disposable.isDisposed();
    }

    //是否 任务完成, 不再需要服务运行?
    @Override
    public Boolean shouldStopService(Intent intent, int flags, int startId) {
        return stopped;
    }

    //任务启动
    @Override
    public void startWork(Intent intent, int flags, int startId) {
        System.out.println("检查磁盘中是否有上次销毁时保存的数据");

        //一秒钟执行一次
        disposable = Observable.interval(1, TimeUnit.SECONDS)
                .doOnDispose(() -> {
                    System.out.println("保存数据到磁盘。");
                    AbsWorkService.cancelJobAlarmSub();
                }).subscribe(aLong -> {
                    // Each tick sends both refresh broadcasts, and each provider then rebuilds
                    // every instance it has placed.
                    TextAppWidget.sendRefreshBroadcast(App.getInstance());
                    ImageAppWidget.sendRefreshBroadcast(App.getInstance());
                });
    }

    //停止任务
    @Override
    public void stopWork(Intent intent, int flags, int startId) {
        stopTracing();
    }

    @Override
    public IBinder onBind(Intent intent, Void v) {
        // Returns null, so the service offers no binding.
        return null;
    }

    @Override
    public void onServiceKilled(Intent rootIntent) {

    }
}
