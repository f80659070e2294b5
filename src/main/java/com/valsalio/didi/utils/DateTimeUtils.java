/*
 * Formats, parses and compares dates and times with SimpleDateFormat and Calendar in the default
 * time zone and locale. Chat timestamps are labelled by their calendar-day distance from now via
 * getOffsetDay. getOffsetHour and getOffsetMinutes build on that day offset for finer differences.
 * The parsing helpers differ in what they return on failure: the current time, null or zero. Each
 * call creates its own formatter, so no formatter is shared between threads.
 */
package com.valsalio.didi.utils;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * 日期转换工具类
 */
public class DateTimeUtils {

    public static final String FORMAT_DATE_TIME = "yyyy-MM-dd HH:mm";
    public static final String FORMAT_DATE_TIME_ = "yyyy/MM/dd HH:mm";
    public static final String FORMAT_TIME = "HH:mm";
    public static final String FORMAT_DATE = "yyyy-MM-dd";
    public static final String FORMAT_DATE_TIME_SECOND = "yyyy-MM-dd HH:mm:ss";
    public static final String FORMAT_MONTH_DAY_TIME = "MM-dd HH:mm";

    /**
     * 获取当日的日期,并转换格式返回
     *
     * @param format 日期格式
     * @return
     */
    public static String getFormatToday(String format) {
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(date);
    }

