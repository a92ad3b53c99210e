/*
 * Lazily created singleton that reads and writes long, boolean and String values in the private
 * SharedPreferences file "widget_hy". Each method looks the file up again from the Context it is
 * given, so the instance keeps no state of its own. Missing keys read back as 0, false or an empty
 * string, which cannot be told apart from stored values equal to those. Writes go through apply(),
 * which updates memory at once and writes to disk in the background.
 */
package app.watch.widget;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 文件存储
 */
public class PreferenceStore {
    public static PreferenceStore instance;

    public static PreferenceStore getInstance() {
        if (instance == null)
            instance = new PreferenceStore();
        return instance;
    }

    public long getLong(Context context, String key) {
        return context.getSharedPreferences("widget_hy", Context.MODE_PRIVATE).getLong(key, 0L);
    }

    public void putLong(Context context, String key, long value) {
        SharedPreferences.Editor edit = context.getSharedPreferences("widget_hy", Context.MODE_PRIVATE).edit();
        edit.putLong(key, value);
        edit.apply();
    }

    public boolean getBoolean(Context context, String key) {
        return context.getSharedPreferences("widget_hy", Context.MODE_PRIVATE).getBoolean(key, false);
    }

    public void putBoolean(Context context, String key, boolean value) {
        SharedPreferences.Editor edit = context.getSharedPreferences("widget_hy", Context.MODE_PRIVATE).edit();
        edit.putBoolean(key, value);
        edit.apply();
    }

    public String getString(Context context, String key) {
        return context.getSharedPreferences("widget_hy", Context.MODE_PRIVATE).getString(key, "");
    }

    public void putString(Context context, String key, String value) {
        SharedPreferences.Editor edit = context.getSharedPreferences("widget_hy", Context.MODE_PRIVATE).edit();
        edit.putString(key, value);
        edit.apply();
    }
}
