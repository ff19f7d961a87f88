/*
 * Records, for one weekday, whether its morning, afternoon and evening sessions are held, and
 * renders one day or a list of days as display text. A session counts only when its value is
 * exactly 1. toShowString writes the day name before each held session and joins them with commas,
 * and getListShow joins the texts of several days the same way.
 */
package com.zensara.xkm.entity;

import java.util.List;

public class OfficeTime {
    /**
     * 1 为出诊, 其他为不出诊
     */
    private int forenoon;
    private int afternoon;
    private int night;

    private OfficeDay label;

    public int getAfternoon() {
        return afternoon;
    }

    public void setAfternoon(int afternoon) {
        this.afternoon = afternoon;
    }

    public int getForenoon() {
        return forenoon;
    }

    public void setForenoon(int forenoon) {
        this.forenoon = forenoon;
    }

    public OfficeDay getLabel() {
        return label;
    }

    public void setLabel(OfficeDay label) {
        this.label = label;
    }

    public int getNight() {
        return night;
    }

    public void setNight(int night) {
        this.night = night;
    }

    public String toShowString() {
        // Only all three being 0 yields null; a value such as 2 passes this check but matches no
        // session, so the result is an empty string.
        if (forenoon == 0 && afternoon == 0 && night == 0) {
            return null;
        }

        // label must be set before calling, since its name is read whenever any session value is
        // nonzero.
        String name = label.getName();

        StringBuilder sb = new StringBuilder();

        String line1 = getItemString("上午", forenoon);
        String line2 = getItemString("下午", afternoon);
        String line3 = getItemString("晚上", night);

        if (line1 != null) {
            sb.append(name).append(line1);
        }

        if (line2 != null) {
            // A comma goes in only when earlier text exists; Monday with forenoon and night at 1
            // gives "星期一上午, 星期一晚上".
            if(sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(name).append(line2);
        }

        if (line3 != null) {
            if(sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(name).append(line3);
        }

        return sb.toString();
    }

    /**
     * Returns the session label only for exactly 1 and null for every other value.
     */
    private String getItemString(String timeStr, int time) {
        if (time == 1) {
            return timeStr;
        }

        return null;
    }

    /**
     * A null list gives null and an empty list an empty string.
     */
    public static String getListShow(List<OfficeTime> times) {
        if (times == null) {
            return null;
        }

        StringBuilder sb = new StringBuilder();

        boolean spit = false;
        for (OfficeTime time : times) {

            // The separator is decided by the previous day: for Monday morning, an empty Tuesday,
            // then Wednesday afternoon, the comma is added before Tuesday, and after Tuesday spit
            // is false, so Wednesday gets none, giving "星期一上午, 星期三下午".
            if (spit) {
                sb.append(", ");
            }

            String s = time.toShowString();

            if (s != null) {
                sb.append(s);
                spit = true;
            } else {
                spit = false;
            }
        }

        return sb.toString();
    }
}
