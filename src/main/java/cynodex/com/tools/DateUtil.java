/*
 * Turns a millisecond timestamp into a short relative label by comparing its calendar year, week,
 * day and hour with the current moment.
 */
package cynodex.com.tools;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间显示工具类
 */
public class DateUtil {
    public static String getShowString(long time) {
        String result;
        SimpleDateFormat sf1 = new SimpleDateFormat("yyyy/MM");
        SimpleDateFormat sf2 = new SimpleDateFormat("MM/dd");

        //待显示时间
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        int y = c.get(Calendar.YEAR);
        int d = c.get(Calendar.DAY_OF_MONTH);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int e = c.get(Calendar.WEEK_OF_YEAR);

        //当前实际时间
        Calendar current_c = Calendar.getInstance(Locale.CHINA);
        int currentYear = current_c.get(Calendar.YEAR);
        int currentDay = current_c.get(Calendar.DAY_OF_MONTH);
        int currentHour = current_c.get(Calendar.HOUR_OF_DAY);
        int currentE = current_c.get(Calendar.WEEK_OF_YEAR);

        // Checks run from coarse to fine: a different year prints yyyy/MM, a different week prints
        // MM/dd, and only times in the same week get relative labels.
        if (currentYear == y) {//同一年
            if (e == currentE) {//同一周
                if (d == currentDay) {//同一天
                    // An entry stamped 09:40 and seen at 12:10 gives 3, so the label is 3 plus the
                    // hours suffix; 0 or less picks the just-now label and 7 or more the today
                    // label.
                    int minus = currentHour - hour;
                    if (minus <= 0) {
                        result = "刚刚";
                    } else if (minus <= 6) {
                        result = minus + "小时前";
                    } else {
                        result = "今天";
                    }
                } else if ((d + 1) == currentDay) {
                    result = "昨天";
                } else {//同一周
                    result = "本周";
                }
            } else {
                result = sf2.format(new Date(time));
            }
        } else {
            result = sf1.format(new Date(time));
        }

        return result;
    }
}
