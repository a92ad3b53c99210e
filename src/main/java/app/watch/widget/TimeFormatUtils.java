/*
 * Turns timestamps into display text: formatDateTime renders one moment as a Gregorian or lunar
 * date plus HH:mm, and formatRemaining maps a unit code from 1 to 6 onto six formatters that
 * describe the gap between now and targetTime. Five of those formatters ignore direction, because
 * elapsedSeconds returns the absolute difference, so a past and a future target equally far away
 * read alike; formatRelativeDate instead branches on whether the target is past or future. Unit
 * labels come from string resources through App.getInstance(), so those methods need the
 * application instance to exist.
 */
package app.watch.widget;

import android.content.Context;
import android.icu.util.ChineseCalendar;

import app.watch.widget.net.LanguageUtils;

import com.dalremex.hywidget.App;
import com.dalremex.hywidget.utils.LunarCalendarUtils;
import com.vpings.app.R;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * 时间格式的转换
 */
public class TimeFormatUtils {
    //====================================================传入data和time和language转换时间格式==============================================================
    public static String formatDateTime(Context context, Long timeInMillis, boolean isLunar) {
        Calendar calendar = Calendar.getInstance();
        // A value of 0 keeps the current time; a null Long throws NullPointerException when
        // unboxed here.
        if (timeInMillis != 0) {
            calendar.setTimeInMillis(timeInMillis);
        }
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so adding 1 gives 1 to 12.
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        String month_text = "";
        if (month == 1) {
            month_text = "Jan";
        } else if (month == 2) {
            month_text = "Feb";
        } else if (month == 3) {
            month_text = "Mar";
        } else if (month == 4) {
            month_text = "Apr";
        } else if (month == 5) {
            month_text = "May";
        } else if (month == 6) {
            month_text = "Jun";
        } else if (month == 7) {
            month_text = "Jul";
        } else if (month == 8) {
            month_text = "Aug";
        } else if (month == 9) {
            month_text = "Sept";
        } else if (month == 10) {
            month_text = "Oct";
        } else if (month == 11) {
            month_text = "Nov";
        } else if (month == 12) {
            month_text = "Dec";
        }
        String dateText = "";
        // The Chinese format takes year, month, day; the other takes the abbreviation, day, year.
        if (LanguageUtils.isChinese(context)) {
            dateText = context.getString(R.string.select_data_time_text, year, month, day);
        } else {
            dateText = context.getString(R.string.select_data_time_text_en, month_text, day, year);
        }
        // Pads hour and minute to two digits, e.g. 9:05 gives "09" and "05".
        String timeText = context.getString(R.string.select_time_time_text, hour >= 10 ? String.valueOf(hour) : ("0" + hour), minute >= 10 ? String.valueOf(minute) : ("0" + minute));
        // Lunar mode converts the date to the Chinese calendar first, and it ignores dateText.
        if (isLunar) {
            ChineseCalendar lunar = new ChineseCalendar(calendar.getTime());
            // EXTENDED_YEAR less 2637 is the Gregorian year in which this lunar year began.
            int lunarYear = lunar.get(ChineseCalendar.EXTENDED_YEAR) - 2637;
            // Prefix only when the lunar month is a leap month.
            String leap = lunar.get(ChineseCalendar.IS_LEAP_MONTH) == 1 ? "闰" : "";
            // ChineseCalendar.MONTH also counts from 0, hence the +1 before getMonthName.
            return "农历 " + LunarCalendarUtils.getYearName(lunarYear) + LunarCalendarUtils.getAnimalYearName(lunarYear) + " " + leap + LunarCalendarUtils.getMonthName(lunar.get(ChineseCalendar.MONTH) + 1) + LunarCalendarUtils.getDayName(lunar.get(ChineseCalendar.DAY_OF_MONTH)) + " " + timeText;
        } else {
            return dateText + " " + timeText;
        }
    }

    /**
     * Codes: 1 calendar months and days, 2 days to seconds, 3 days, 4 hours, 5 minutes, 6 seconds;
     * any other code gives an empty string.
     */
    public static String formatRemaining(int unit, long targetTime) {
        switch (unit) {
            case 1:
                return formatRelativeDate(targetTime);

            case 2:
                return formatDuration(targetTime);

            case 3:
                return formatDays(targetTime);

            case 4:
                return formatHours(targetTime);

            case 5:
                return formatMinutes(targetTime);

            case 6:
                return formatSeconds(targetTime);
        }

        return "";
    }

    // 计时单位的名称
    public static String getUnitName(int unit) {
        // Same codes as formatRemaining, returned as fixed literals rather than resources.
        switch (unit) {
            case 1:
                return "年月日";

            case 2:
                return "天时分秒";

            case 3:
                return "天";

            case 4:
                return "时";

            case 5:
                return "分";

            case 6:
                return "秒";
        }

        return "";
    }

