/*
 * String and Date conversions using a fresh SimpleDateFormat for each call. Parse failures are
 * swallowed: transFormat returns "", string2Date returns the current time and getOccupyDuration
 * returns 999.
 */
package com.ke51.displayer.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {
    public static String getFormat(String formatString) {
        Date de = new Date();
        DateFormat df = new SimpleDateFormat(formatString, Locale.ENGLISH);
        return df.format(de);
    }

    /**
     * Gives the whole minutes elapsed since startTime. Times in the future, gaps over 999 minutes
     * and unparsable input all give 999; 90 seconds ago gives 90000 ms, which truncates to 1.
     */
    public static int getOccupyDuration(String startTime) {
        int disMinutes = 999;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        try {
            Date createDate = format.parse(startTime);
            Date nowDate = new Date();
            long diff = nowDate.getTime() - createDate.getTime();
            long minutes = diff / (1000 * 60);
            if (minutes <= 999 && minutes >= 0) {
                disMinutes = (int) minutes;
            }
        } catch (Exception e) {

        }

        return disMinutes;
    }

    /**
     * Turns "yyyy-MM-dd HH:mm:ss" into "yyyy/MM/dd HH:mm", dropping the seconds; input in any
     * other format yields "".
     */
    public static String transFormat(String source) {
        String result = "";
        SimpleDateFormat simDateFormat1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        SimpleDateFormat simDateFormat2 = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.ENGLISH);
        try {
            Date newDate = simDateFormat1.parse(source);
            result = simDateFormat2.format(newDate);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }
    public static String transFormat(String source, String format, String newFormat) {
        String result = "";
        SimpleDateFormat simDateFormat1 = new SimpleDateFormat(format, Locale.ENGLISH);
        SimpleDateFormat simDateFormat2 = new SimpleDateFormat(newFormat, Locale.ENGLISH);
        try {
            Date newDate = simDateFormat1.parse(source);
            result = simDateFormat2.format(newDate);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public static String date2String(Date date, String pattern) {
        // Unlike the methods above, this uses the default locale rather than English.
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        return sdf.format(date);
    }

    public static Date string2Date(String str, String pattern) {
        Date date;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(pattern);
            date = sdf.parse(str);
        } catch (ParseException e) {
            e.printStackTrace();
            // The current time is returned on failure, so callers cannot tell a bad string from
            // the present moment.
            date = new Date();
        }
        return date;
    }

    public static String getCurSimpleDate(){
        return DateUtil.getCurDate("yyyy-MM-dd HH:mm:ss");
    }

    public static String getCurDate(String pattern) {
        return DateUtil.date2String(new Date(), pattern);
    }
}
