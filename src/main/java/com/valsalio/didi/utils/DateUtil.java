/*
 * Checks whether a "yyyy-MM-dd" date string is today or yesterday, and formats dates. Parsing goes
 * through one SimpleDateFormat kept per thread. Day comparisons use the year plus the day of the
 * year in the default time zone.
 */
package com.valsalio.didi.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    /**
     * Holds a separate formatter for each thread, since SimpleDateFormat keeps mutable state while
     * it parses and formats.
     */
    private static ThreadLocal<SimpleDateFormat> DateLocal = new ThreadLocal<>();

    /**
     * 给定日期是否是今天
     *
     * @param times 日期字符串（yyyy-MM-dd）
     * @return 属于true, 不属于false
     * @throws ParseException
     */
    public static boolean IsToday(String times) throws ParseException {

        Calendar pre = Calendar.getInstance();
        Date predate = new Date(System.currentTimeMillis());
        pre.setTime(predate);

        Calendar cal = Calendar.getInstance();
        // Text that does not fit the pattern throws ParseException out of this method.
        Date date = getDateFormat().parse(times);
        cal.setTime(date);

        if (cal.get(Calendar.YEAR) == (pre.get(Calendar.YEAR))) {
            int diffDay = cal.get(Calendar.DAY_OF_YEAR)
                    - pre.get(Calendar.DAY_OF_YEAR);

            if (diffDay == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * 给定日期是否是同一年内的昨天
     *
     * @param times 日期字符串（yyyy-MM-dd）
     * @return 属于true, 不属于false
     * @throws ParseException
     */
    public static boolean IsYesterday(String times) throws ParseException {

        Calendar pre = Calendar.getInstance();
        Date predate = new Date(System.currentTimeMillis());
        pre.setTime(predate);

        Calendar cal = Calendar.getInstance();
        Date date = getDateFormat().parse(times);
        cal.setTime(date);

        // Only a date in the current year counts, so on 1 January the previous 31 December returns
        // false.
        if (cal.get(Calendar.YEAR) == (pre.get(Calendar.YEAR))) {
            int diffDay = cal.get(Calendar.DAY_OF_YEAR)
                    - pre.get(Calendar.DAY_OF_YEAR);

            if (diffDay == -1) {
                return true;
            }
        }
        return false;
    }

    public static SimpleDateFormat getDateFormat() {
        // Creates the formatter the first time a thread asks for it; later calls on that thread
        // reuse it.
        if (null == DateLocal.get()) {
            DateLocal.set(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA));
        }
        return DateLocal.get();
    }


    public static long getCurrentTime() {
        return System.currentTimeMillis();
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


    public static String getCurrentDayAfterDay(Date date, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Negative day counts move backwards; adding to DAY_OF_YEAR carries into other months and
        // years, e.g. 30 Dec plus 3 gives 2 Jan.
        calendar.add(Calendar.DAY_OF_YEAR, day);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return format.format(calendar.getTime());
    }

}
