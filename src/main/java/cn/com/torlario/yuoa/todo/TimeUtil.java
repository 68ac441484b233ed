/*
 * Formats epoch milliseconds as a local date-time string using one shared SimpleDateFormat
 * pattern.
 */
package cn.com.torlario.yuoa.todo;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtil {
    private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public static String format(long timeMills) {
        Date date = new Date(timeMills);
        return sdf.format(date);
    }
}
