package com.app.android.minjieprint.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    /** Milliseconds to "yyyy-MM-dd HH:mm" in the local time zone. */
    public static String getDateFromTimeLine(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(millis));
    }
}
