package app.watch.widget;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;

/**
 * 字体大小
 */
public class SpanUtils {
    /**
     * Only the first occurrence of each label is shrunk to 10dp. Strings that are not found are
     * skipped.
     */
    public static SpannableString highlight(String s, String... labels) {
        SpannableString ss = new SpannableString(s);
        int start;
        int end;
        for (int i = 0; i < labels.length; i++) {
            start = s.indexOf(labels[i]);
            end = start + labels[i].length();
            if (start != -1) {
                ss.setSpan(new AbsoluteSizeSpan(10, true), start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            }
        }
        return ss;
    }
}
