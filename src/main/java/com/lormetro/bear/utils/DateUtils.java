/*
 * Holds a shared minute-precision date format and a singleton whose getCurrentDate returns a new
 * Date on each call.
 */
package com.lormetro.bear.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    /** yyyy-MM-dd HH:mm（SimpleDateFormat 非线程安全，仅在主线程使用） */
    public static final SimpleDateFormat DATE_FORMAT_YMDHM = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);

    /**
     * Created eagerly once at class load; the private constructor prevents any other instance.
     */
    private static final DateUtils INSTANCE = new DateUtils();

    private DateUtils() {
    }

    public static DateUtils getInstance() {
        return INSTANCE;
    }

    public Date getCurrentDate() {
        return new Date();
    }
}
