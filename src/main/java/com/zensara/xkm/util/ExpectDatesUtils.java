/*
 * Date helpers for a calendar screen. They read the current time in the fixed GMT+8 zone and turn
 * it into yyyyMMdd or yyyyMM keys and display strings. They check a millisecond timestamp against
 * the current week: same, previous, next, later, or inside the recent record window. They also
 * build 42-cell month grids of model objects. Everything starts from getNowCalendar, and the key
 * strings share the two static formatters. The month grids lay days out in Monday-first rows, and
 * an entry whose time is 0 marks an empty cell.
 */
package com.zensara.xkm.util;

import com.zensara.xkm.db.model.ExpectPlanModel;
import com.zensara.xkm.db.model.JobRecordModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

public class ExpectDatesUtils {

    /**
     * yyyyMMdd strings sort as text in the same order as the dates, so isRecordDay can compare
     * days with String.compareTo.
     */
    private final static SimpleDateFormat defaultFormat = new SimpleDateFormat("yyyyMMdd");
    private final static SimpleDateFormat monthFormat = new SimpleDateFormat("yyyyMM");

    /**
     * Each call returns a new Calendar at the current instant in GMT+8, so callers may shift it
     * freely without affecting one another.
     */
    public static Calendar getNowCalendar() {
        return Calendar.getInstance(TimeZone.getTimeZone("GMT+8:00"));
    }

    /**
     * Calendar.add carries across years, so an offset of -1 in January gives December of the
     * previous year, as a yyyyMM string such as "202312".
     */
    public static String getNetTimeString(int monthOffset) {
        Calendar calendar = getNowCalendar();
        calendar.add(Calendar.MONTH, monthOffset);
        return monthFormat.format(calendar.getTime());
    }

    public static String getCurrentDayString() {
        Calendar calendar = getNowCalendar();
        return defaultFormat.format(calendar.getTime());
    }

    /**
     * Setting DAY_OF_WEEK stays inside the current week, which is taken to start on Monday, so a
     * call on Sunday returns the Monday six days earlier.
     */
    public static String getCurrentMonday() {
        Calendar calendar = getNowCalendar();
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        return defaultFormat.format(calendar.getTime());
    }

