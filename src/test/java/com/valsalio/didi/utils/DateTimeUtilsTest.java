/*
 * Checks that DateTimeUtils.getOffsetDay gives the first date's day minus the second's, across
 * year ends both ways and over February 2025, where 27 Feb to 1 Mar is 2 days.
 */
package com.valsalio.didi.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class DateTimeUtilsTest {

    private static long at(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        // clear() zeroes the seconds and milliseconds left over from now, so at() gives noon of
        // that day exactly.
        c.clear();
        c.set(year, month, day, 12, 0);
        return c.getTimeInMillis();
    }

    @Test
    public void offsetDayCountsCalendarDaysAcrossTheYear() {
        assertEquals(1, DateTimeUtils.getOffsetDay(at(2026, Calendar.JANUARY, 1), at(2025, Calendar.DECEMBER, 31)));
        assertEquals(-1, DateTimeUtils.getOffsetDay(at(2024, Calendar.DECEMBER, 31), at(2025, Calendar.JANUARY, 1)));
        assertEquals(2, DateTimeUtils.getOffsetDay(at(2025, Calendar.MARCH, 1), at(2025, Calendar.FEBRUARY, 27)));
    }
}
