/*
 * Drives a TextView countdown: on every tick it recomputes the text from the current wall-clock
 * time and targetTime through TimeFormatUtils.formatRemaining, using the unit code. With
 * endAtTarget set, once the clock has passed targetTime the finish string replaces the countdown.
 * setFormattedText shrinks the day, hour, minute and second labels through SpanUtils.highlight,
 * and any exception while formatting or styling falls back to setting the plain string. onFinish
 * does nothing, so the last tick's text stays shown.
 */
package app.watch.widget;

import android.os.CountDownTimer;
import android.text.SpannableString;
import android.widget.TextView;

import com.vpings.app.R;

import java.util.Calendar;

public class CountdownTextTimer extends CountDownTimer {

    /**
     * Format code 1 to 6 handed to formatRemaining; any other value shows empty text.
     */
    public int unit;
    public long targetTime;
    public boolean endAtTarget;
    public TextView display;

    /**
     * millisInFuture and countDownInterval are the total length and the interval in
     * milliseconds.
     */
    public CountdownTextTimer(boolean endAtTarget, long millisInFuture, long countDownInterval, int unit, long targetTime, TextView display) {
        super(millisInFuture, countDownInterval);
        this.endAtTarget = endAtTarget;
        this.unit = unit;
        this.targetTime = targetTime;
        this.display = display;
    }

    public final void setFormattedText(TextView tv, String s) {
        SpannableString sp = SpanUtils.highlight(s,
                tv.getContext().getString(R.string.text_day),
                tv.getContext().getString(R.string.text_hour),
                tv.getContext().getString(R.string.text_minute),
                tv.getContext().getString(R.string.text_second));
        tv.setText(sp);
    }

    @Override
    public void onFinish() {
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // millisUntilFinished is ignored, so the interval only sets how often the text refreshes.
        if (this.endAtTarget) {
            long now = Calendar.getInstance().getTimeInMillis();
            // Strictly greater: at exactly targetTime the zero gap is still formatted.
            if (now > targetTime) {
                display.setText(R.string.widget_finish);
            } else {
                try {
                    setFormattedText(display, TimeFormatUtils.formatRemaining(unit, targetTime));
                } catch (Exception e) {
                    display.setText(TimeFormatUtils.formatRemaining(unit, targetTime));
                }
            }
        } else {
            try {
                setFormattedText(display, TimeFormatUtils.formatRemaining(unit, targetTime));
            } catch (Exception e) {
                display.setText(TimeFormatUtils.formatRemaining(unit, targetTime));
            }
        }
    }
}
