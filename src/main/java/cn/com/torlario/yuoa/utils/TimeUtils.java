/*
 * Converts between millisecond timestamps and day or HH:mm strings, and tests whether a time of
 * day falls inside a range. Both range checks treat an end earlier than the start as crossing
 * midnight: inRangeTime compares parsed times, while compareToTime compares the digits as numbers.
 */
package cn.com.torlario.yuoa.utils;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TimeUtils {

    /**
     * 时间戳转换成日期格式字符串
     * @param timeStamp 精确到毫秒的时间戳
     */
    public static String stampToDate(long timeStamp){
        // Formats in the device's default time zone, so the same stamp can give different dates on
        // different devices.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String date = sdf.format(new Date(timeStamp));
        return date;
    }

    public static String getTodayTime(){
        String todayTime = stampToDate(System.currentTimeMillis())+ "";
        return todayTime;
    }

    /**
     * 返回当前时间是否在给定的时间段内
     * @param timeRange 时间范围 时间格式必须为 "23:00-24:00"
     * @return 结果;
     */
    public static boolean inRangeTime(String timeRange) {
        //分割时间段
        String strs[] = timeRange.split("-");
        //初始化时间格式
        SimpleDateFormat df = new SimpleDateFormat("HH:mm");
        long now;
        long begin;
        long end;
        try {
            // Formatting and then reparsing the current time drops the date, so now, begin and end
            // all fall on the same base day and compare as times of day.
            now = df.parse(df.format(new Date())).getTime();
            begin = df.parse(strs[0]).getTime();
            end = df.parse(strs[1]).getTime();
            if (strs[1].equals("00:00")){
                strs[1] = "24:00";
            }
        } catch (ParseException e) {
            e.printStackTrace();
            System.out.println("传入的时间参数异常!");
            // An unparsable bound gives false instead of an exception.
            return false;
        }
        // For example, "22:00-06:00" with now at 05:30 is true because now < end, while 12:00 is
        // false.
        if (end < begin) {//如果结束时间小于开始时间，则表示跨天了
            //表示在开始与结束之间属于工作时间段
            return now < end || now >= begin;
        }else {
            return now>=begin && now<end;
        }
    }

    /**
     * 根据时间字符串获取到时间戳，解析失败时返回当前时间
     * @param str 需要转换的时间 时间格式为 HH:mm
     */
    public static Long getStrTime(String str) {
        String timeBuyTogVal;
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");//简单时间格式
        Date date = null;
        try {
            date = sdf.parse(str);
        } catch (Exception e) {
            // On failure the full current timestamp is returned, not a time of day on the parsed
            // base date.
            date = new Date();
        }
        timeBuyTogVal = date.getTime()+"";//时间戳
        return Long.valueOf(timeBuyTogVal);
    }

    /**
     * 比较第一个时间是否在第二个与第三个时间段里，
     * @param time 需（跟时间段比较）的时间 格式 09:00-09:20
     * @param startTime 开始时间
     * @param endTime 结束时间
     * @return 是否在时间段内
     */
    public static boolean compareToTime(String time, String startTime, String endTime){
        String regEx="[^0-9]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(time);
        // Stripping non-digits turns "09:20" into 0920, read as 920, so times compare as HHmm
        // numbers; a string with no digits throws NumberFormatException.
        String t1 = m.replaceAll("").trim();
        m = p.matcher(startTime);
        String s = m.replaceAll("").trim();
        m = p.matcher(endTime);
        String s1 = m.replaceAll("").trim();
        BigDecimal b = new BigDecimal(t1);
        BigDecimal b1 = new BigDecimal(s);
        BigDecimal b2 = new BigDecimal(s1);
        // Both bounds are inclusive; with start 22:00 (2200) and end 06:00 (600), 23:30 (2330)
        // matches through the first test.
        if(b1.compareTo(b2)>0){
            //开始时间大于结束时间，表示跨天
            if(b.compareTo(b1) >=0 || b.compareTo(b2)<=0){
                return true;
            }else {
                return false;
            }
        }else{
            if(b.compareTo(b2) <=0 && b1.compareTo(b) <=0){
                return true;
            }else {
                return false;
            }
        }
    }
}
