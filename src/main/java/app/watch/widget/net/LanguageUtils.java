package app.watch.widget.net;

import android.content.Context;

import com.google.gson.Gson;

public class LanguageUtils {
    public static String toJson(Object object) {
        return new Gson().toJson(object);
    }

    /**
     * True when the app shows in Chinese (the configuration's locale).
     */
    public static boolean isChinese(Context context) {
        return "zh".equals(context.getResources().getConfiguration().locale.getLanguage());
    }
}
