package com.zensara.xkm.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Time texts of the lists and notes: notice times, ages from a birth time, and the discharge tag
 * of the patient roster.
 */
public class DateUtil {

    private static final long DAY = 24L * 60 * 60 * 1000;

    /**
     * type 3, the one the lists use, is relative to now: "HH:mm" today, "昨天 HH:mm" yesterday,
     * "MM-dd HH:mm" this year, else "yyyy-MM-dd". Any other type gives "yyyy-MM-dd HH:mm".
     */
    public static String getDateString(long time, int type) {
        if (type != 3) {
            return format("yyyy-MM-dd HH:mm", time);
        }
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        int days = daysBetween(time, now.getTimeInMillis());
        if (days == 0) {
            return format("HH:mm", time);
        } else if (days == 1) {
            return "昨天 " + format("HH:mm", time);
        } else if (then.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
            return format("MM-dd HH:mm", time);
        }
        return format("yyyy-MM-dd", time);
    }

    /**
     * birthTime is the birth date in epoch millis (see CommonUtil.getAgeLong). 0 gives "", which
     * callers take as no age. Under a month gives days, under a year months, else whole years.
     */
    public static String getAgeShow(long birthTime) {
        if (birthTime == 0) {
            return "";
        }
        Calendar birth = Calendar.getInstance();
        birth.setTimeInMillis(birthTime);
        Calendar now = Calendar.getInstance();
        int months = (now.get(Calendar.YEAR) - birth.get(Calendar.YEAR)) * 12
                + now.get(Calendar.MONTH) - birth.get(Calendar.MONTH);
        if (now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH)) {
            months--;
        }
        if (months < 1) {
            return Math.max(daysBetween(birthTime, now.getTimeInMillis()), 0) + "天";
        } else if (months < 12) {
            return months + "个月";
        }
        return months / 12 + "岁";
    }

    /**
     * Discharge tag of a roster row: 1 when outTime falls on serverTime's day (out today), 2 on
     * the next day (out tomorrow), else 0.
     */
    public static int getOutTag(long outTime, long serverTime) {
        int days = daysBetween(serverTime, outTime);
        if (days == 0) {
            return 1;
        } else if (days == 1) {
            return 2;
        }
        return 0;
    }

    /**
     * Calendar days from from's day to to's day in the default time zone.
     */
    private static int daysBetween(long from, long to) {
        return (int) Math.round((startOfDay(to) - startOfDay(from)) / (double) DAY);
    }

    private static long startOfDay(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    private static String format(String pattern, long time) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
    }
}
