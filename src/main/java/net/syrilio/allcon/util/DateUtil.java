package net.syrilio.allcon.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date formatting in the device time zone.
 */
public class DateUtil {

    /** Formats epoch millis with the pattern, e.g. "yyD" gives the day key that groups calls. */
    public static String convertFromUnix(long millis, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(millis));
    }

    /** The date shown in a call log header, e.g. "21.07.2024". */
    public static String getDateTime(Date date) {
        return new SimpleDateFormat("dd.MM.yyyy").format(date);
    }
}
