package com.dalremex.hywidget.utils;

/**
 * Names of the traditional Chinese calendar, as TimeFormatUtils.formatDateTime joins them.
 */
public class LunarCalendarUtils {
    public static final String[] STEMS = {"甲", "乙", "丙", "丁", "戊", "己", "庚", "辛", "壬", "癸"};
    public static final String[] BRANCHES = {"子", "丑", "寅", "卯", "辰", "巳", "午", "未", "申", "酉", "戌", "亥"};
    public static final String[] ANIMALS = {"鼠", "牛", "虎", "兔", "龙", "蛇", "马", "羊", "猴", "鸡", "狗", "猪"};
    public static final String[] MONTHS = {"正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊"};
    public static final String[] DIGITS = {"一", "二", "三", "四", "五", "六", "七", "八", "九", "十"};

    /**
     * The sexagenary stem-branch name; the cycle starts with 甲子 in the year 4.
     */
    public static String getYearName(int year) {
        return STEMS[Math.floorMod(year - 4, 10)] + BRANCHES[Math.floorMod(year - 4, 12)];
    }

    /**
     * The zodiac animal of the year, such as 鼠年 for a 子 year.
     */
    public static String getAnimalYearName(int year) {
        return ANIMALS[Math.floorMod(year - 4, 12)] + "年";
    }

    /**
     * 1 is 正月, 11 冬月, 12 腊月.
     */
    public static String getMonthName(int month) {
        return MONTHS[month - 1] + "月";
    }

    /**
     * 初一 … 初十, 十一 … 十九, 二十, 廿一 … 廿九, 三十; 31 gives 卅一.
     */
    public static String getDayName(int day) {
        if (day <= 10) {
            return "初" + DIGITS[day - 1];
        }
        if (day == 20 || day == 30) {
            return DIGITS[day / 10 - 1] + "十";
        }
        String[] tens = {"十", "廿", "卅"};
        return tens[day / 10 - 1] + DIGITS[day % 10 - 1];
    }
}