    /**
     * Adds larger units only when needed; the <= tests mean exactly 60 s stays "60 s" and exactly
     * 24 h stays in hours. Example: 3725 s gives 62 min with 5 s left, then 1 h with 2 min left,
     * so 1 h 2 min 5 s.
     */
    public static String formatDuration(long targetTime) {
        long seconds = elapsedSeconds(targetTime);
        String textTime = seconds + App.getInstance().getString(R.string.text_second);
        if (seconds <= 60) {
            return textTime;
        }

        long restSeconds = seconds % 60;
        long min = seconds / 60;
        textTime = min + App.getInstance().getString(R.string.text_minute) + restSeconds + App.getInstance().getString(R.string.text_second);
        if (min <= 60) {
            return textTime;
        }

        long restMinutes = min % 60;
        long hours = min / 60;
        textTime = hours + App.getInstance().getString(R.string.text_hour) + restMinutes + App.getInstance().getString(R.string.text_minute) + restSeconds + App.getInstance().getString(R.string.text_second);
        if (hours <= 24) {
            return textTime;
        }

        // Days and leftover hours come from the hour total, e.g. 25 h gives 1 day 1 h.
        textTime = hours / 24 + App.getInstance().getString(R.string.text_day) + hours % 24 + App.getInstance().getString(R.string.text_hour) + restMinutes + App.getInstance().getString(R.string.text_minute) + restSeconds + App.getInstance().getString(R.string.text_second);
        return textTime;
    }

    public static String formatDays(long targetTime) {
        long seconds = elapsedSeconds(targetTime);
        String textTime = "0" + App.getInstance().getString(R.string.text_day);
        // Up to and including one full day shows 0; beyond that whole days are truncated, e.g.
        // 86400 s gives 0 and 172799 s gives 1.
        if (seconds <= (60 * 60 * 24)) {
            return textTime;
        }

        long days = seconds / 60 / 60 / 24;
        textTime = days + App.getInstance().getString(R.string.text_day);
        return textTime;
    }


    public static String formatHours(long targetTime) {
        long seconds = elapsedSeconds(targetTime);
        String textTime = "0" + App.getInstance().getString(R.string.text_hour);
        // Same rule as days: 3600 s gives 0, 7199 s gives 1.
        if (seconds <= (60 * 60)) {
            return textTime;
        }

        long hours = seconds / 60 / 60;
        textTime = hours + App.getInstance().getString(R.string.text_hour);
        return textTime;
    }

    public static String formatMinutes(long targetTime) {
        long seconds = elapsedSeconds(targetTime);
        String textTime = "0" + App.getInstance().getString(R.string.text_minute);
        // 60 s gives 0 minutes, 119 s gives 1.
        if (seconds <= 60) {
            return textTime;
        }

        long minutes = seconds / 60;
        textTime = minutes + App.getInstance().getString(R.string.text_minute);
        return textTime;
    }

    public static String formatSeconds(long targetTime) {
        long seconds = elapsedSeconds(targetTime);
        // Whole seconds only, since elapsedSeconds truncates.
        String textTime = seconds + App.getInstance().getString(R.string.text_second);
        return textTime;
    }

