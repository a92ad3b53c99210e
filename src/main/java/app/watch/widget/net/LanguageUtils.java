package app.watch.widget.net;

import android.content.Context;

public class LanguageUtils {
    /**
     * True when the app shows in Chinese (the configuration's locale).
     */
    public static boolean isChinese(Context context) {
        return "zh".equals(context.getResources().getConfiguration().locale.getLanguage());
    }
}