    /**
     * Uses the default-zone Calendar, not getNowCalendar, and a Chinese-locale pattern whose EEEE
     * prints the full weekday name.
     */
    public static String getFullyCurrentDayString(long day) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(day);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日 EEEE", Locale.CHINA);
        return dateFormat.format(c.getTime());
    }

    /**
     * Same month shift as getNetTimeString, but the string carries the Chinese year and month unit
     * characters for display.
     */
    public static String getMonthString(int monthOffset) {
        SimpleDateFormat currentMonthFormat = new SimpleDateFormat("yyyy年-MM月");
        Calendar calendar = getNowCalendar();
        calendar.add(Calendar.MONTH, monthOffset);
        return currentMonthFormat.format(calendar.getTime());
    }

    /**
     * True when day falls between Monday of the previous week and today, both inclusive, with
     * weeks starting on Monday; both ends are compared as yyyyMMdd strings.
     */
    public static boolean isRecordDay(long day) {
        Calendar calendar = getNowCalendar();
        String currentDay = defaultFormat.format(calendar.getTime());

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(day);
        String mDay = defaultFormat.format(cal.getTime());

        // dis counts the days back to the previous week's Monday. On a Wednesday (4) it is 4 - 2 +
        // 7 = 9, and on a Sunday it is 13, because Sunday closes a Monday-first week.
        int week = calendar.get(Calendar.DAY_OF_WEEK);
        int dis = 0;
        if (week == Calendar.SUNDAY) {
            dis = 13;
        } else {
            dis = week - 2 + 7;
        }

        calendar.add(Calendar.DAY_OF_MONTH, -dis);
        String minDay = defaultFormat.format(calendar.getTime());

        if (mDay.compareTo(minDay) < 0 || mDay.compareTo(currentDay) > 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Compares only WEEK_OF_YEAR, not the year, using whatever first-day-of-week each calendar
     * already has.
     */
    public static boolean isSameWeek(Calendar now, Calendar that) {
        return now.get(Calendar.WEEK_OF_YEAR) == that.get(Calendar.WEEK_OF_YEAR);
    }

    /**
     * True when day lies in the week just before the current one, with Monday-first weeks; for
     * example current week 20 and day's week 19 gives true.
     */
    public static boolean isPreWeek(long day) {
        Calendar c1 = getNowCalendar();
        c1.setFirstDayOfWeek(Calendar.MONDAY);
        int cy = c1.get(Calendar.YEAR);
        int cw = c1.get(Calendar.WEEK_OF_YEAR);

        Calendar c2 = Calendar.getInstance();
        c2.clear();
        c2.setFirstDayOfWeek(Calendar.MONDAY);
        c2.setTimeInMillis(day);
        int sy = c2.get(Calendar.YEAR);
        int sw = c2.get(Calendar.WEEK_OF_YEAR);
        // This is read from the current-time calendar, so it is the number of weeks in the current
        // year, not in the day's year.
        int sMaxWeek = c1.getActualMaximum(Calendar.WEEK_OF_YEAR);

        if (cy == sy) {
            if (cw == 1) {
                if (sw == sMaxWeek) {
                    return true;
                } else {
                    return false;
                }
            } else {
                if (cw == sw + 1) {
                    return true;
                } else {
                    return false;
                }
            }
        } else if (cy == sy + 1) {
            if ((cw == 1 && sw == sMaxWeek)
                    || (cw == 2 && sw == 1 && c2.get(Calendar.MONTH) == Calendar.DECEMBER)) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Moving day back seven days turns "next week" into "this week", so this relies on
     * isSameWeek.
     */
    public static boolean isNextWeek(long day) {
        Calendar c2 = Calendar.getInstance();
        c2.clear();
        c2.setFirstDayOfWeek(Calendar.MONDAY);
        c2.setTimeInMillis(day);
        c2.add(Calendar.DAY_OF_YEAR, -7);

        return isSameWeek(c2.getTimeInMillis());
    }

    /**
     * True when day lies at least two weeks after the current week; a day in any earlier year
     * gives false, and one more than a year ahead gives true.
     */
    public static boolean isAfterWeek(long day) {
        Calendar c1 = getNowCalendar();
        c1.setFirstDayOfWeek(Calendar.MONDAY);
        int cy = c1.get(Calendar.YEAR);
        int cw = c1.get(Calendar.WEEK_OF_YEAR);
        int cMaxWeek = c1.getActualMaximum(Calendar.WEEK_OF_YEAR);

        Calendar c2 = Calendar.getInstance();
        c2.clear();
        c2.setFirstDayOfWeek(Calendar.MONDAY);
        c2.setTimeInMillis(day);
        int sy = c2.get(Calendar.YEAR);
        int sw = c2.get(Calendar.WEEK_OF_YEAR);

        if (sy > cy + 1) {
            return true;
        }

        // In the same year, the day's week must be past next week: with current week 10, week 12
        // gives 11 < 12, true, while week 11 gives false. A same-year day numbered week 1 sits at
        // year end, so it counts unless now is in the last week.
        if (cy == sy) {
            if (sw == 1) {
                return cw <= cMaxWeek - 1;
            }
            return cw + 1 < sw;
        }

        // In the next year, only a current week 1 or last week needs this check; every other
        // next-year day falls through to true.
        if (cy + 1 == sy) {
            if (cw == 1) {
                return sw > 2;
            }
            if (cw == cMaxWeek) {
                return sw > 1;
            }
        } else {
            return false;
        }

        return true;
    }

    /**
     * The week numbers must match and the two times must be less than seven days apart, so the
     * same week number in another part of the year does not count.
     */
    public static boolean isSameWeek(long day) {
        Calendar c1 = getNowCalendar();
        c1.setFirstDayOfWeek(Calendar.MONDAY);
        int cy = c1.get(Calendar.YEAR);
        int cw = c1.get(Calendar.WEEK_OF_YEAR);

        Calendar c2 = getNowCalendar();
        c2.setFirstDayOfWeek(Calendar.MONDAY);
        c2.setTimeInMillis(day);
        int sy = c2.get(Calendar.YEAR);
        int sw = c2.get(Calendar.WEEK_OF_YEAR);

        return cw == sw
                && Math.abs(c1.getTimeInMillis() - c2.getTimeInMillis()) < 7L * 24 * 60 * 60 * 1000;
    }

    /**
     * Accepts an optional sign followed by any mix of digits and dots, so "1.2.3", "-" and "+.5"
     * all match.
     */
    public static boolean isDoubleNumber(String mNumber) {
        Pattern pattern = Pattern.compile("^[-\\+]?[.\\d]*$");
        return pattern.matcher(mNumber).matches();
    }

    /**
     * Builds the month monthOffset months from now as a 42-cell Monday-first grid (six rows of
     * seven). Day cells hold midnight timestamps, and the blank cells before the 1st and after the
     * last day hold time 0.
     */
    public static List<JobRecordModel> getRecordDates(int monthOffset) {

        List<JobRecordModel> dates = new ArrayList<JobRecordModel>(42);
        Calendar calendar = getNowCalendar();

        // Formatting today and parsing it back drops the time of day, so every cell in the grid
        // holds a midnight time. If parsing fails, the calendar keeps the current time.
        String todayString = defaultFormat.format(calendar.getTime());

        Calendar setCalendar = Calendar.getInstance();
        try {
            Date date = defaultFormat.parse(todayString);
            setCalendar.setTime(date);
        } catch (ParseException e) {}

        setCalendar.add(Calendar.MONTH, monthOffset);

        // The month length is read after the month shift but before moving to the 1st, while the
        // calendar is still in the target month.
        int maxDay = setCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        setCalendar.set(Calendar.DAY_OF_MONTH, 1);
        int setWeek = setCalendar.get(Calendar.DAY_OF_WEEK);
        int sunOffset = 1 - setWeek;

        int count = 0;
        // A month starting on Sunday needs six blank cells, Monday to Saturday. Moving back seven
        // days leaves the calendar on the Sunday before the 1st.
        if (setWeek == Calendar.SUNDAY) {
            setCalendar.add(Calendar.DAY_OF_MONTH, -7);
            for (int i = 1; i < 7; i++) {
                setCalendar.add(Calendar.DAY_OF_MONTH, 1);
                JobRecordModel date = new JobRecordModel();
                date.setTimeInMillis(0);
                dates.add(date);
                count++;
            }
        } else {
            // For a Wednesday 1st (4), sunOffset is -3, so the calendar moves back to Sunday. The
            // loop then adds two blanks for Monday and Tuesday and stops on the day before the
            // 1st. A Monday 1st adds none.
            setCalendar.add(Calendar.DAY_OF_MONTH, sunOffset);
            for (int i = 1; i < -sunOffset; i++) {
                setCalendar.add(Calendar.DAY_OF_MONTH, 1);
                JobRecordModel date = new JobRecordModel();
                date.setTimeInMillis(0);
                dates.add(date);
                count++;
            }
        }

        // Each pass first steps one day, so starting on the day before the 1st, the cells run from
        // the 1st through the last day.
        for (int i = 0; i < maxDay; i++) {
            setCalendar.add(Calendar.DAY_OF_MONTH, 1);
            JobRecordModel date = new JobRecordModel();
            date.setTimeInMillis(setCalendar.getTimeInMillis());
            dates.add(date);
            count++;
        }

        int lastDayOfWeek = setCalendar.get(Calendar.DAY_OF_WEEK);
        // Pads through the following Sunday: a last day on Saturday (7) adds 8 - 7 = 1 blank,
        // while a last day on Sunday (1) adds a full row of 7.
        int saturdatOffset = Calendar.SATURDAY - lastDayOfWeek + 1;
        for (int i = 0; i < saturdatOffset; i++) {
            setCalendar.add(Calendar.DAY_OF_MONTH, 1);
            JobRecordModel date = new JobRecordModel();
            date.setTimeInMillis(0);
            dates.add(date);
            count++;
        }

        LogUtil.i("ExpectRecord", "getRecordDates, count: " + count);

        // The leading blanks plus the month's days are at most 6 + 31 = 37, and the padding above
        // rounds that up to at most 42. This loop then fills up to exactly 42 entries.
        if (count < 42) {
            for (int j = 0; j < 42 - count; j++) {
                setCalendar.add(Calendar.DAY_OF_MONTH, 1);
                JobRecordModel date = new JobRecordModel();
                date.setTimeInMillis(0);
                dates.add(date);
            }
        }

        return dates;
    }

    /**
     * Same grid construction as getRecordDates, cell for cell, but filled with ExpectPlanModel
     * entries.
     */
    public static List<ExpectPlanModel> getExpectDates(int monthOffset) {
        List<ExpectPlanModel> dates = new ArrayList<ExpectPlanModel>(42);
        Calendar calendar = getNowCalendar();

        String todayString = defaultFormat.format(calendar.getTime());

        Calendar setCalendar = Calendar.getInstance();
        try {
            Date date = defaultFormat.parse(todayString);
            setCalendar.setTime(date);
        } catch (ParseException e) {}

        setCalendar.add(Calendar.MONTH, monthOffset);

        int maxDay = setCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        setCalendar.set(Calendar.DAY_OF_MONTH, 1);
        int setWeek = setCalendar.get(Calendar.DAY_OF_WEEK);

        int count = 0;
        if (setWeek == Calendar.SUNDAY) {
            setCalendar.add(Calendar.DAY_OF_MONTH, -7);
            for (int i = 1; i < 7; i++) {
                setCalendar.add(Calendar.DAY_OF_MONTH, 1);
                ExpectPlanModel date = new ExpectPlanModel();
                date.setTimeInMillis(0);
                dates.add(date);
                count++;
            }
        } else {
            int sunOffset = 1 - setWeek;
            setCalendar.add(Calendar.DAY_OF_MONTH, sunOffset);
            for (int i = 1; i < -sunOffset; i++) {
                setCalendar.add(Calendar.DAY_OF_MONTH, 1);
                ExpectPlanModel date = new ExpectPlanModel();
                date.setTimeInMillis(0);
                dates.add(date);
                count++;
            }
        }

        for (int i = 0; i < maxDay; i++) {
            setCalendar.add(Calendar.DAY_OF_MONTH, 1);
            ExpectPlanModel date = new ExpectPlanModel();
            date.setTimeInMillis(setCalendar.getTimeInMillis());
            dates.add(date);
            count++;
        }

        int lastDayOfWeek = setCalendar.get(Calendar.DAY_OF_WEEK);
        int saturdatOffset = Calendar.SATURDAY - lastDayOfWeek + 1;
        for (int i = 0; i < saturdatOffset; i++) {
            setCalendar.add(Calendar.DAY_OF_MONTH, 1);
            ExpectPlanModel date = new ExpectPlanModel();
            date.setTimeInMillis(0);
            dates.add(date);
            count++;
        }

        LogUtil.i("ExpectRecord", "getExpectDates, count: " + count);

        if (count < 42) {
            for (int j = 0; j < 42 - count; j++) {
                setCalendar.add(Calendar.DAY_OF_MONTH, 1);
                ExpectPlanModel date = new ExpectPlanModel();
                date.setTimeInMillis(0);
                dates.add(date);
            }
        }
        return dates;
    }
}