    public static String formatRelativeDate(long target) {
        Calendar today = Calendar.getInstance();
        Calendar destiny = Calendar.getInstance();
        destiny.setTimeInMillis(target);

        // A target equal to now counts as past, giving 0 days.
        if (!today.before(destiny)) {
            if (destiny.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {
                // Same-year past target: a negative day difference borrows a month, adding the
                // length of the target's month. Example: today Mar 5, target Jan 20: month 2, days
                // -15, then month 1 and days 16.
                int month = today.get(Calendar.MONTH) - destiny.get(Calendar.MONTH);
                int days = today.get(Calendar.DAY_OF_MONTH) - destiny.get(Calendar.DAY_OF_MONTH);
                if (days < 0) {
                    month--;
                    days += destiny.getActualMaximum(Calendar.DAY_OF_MONTH);
                }
                String textTime = month + App.getInstance().getString(R.string.text_month) + days + App.getInstance().getString(R.string.text_day);
                if (month < 1) {
                    textTime = days + App.getInstance().getString(R.string.text_day);
                }
                return textTime;
            }

            // Across years, 12 months are borrowed from the year difference and normalized after
            // the day borrow. Example: today Feb 10, target Nov 25 of last year: years 0, months
            // 1+12-10=3, days -15 becomes 2 months 15 days, since November has 30.
            int years = today.get(Calendar.YEAR) - destiny.get(Calendar.YEAR) - 1;
            int months = today.get(Calendar.MONTH) + 12 - destiny.get(Calendar.MONTH);
            int days = today.get(Calendar.DAY_OF_MONTH) - destiny.get(Calendar.DAY_OF_MONTH);
            if (days < 0) {
                months--;
                days += destiny.getActualMaximum(Calendar.DAY_OF_MONTH);
            }
            years += months / 12;
            months = months % 12;
            String textTime = years + App.getInstance().getString(R.string.text_year) + months + App.getInstance().getString(R.string.text_month) + days + App.getInstance().getString(R.string.text_day);
            // Under a year the year part is dropped, and under a month only days remain.
            if (years < 1) {
                textTime = months + App.getInstance().getString(R.string.text_month) + days + App.getInstance().getString(R.string.text_day);
                if (months >= 1) {
                    return textTime;
                }
                textTime = days + App.getInstance().getString(R.string.text_day);
            }
            return textTime;

        } else {
            if (destiny.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {
                // Future target in the same year: the day borrow counts the days left in today's
                // month plus the target day. Example: today Mar 25, target May 10: month 2, days
                // -15, then month 1 and days 31-25+10=16.
                int month = destiny.get(Calendar.MONTH) - today.get(Calendar.MONTH);
                int days = destiny.get(Calendar.DAY_OF_MONTH) - today.get(Calendar.DAY_OF_MONTH);
                if (days < 0) {
                    month--;
                    days = today.getActualMaximum(Calendar.DAY_OF_MONTH) - today.get(Calendar.DAY_OF_MONTH) + destiny.get(Calendar.DAY_OF_MONTH);
                }
                String textTime = month + App.getInstance().getString(R.string.text_month) + days + App.getInstance().getString(R.string.text_day);
                if (month < 1) {
                    textTime = days + App.getInstance().getString(R.string.text_day);
                }
                return textTime;

            } else {
                // Future target in a later year: a negative month difference borrows a year.
                // Example: today Nov 25, target Feb 10 next year: months -9, days -15 become
                // months -10 and days 30-25+10=15, then years 0 and months 2.
                int years = destiny.get(Calendar.YEAR) - today.get(Calendar.YEAR);
                int months = destiny.get(Calendar.MONTH) - today.get(Calendar.MONTH);
                int days = destiny.get(Calendar.DAY_OF_MONTH) - today.get(Calendar.DAY_OF_MONTH);

                if (days < 0) {
                    months--;
                    days = today.getActualMaximum(Calendar.DAY_OF_MONTH) - today.get(Calendar.DAY_OF_MONTH) + destiny.get(Calendar.DAY_OF_MONTH);
                }
                if (months < 0) {
                    years--;
                    months += 12;
                }
                String textTime = years
                        + App.getInstance().getString(R.string.text_year) +
                        months
                        + App.getInstance().getString(R.string.text_month)
                        +
                        days
                        + App.getInstance().getString(R.string.text_day);
                // As in the past branch, zero years drop the year part and zero months leave only
                // days.
                if (years < 1) {
                    textTime = months
                            + App.getInstance().getString(R.string.text_month)
                            +
                            days
                            +
                            App.getInstance().getString(R.string.text_day);
                    if (months >= 1) {
                        return textTime;
                    }

                    textTime = days
                            + App.getInstance().getString(R.string.text_day);
                }
                return textTime;
            }
        }
    }

    public static long elapsedSeconds(long targetTime) {
        long diff;
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(targetTime);
        long ptime = Calendar.getInstance().getTimeInMillis();
        // The absolute difference in milliseconds, truncated to whole seconds, e.g. 1999 ms gives
        // 1.
        if (ptime < c.getTimeInMillis()) {
            diff = c.getTimeInMillis() - ptime;
        } else {
            diff = ptime - c.getTimeInMillis();
        }
        return diff / 1000;
    }

    public static boolean isSameDay(long timestamp) {
        Date oneDate = new Date(timestamp);
        Date anotherDate = new Date(System.currentTimeMillis());
        GregorianCalendar one = new GregorianCalendar();
        GregorianCalendar another = new GregorianCalendar();
        one.setTime(oneDate);
        another.setTime(anotherDate);
        // Compares the calendar date with today's in the default time zone, ignoring time of day.
        if (one.get(Calendar.YEAR) == another.get(Calendar.YEAR) && one.get(Calendar.MONTH) == another.get(Calendar.MONTH) && one.get(Calendar.DAY_OF_MONTH) == another.get(Calendar.DAY_OF_MONTH)) {
            return true;
        }
        return false;
    }
}
