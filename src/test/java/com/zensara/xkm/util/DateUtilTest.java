/*
 * Tests DateUtil's display helpers with times built from the current clock, so each case holds
 * whatever day the test runs. getDateString in mode 3 gives list times relative to today,
 * getOutTag tags today and tomorrow by calendar day against a server time, and getAgeShow gives an
 * age in years, months or days.
 */
package com.zensara.xkm.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DateUtilTest {

    /**
     * Milliseconds in a day: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    private static long atNoon(int daysFromToday) {
        // Only the hour and minute are set, so every time built here shows 12:05, and moving by
        // whole calendar days keeps that clock time.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 12);
        c.set(Calendar.MINUTE, 5);
        c.add(Calendar.DAY_OF_MONTH, daysFromToday);
        return c.getTimeInMillis();
    }

    private static String format(String pattern, long time) {
        // The expectations are formatted with the same patterns the helper is expected to use.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(time);
    }

    @Test
    public void listTimeIsRelativeToToday() {
        assertEquals("12:05", DateUtil.getDateString(atNoon(0), 3));
        assertEquals("昨天 12:05", DateUtil.getDateString(atNoon(-1), 3));
        long older = atNoon(-40);
        // Forty days back falls in the previous year early in the year, so the expected form
        // depends on whether both dates share a year.
        boolean sameYear = format("yyyy", older).equals(format("yyyy", System.currentTimeMillis()));
        assertEquals(sameYear ? format("MM-dd", older) + " 12:05" : format("yyyy-MM-dd", older),
                DateUtil.getDateString(older, 3));
        long lastYear = atNoon(-400);
        assertEquals(format("yyyy-MM-dd", lastYear), DateUtil.getDateString(lastYear, 3));
    }

    @Test
    public void outTagMarksTodayAndTomorrowByCalendarDay() {
        long server = atNoon(0);
        // Late today is still today; early tomorrow is tomorrow, though less than a day ahead.
        assertEquals(1, DateUtil.getOutTag(server + 11 * 60 * 60 * 1000, server));
        // 12:05 tomorrow minus 11 hours is 01:05 tomorrow, only 13 hours after the server time,
        // yet it gives tag 2.
        assertEquals(2, DateUtil.getOutTag(atNoon(1) - 11 * 60 * 60 * 1000, server));
        assertEquals(0, DateUtil.getOutTag(server + 2 * DAY, server));
        assertEquals(0, DateUtil.getOutTag(server - DAY, server));
    }

    @Test
    public void ageFromBirthTime() {
        // A birth time of zero gives an empty string.
        assertEquals("", DateUtil.getAgeShow(0));
        Calendar birth = Calendar.getInstance();
        birth.add(Calendar.YEAR, -30);
        // Thirty years back plus one day puts the 30th birthday tomorrow, so the age is still 29.
        birth.add(Calendar.DAY_OF_MONTH, 1);
        assertEquals("29岁", DateUtil.getAgeShow(birth.getTimeInMillis()));
        birth = Calendar.getInstance();
        birth.add(Calendar.MONTH, -3);
        assertEquals("3个月", DateUtil.getAgeShow(birth.getTimeInMillis()));
        // An age under a month is shown in days.
        assertEquals("10天", DateUtil.getAgeShow(atNoon(-10)));
    }
}
