/*
 * Shows a short toast on the application context and keeps it in a static field; any exception
 * from creating or showing it is printed and swallowed.
 */
package app.watch.widget;

import android.widget.Toast;

import com.dalremex.hywidget.App;

/**
 * 自定义的Toast方法
 */
public class ToastUtils {
    public static Toast toast;

    public static void showToast(final String text) {
        try {
            toast = Toast.makeText(App.getInstance(), text, Toast.LENGTH_SHORT);
            toast.setText(text);
            toast.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
