/*
 * Turns a message timestamp in milliseconds into a display string, chosen by how many calendar
 * days it lies before today. Same day gives "HH:mm". One day back gives the localized "yesterday"
 * text plus the time. Two to seven days back give the localized weekday plus the time. Older
 * messages give "MM-dd HH:mm". differDay counts whole days in the default time zone.
 */
package com.valsalio.didi.utils;

import com.valsalio.didi.R;
import com.valsalio.didi.app.MainApp;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;

public class TimeUtils {

    /**
     * 根据不同时间段显示不同时间格式
     */
    public static String getMsgFormatTime(long timestamp) {
        // Zero or negative timestamps produce an empty string.
        if (timestamp <= 0)
            return "";
        long days = 0;
        // If parsing fails, days stays 0, so the message is shown as same-day.
        try {
            days = differDay(timestamp);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // A future timestamp gives a negative day count and so falls into the same-day branch.
        // Example: today is Monday and the message was sent Friday, so days is 3 and the result is
        // the Friday string plus " HH:mm".
        DateTime nowDateTime = new DateTime(timestamp);
        // 当天
        if (days < 1)
            return getTime(nowDateTime);
            // 1昨天，2前天，3大前天，4...，5...，6...，7大大前天
        else if (days == 1)
            return MainApp.getContext().getString(R.string.chat_yesterday) + " " + getTime(nowDateTime);
        else if (1 < days && days <= 7) {
            // All seven ISO weekdays are matched, so the default empty string is a fallback only.
            switch (nowDateTime.getDayOfWeek()) {
                case DateTimeConstants.MONDAY:
                    return MainApp.getContext().getString(R.string.chat_mon) + " " + getTime(nowDateTime);
                case DateTimeConstants.TUESDAY:
                    return MainApp.getContext().getString(R.string.chat_tue) + " " + getTime(nowDateTime);
                case DateTimeConstants.WEDNESDAY:
                    return MainApp.getContext().getString(R.string.chat_wed) + " " + getTime(nowDateTime);
                case DateTimeConstants.THURSDAY:
                    return MainApp.getContext().getString(R.string.chat_thu) + " " + getTime(nowDateTime);
                case DateTimeConstants.FRIDAY:
                    return MainApp.getContext().getString(R.string.chat_fri) + " " + getTime(nowDateTime);
                case DateTimeConstants.SATURDAY:
                    return MainApp.getContext().getString(R.string.chat_sat) + " " + getTime(nowDateTime);
                case DateTimeConstants.SUNDAY:
                    return MainApp.getContext().getString(R.string.chat_sun) + " " + getTime(nowDateTime);
                default:
                    return "";
            }
        }
        // 时间差大于7天
        return nowDateTime.toString("MM-dd HH:mm");
    }

    /**
     * 获取时间点（0～23:59）
     */
    private static String getTime(DateTime dateTime) {
        // Uses a 24-hour clock, for example "09:05" or "23:59".
        return dateTime.toString("HH:mm");
    }

    /**
     * 获取两个日期(不考虑时分秒之差值)
     */
    private static long differDay(Long timestamp) throws ParseException {
        // Formatting each date and parsing it back gives midnight of that day, so the time of day
        // is ignored. For example, 23:59 yesterday against 00:01 today gives 1. The final integer
        // division drops any remainder.
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
        Date proform = fmt.parse(fmt.format(new Date(timestamp)));
        Date parse = fmt.parse(fmt.format(new Date()));
        return (parse.getTime() - proform.getTime()) / (24 * 60 * 60 * 1000);
    }

    /**
     * Formats a time exactly 24 hours back, which should print the "yesterday" form.
     */
    public static void main(String[] args) throws Exception {
        String msgFormatTime = TimeUtils.getMsgFormatTime(System.currentTimeMillis() - 3600L * 1000 * 24);
        System.out.println(msgFormatTime);
    }
}