    /**
     * 字符串转换成日期
     *
     * @param time   日期字符串
     * @param format 日期格式
     * @return
     */
    public static Date stringToDate(String time, String format) {
        // Empty or null input yields the current moment; unparseable text yields null.
        if (TextUtils.isEmpty(time)) {
            return new Date();
        }
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
        try {
            return simpleDateFormat.parse(time);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" to epoch milliseconds, returning the current time for empty or
     * unparseable input.
     */
    public static long getTimestampLong(String time) {
        long now = new Date().getTime();
        if (TextUtils.isEmpty(time)) {
            return now;
        }
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date parse = simpleDateFormat.parse(time);
            if (parse != null) {
                return parse.getTime();
            }

            return now;
        } catch (ParseException e) {
            return now;
        }
    }

    /**
     * Date对象转换成String
     *
     * @param date   日期
     * @param format 日期格式
     * @return
     */
    public static String dateToString(Date date, String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(date);
    }

    /**
     * 聊天消息时间
     */
    public static String getChatTime(boolean summary, long time) {
        // A positive offset means the time lies on an earlier calendar day; a future time gives a
        // negative offset and falls through to the full format.
        int temp = getOffsetDay(System.currentTimeMillis(), time);
        switch (temp) {
            case 0:
                return "今天 " + getHourAndMin(time);
            case 1:
                return "昨天 " + getHourAndMin(time);
            case 2:
                return "前天 " + getHourAndMin(time);

            default:
                return getTime(summary, time);
        }
    }

    /**
     * @param time 时间戳
     * @return summary 为 true 时 XXXX-XX-XX XX:XX，否则 XX-XX XX:XX
     */
    private static String getTime(boolean summary, long time) {
        Date date = new Date(time);
        return summary ? new SimpleDateFormat(FORMAT_DATE_TIME).format(date) : new SimpleDateFormat(FORMAT_MONTH_DAY_TIME).format(date);
    }

    /**
     * @param time 时间戳
     * @return XX:XX
     */
    private static String getHourAndMin(long time) {
        SimpleDateFormat format = new SimpleDateFormat(FORMAT_TIME);
        Date date = new Date(time);
        return format.format(date);
    }

    /**
     * 获取某天是星期几
     *
     * @param date
     * @return
     */
    public static String getWeekOfDate(Date date) {
        String[] weekDaysName = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting one indexes the
        // array starting at Sunday.
        int intWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        if (intWeek < 0) {
            intWeek = 0;
        }
        return weekDaysName[intWeek];
    }

    /**
     * 比较两个时间的天数差
     *
     * @param a 时间戳
     * @param b 时间戳
     * @return
     */
    public static int getOffsetDay(long a, long b) {
        final Calendar date1 = Calendar.getInstance();
        date1.setTimeInMillis(a);
        final Calendar date2 = Calendar.getInstance();
        date2.setTimeInMillis(b);
        final int y1 = date1.get(Calendar.YEAR);
        final int y2 = date2.get(Calendar.YEAR);
        final int d1 = date1.get(Calendar.DAY_OF_YEAR);
        final int d2 = date2.get(Calendar.DAY_OF_YEAR);
        int offset;
        final int d3 = y1 - y2;
        // Counts calendar days, not 24-hour spans. Across a year boundary, the length of the
        // earlier year is added or subtracted: a on 1 Jan 2024 (day 1) and b on 31 Dec 2023 (day
        // 365) give 1 - 365 + 365 = 1.
        if (d3 > 0)
            offset = d1 - d2 + date2.getActualMaximum(Calendar.DAY_OF_YEAR);
        else if (d3 < 0) {
            offset = d1 - d2 - date1.getActualMaximum(Calendar.DAY_OF_YEAR);
        } else {
            // 同年
            offset = d1 - d2;
        }
        return offset;
    }

    /**
     * 比较两个时间的小时差
     */
    public static int getOffsetHour(long a, long b) {
        final Calendar c1 = Calendar.getInstance();
        c1.setTimeInMillis(a);
        final Calendar c2 = Calendar.getInstance();
        c2.setTimeInMillis(b);
        // The hour difference is the clock-hour difference plus 24 per whole day; 01:00 on one day
        // against 23:00 the day before gives 1 - 23 + 24 = 2.
        return c1.get(Calendar.HOUR_OF_DAY) - c2.get(Calendar.HOUR_OF_DAY) + 24 * getOffsetDay(a, b);
    }

    /**
     * 比较两个时间的分钟差
     */
    public static int getOffsetMinutes(long a, long b) {
        final Calendar c1 = Calendar.getInstance();
        c1.setTimeInMillis(a);
        final Calendar c2 = Calendar.getInstance();
        c2.setTimeInMillis(b);
        // Uses the same scheme one level down: 10:05 against 09:55 on the same day gives 5 - 55 +
        // 60 = 10.
        return c1.get(Calendar.MINUTE) - c2.get(Calendar.MINUTE) + 60 * getOffsetHour(a, b);
    }

    /**
     * 获取某星期几的日期
     *
     * @param day    日期格式
     * @param dayInt 当前周，值1-7
     * @return
     */
    private static String getDayOfWeek(String day, int dayInt) {
        try {
            // 获得当前日期
            Calendar calendar = new GregorianCalendar();
            // day is a format pattern and dayInt a Calendar weekday from 1 for Sunday to 7 for
            // Saturday; an invalid pattern throws here, and the method then returns null.
            SimpleDateFormat df = new SimpleDateFormat(day);

            // f为当前星期
            int f = calendar.get(Calendar.DAY_OF_WEEK);
            if (f == dayInt) {
                day = df.format(calendar.getTime());
                return day;
            }
            int e = dayInt - f;
            // Other weekdays move within the current Sunday-first week, possibly backwards, e.g.
            // Friday to Monday goes back 4 days. Sunday moves forward instead: on Wednesday (4), e
            // is -3 and the date advances 7 - 3 = 4 days.
            calendar.add(Calendar.DAY_OF_MONTH, dayInt == 1 ? 7 - Math.abs(e) : e);
            day = df.format(calendar.getTime());
            return day;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // 获取本月第一天
    public static String getFirstDayOfMonth(String day) {
        // The argument is a format pattern; an invalid one is caught and null is returned.
        try {
            Calendar lastDate = new GregorianCalendar();
            SimpleDateFormat df = new SimpleDateFormat(day);
            lastDate.set(Calendar.DATE, 1);// 设为当前月的1日
            day = df.format(lastDate.getTime());
            return day;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // 获取本月最后一天
    public static String getLastDayOfMonth(String day) {
        try {
            Calendar lastDate = new GregorianCalendar();
            SimpleDateFormat df = new SimpleDateFormat(day);
            lastDate.set(Calendar.DATE, 1);// 设为当前月的1日
            // Rolling DATE changes only the day and wraps within the month. Stepping back from the
            // 1st therefore lands on the last day without changing the month, e.g. 29 in February
            // 2024.
            lastDate.roll(Calendar.DATE, -1);// 减一天，返回到本月最后一天
            day = df.format(lastDate.getTime());
            return day;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    //时间戳转换时间
    public static String stampToDate(String s) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // s must be epoch milliseconds written as decimal text; anything else throws
        // NumberFormatException to the caller.
        long lt = new Long(s);
        Date date = new Date(lt);
        String res = sdf.format(date);
        return res;
    }

    //时间转时间戳
    public static long dateToStamp(String s) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            return sdf.parse(s).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // A parse failure is logged and reported as 0, the epoch itself.
        return 0;
    }
}
