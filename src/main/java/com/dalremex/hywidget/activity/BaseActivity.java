/*
 * Shared base for the app's screens. onCreate initialises the SDK, styles the status bar and lets
 * the subclass build its views in initView. It then pads the view with id root by the status bar
 * height and calls initData. It also offers a loading overlay and a permission flow:
 * requestPermissions stores a runnable pair per request code, and onRequestPermissionsResult later
 * runs one of them.
 */
package com.dalremex.hywidget.activity;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.systembar.SystemBarConfig;
import app.watch.sdk.SdkInitializer;

import com.dalremex.hywidget.R;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class BaseActivity extends AppCompatActivity {

    //    BaseActivity context
    public Context context;
    /**
     * Each showLoading call inflates and adds a new overlay and overwrites this field, so
     * hideLoading only hides the most recent one and never removes it from the hierarchy.
     */
    public View loadingView;

    /**
     * 当拥有permission请求权限的操作
     */
    public Map<Integer, Runnable> allowableRunnables = new HashMap<>();
    public Map<Integer, Runnable> deniedRunnables = new HashMap<>();

    public void showLoading(Activity activity) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        loadingView = View.inflate(activity, R.layout.loading, null);
        loadingView.setVisibility(View.VISIBLE);
        activity.addContentView(loadingView, params);
    }

    public void hideLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.INVISIBLE);
        }
    }

//    初始化
    public void initData() {

    }

//    初始化view
    public void initView() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SdkInitializer.init(getApplicationContext());

        context = this;

        // 状态栏样式
        initStatusBar();
        // 页面初始化
        initView();
        // 内容区域避开状态栏
        if (findViewById(R.id.root) != null) {
            // initView must run first, since subclasses call setContentView there and R.id.root
            // only exists afterwards; the top padding keeps content below the status bar.
            findViewById(R.id.root).setPadding(0, getStatusBarHeight(context), 0, 0);
        }

        // 业务数据初始化
        initData();
    }

    /**
     * Returns the status bar height in pixels. When the manufacturer is xiaomi in any letter case
     * it looks the dimen up by name; elsewhere it reads the resource id by reflection. It returns
     * 0 when the lookup finds nothing or reflection throws.
     */
    public static int getStatusBarHeight(Context context) {
        // 获得状态栏高度
        String manufacturer = Build.MANUFACTURER;
        if (manufacturer.toLowerCase().equals("xiaomi")) {    // 小米单独处理
            int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                return context.getResources().getDimensionPixelSize(resourceId);
            }
        } else {
            try {
                Class<?> c = Class.forName("com.android.internal.R$dimen");
                Object obj = c.newInstance();
                Field field = c.getField("status_bar_height");
                // The static field holds a resource id, so its value is parsed as an int and then
                // resolved to a pixel size.
                int x = Integer.parseInt(field.get(obj).toString());
                return context.getResources().getDimensionPixelSize(x);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
    * 判断应用是否缺少某个权限，缺少就返回true。
    *
    * @param context
    *            上下文
    * @param permission
    *            具体权限的名称
    */
    public static boolean lacksPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) ==
                PackageManager.PERMISSION_DENIED;
    }

    /**
    * 判断应用是否具有某些权限，其中有一个没有就返回true。
    *
    * @param context
    *            上下文
    * @param permissions
    *            permissions权限数组
    */
    public static boolean lacksAnyPermission(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (lacksPermission(context, permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when the request returned results and every one of them is a grant.
     */
    public static boolean allGranted(int[] grantResults) {
        // Starts false for an empty array; for example {GRANTED, DENIED} gives true, then true &
        // true, then true & false, ending false.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        return granted;
    }

    /**
     * Stores the runnables under requestCode, replacing any earlier pair for that code; a null
     * deniedRunnable leaves an older denied entry in place. It then either runs allowableRunnable
     * at once or asks the system and waits for onRequestPermissionsResult.
     */
    public void requestPermissions(int requestCode,
                                      String[] permissions, Runnable allowableRunnable, Runnable deniedRunnable) {

//    需要确保不为空
        if (allowableRunnable == null) {
            throw new IllegalArgumentException("allowableRunnable == null");
        }

        if (allowableRunnables == null) {
            allowableRunnables = new HashMap<>();
            deniedRunnables = new HashMap<>();
        }

        allowableRunnables.put(requestCode, allowableRunnable);
        if (deniedRunnable != null) {
            deniedRunnables.put(requestCode, deniedRunnable);
        }
        // 6.0才用动态权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On API 23 and above every permission is checked; any one missing asks for them all.
            if (lacksAnyPermission(getApplicationContext(), permissions)) {
                // The answer arrives asynchronously in onRequestPermissionsResult with the same
                // requestCode.
                ActivityCompat.requestPermissions(this, permissions, requestCode);
            } else {
                allowableRunnable.run();
            }
        } else {
            // Below API 23 permissions are granted at install time, so there is nothing to ask.
            allowableRunnable.run();
        }
    }

    /**
     * Runs what requestPermissions(int, String[], Runnable, Runnable) stored for this requestCode:
     * the allowable runnable only when every permission was granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Stored runnables are not removed after running, so a later result with the same code
        // runs them again.
        Runnable runnable = allGranted(grantResults) ? allowableRunnables.get(requestCode) : deniedRunnables.get(requestCode);
        if (runnable != null) {
            runnable.run();
        }
    }

    /**
     * 状态栏样式
     */
    public final void initStatusBar() {
        SystemBarConfig.SystemBarConfigBuilder builder = SystemBarConfig.Companion.builder(this);
        builder.setLightStatusBar(false);
        builder.build().apply();
    }

}
