package com.evratix.common.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class TimeUtils {

    /** A server time ("yyyy-MM-dd HH:mm:ss" in UTC) as milliseconds; 0 when it is missing or unreadable. */
    public static long utc2LocalLong(String utcTime) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return utcTime == null ? 0 : format.parse(utcTime).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    public static String getStandardTimeWithYeay(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(time);
    }
}
