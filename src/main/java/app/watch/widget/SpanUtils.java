package app.watch.widget;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;

/**
 * 字体大小
 */
public class SpanUtils {
    /**
     * Only the first occurrence of each q is shrunk to 10dp. Strings that are not found are
     * skipped.
     */
    public static SpannableString highlight(String s, String... q) {
        SpannableString ss = new SpannableString(s);
        int start;
        int end;
        for (int i = 0; i < q.length; i++) {
            start = s.indexOf(q[i]);
            end = start + q[i].length();
            if (start != -1) {
                ss.setSpan(new AbsoluteSizeSpan(10, true), start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            }
        }
        return ss;
    }
}
