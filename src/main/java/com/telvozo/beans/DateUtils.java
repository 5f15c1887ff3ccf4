package com.telvozo.beans;

import java.util.Calendar;
import java.util.Date;

/**
 * Date helpers for the screens.
 */
public final class DateUtils {

    private DateUtils() {
    }

    /**
     * Today's date at midnight (00:00:00.000), in the default time zone.
     */
    public static Date getToday() {
        Calendar cal = Calendar.getInstance();
        // HOUR_OF_DAY rather than HOUR, so an afternoon time also drops to midnight instead of
        // noon.
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }
}
