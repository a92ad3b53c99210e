/*
 * Checks the formatting rules that TimeFormatUtils, LunarCalendarUtils and FileLogger give the
 * rest of the app. Durations are measured back from the present moment, and the first argument of
 * formatRemaining selects the layout: 1 gives a calendar difference, 2 gives all units, and 3 to 6
 * give a single unit. The lunar test fixes a locale and exact dates, so its expected strings do
 * not depend on today. The log test points FileLogger's static paths at a JUnit temporary folder,
 * which is deleted after the test.
 */
package com.dalremex.hywidget;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.List;

import app.watch.widget.FileLogger;
import app.watch.widget.TimeFormatUtils;
import com.dalremex.hywidget.utils.LunarCalendarUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The rules the jobs rest on: TimeFormatUtils' units and borrowing, the lunar names, and the
 * file log.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The time between this call and the formatter's own clock read is added on top of the half
     * second. The truncated result stays at `seconds` only while that total stays under one
     * second.
     */
    static long secondsAgo(long seconds) {
        // half a second of slack so that the truncating formatters see exactly `seconds`
        return Calendar.getInstance().getTimeInMillis() - seconds * 1000 - 500;
    }

    /**
     * Keeps the current clock time and moves it by calendar days, so Calendar handles month
     * lengths and year ends; a negative count moves back.
     */
    static long daysFromNow(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar.getTimeInMillis();
    }

    @Test
    public void durationUnitsCarryAtTheirThresholds() {
        // Exactly 60 seconds still reads as seconds, and the minute unit appears only from 61
        // seconds on, as the next line shows.
        assertEquals("60s", TimeFormatUtils.formatRemaining(2, secondsAgo(60)));
        assertEquals("1min1s", TimeFormatUtils.formatRemaining(2, secondsAgo(61)));
        // 3700 s is 3600 + 100, so one hour carries and the remaining 100 s split into 1 min 40 s.
        assertEquals("1h1min40s", TimeFormatUtils.formatRemaining(2, secondsAgo(3700)));
        // Once days appear, the smaller units stay in the text even at zero.
        assertEquals("1d1h0min0s", TimeFormatUtils.formatRemaining(2, secondsAgo(25 * 3600)));
        // Layout 3 gives whole days only: exactly one day back reads "0d", and one second short of
        // two days reads "1d".
        assertEquals("0d", TimeFormatUtils.formatRemaining(3, secondsAgo(86400)));
        assertEquals("1d", TimeFormatUtils.formatRemaining(3, secondsAgo(2 * 86400 - 1)));
        // Layouts 4 and 5 truncate: 7199 s, just under two hours, is "1h", and 119 s is "1min".
        assertEquals("1h", TimeFormatUtils.formatRemaining(4, secondsAgo(7199)));
        assertEquals("1min", TimeFormatUtils.formatRemaining(5, secondsAgo(119)));
        assertEquals("42s", TimeFormatUtils.formatRemaining(6, secondsAgo(42)));
        // Layout 7 gives the empty string.
        assertEquals("", TimeFormatUtils.formatRemaining(7, secondsAgo(42)));
        // The names of the day, hour, minute and second units that layout 2 uses.
        assertEquals("天时分秒", TimeFormatUtils.getUnitName(2));
    }

    @Test
    public void relativeDateBorrowsAMonthAcrossMonthAndYearEnds() {
        // ten days either way is "10d" whatever today is, across a month or year end too
        assertEquals("10d", TimeFormatUtils.formatRemaining(1, daysFromNow(-10)));
        assertEquals("10d", TimeFormatUtils.formatRemaining(1, daysFromNow(10)));
        Calendar lastYear = Calendar.getInstance();
        // The day is read before add, and day 1 is set afterwards, so add's clamping on 29
        // February cannot change the result.
        int day = lastYear.get(Calendar.DAY_OF_MONTH);
        lastYear.add(Calendar.YEAR, -1);
        lastYear.set(Calendar.DAY_OF_MONTH, 1);
        // A date one year back on the 1st differs from today by 1 year, 0 months and today's day
        // minus one. On the 15th, for example, this expects "1y0mo14d".
        assertEquals("1y0mo" + (day - 1) + "d", TimeFormatUtils.formatRemaining(1, lastYear.getTimeInMillis()));
        // The same clock time yesterday is a different day.
        assertTrue(TimeFormatUtils.isSameDay(System.currentTimeMillis()));
        assertFalse(TimeFormatUtils.isSameDay(daysFromNow(-1)));
    }

    @Test
    @Config(qualifiers = "zh")
    public void lunarDateIsTheChineseCalendarDateWithItsNames() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        // clear() zeroes the seconds and milliseconds, so the time prints as exactly 09:05. Month
        // 0 is January because Calendar counts months from zero.
        calendar.set(2020, 0, 21, 9, 5);
        // four days before the lunar new year of 2020
        assertEquals("农历 己亥猪年 腊月廿七 09:05",
                TimeFormatUtils.formatDateTime(RuntimeEnvironment.getApplication(), calendar.getTimeInMillis(), true));
        // With false, the Gregorian date is printed in Chinese form with a zero-padded hour.
        assertEquals("2020年1月21日 09:05",
                TimeFormatUtils.formatDateTime(RuntimeEnvironment.getApplication(), calendar.getTimeInMillis(), false));
        // The fields cleared above stay zero. Month 3 is April, which falls in 2023's leap second
        // month, printed with the 闰 prefix.
        calendar.set(2023, 3, 1, 20, 0);
        assertEquals("农历 癸卯兔年 闰二月十一 20:00",
                TimeFormatUtils.formatDateTime(RuntimeEnvironment.getApplication(), calendar.getTimeInMillis(), true));
        // 1984 starts the sixty-year cycle.
        assertEquals("甲子", LunarCalendarUtils.getYearName(1984));
        // 2043 is 59 years after 1984, which makes it the cycle's last year, whose animal is the
        // pig.
        assertEquals("癸亥猪年", LunarCalendarUtils.getYearName(2043) + LunarCalendarUtils.getAnimalYearName(2043));
        // Months 11 and 12 take their own names instead of numerals.
        assertEquals("冬月腊月", LunarCalendarUtils.getMonthName(11) + LunarCalendarUtils.getMonthName(12));
        // Days up to ten take the 初 prefix, and 20 and 30 have their own forms. Day 31 is still
        // named, although no lunar month reaches it.
        assertEquals("初十十一二十三十卅一", LunarCalendarUtils.getDayName(10) + LunarCalendarUtils.getDayName(11)
                + LunarCalendarUtils.getDayName(20) + LunarCalendarUtils.getDayName(30) + LunarCalendarUtils.getDayName(31));
    }

    @Test
    public void fileLogAppendsALineOnceItsPathsAreSet() throws Exception {
        File dir = new File(folder.getRoot(), "logs");
        File log = new File(dir, "app.log");
        FileLogger.logPath = null;
        FileLogger.writeLog(1, "tag", "dropped");
        // With logPath null the message is dropped, and the log folder is not created.
        assertFalse(dir.exists());
        FileLogger.logDir = null;
        // The folder does not exist yet, so writeLog has to create it before the file can be read
        // below.
        FileLogger.logPath = dir.getPath();
        FileLogger.logFilePath = log.getPath();
        FileLogger.writeLog(1, "tag", "first");
        FileLogger.writeLog(2, "tag", "second");
        List<String> lines = Files.readAllLines(log.toPath());
        // Each call appends its own line.
        assertEquals(2, lines.size());
        // Each line is a yyyy-MM-dd_HH-mm-ss timestamp followed by the level, tag and message,
        // separated by spaces.
        assertTrue(lines.get(0).matches("\\d{4}-\\d{2}-\\d{2}_\\d{2}-\\d{2}-\\d{2} 1 tag first"));
        assertTrue(lines.get(1).endsWith(" 2 tag second"));
    }
}
