package com.telvozo.pos.util;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * Date helpers for the statistics screen: day bounds, the chart keys of each view and the French
 * labels of days, months, years and hours.
 */
public class DateUtils {

    private static final Locale LOCALE = Locale.FRANCE;

    /**
     * The start of the given day in the local time zone.
     *
     * @param localDate the day picked in the date picker
     * @return the same day at 00:00
     */
    public static Date asDate(LocalDate localDate) {
        return Date.from(localDate.atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    /**
     * Moves the given date to 00:00:00.000 of its day; the Date itself is changed.
     *
     * @param date the date to change
     */
    public static void setTimeToBeginningOfDay(Date date) {
        // Calendar.getInstance uses the default time zone, the same one asDate uses, so the day
        // bounds agree.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        date.setTime(calendar.getTimeInMillis());
    }

    /**
     * Moves the calendar to 23:59:59.999 of its day; the Calendar itself is changed.
     *
     * @param calendar the calendar to change
     */
    public static void setTimeToEndofDay(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
    }

    /**
     * Moves the given date to 23:59:59.999 of its day; the Date itself is changed.
     *
     * @param date the date to change
     */
    public static void setTimeToEndofDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        setTimeToEndofDay(calendar);
        date.setTime(calendar.getTimeInMillis());
    }

    /**
     * Adds one key per day from start to end, named by the day of the week ("lundi"...), with
     * the day's time as value.
     */
    public static void fillDaysOfWeek(Map<String, Long> keys, Date start, Date end) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(start);
        // The end is included, and a start after the end adds nothing.
        while (!calendar.getTime().after(end)) {
            // Names repeat every seven days and put replaces the earlier value, so over 14 days
            // the seven keys hold the second week's times.
            keys.put(formatDay(calendar.getTime(), "EEEE"), calendar.getTimeInMillis());
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
    }

    /**
     * Adds one key per day from start to end, named by the day of the month ("01"...), with the
     * day's time as value.
     */
    public static void fillDaysOfMonth(Map<String, Long> keys, Date start, Date end) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(start);
        while (!calendar.getTime().after(end)) {
            // Likewise "01" to "31" repeat across months, with later days replacing earlier ones.
            keys.put(formatDay(calendar.getTime(), "dd"), calendar.getTimeInMillis());
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
    }

    /**
     * Adds one key per month from start to end, named by the month ("janvier"...), with the time
     * of the month's first day as value.
     */
    public static void fillMonthsOfYear(Map<String, Long> keys, Date start, Date end) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(start);
        // The start should be the first of a month. From 31 January, adding a month gives 28 or 29
        // February, and later months keep that day.
        while (!calendar.getTime().after(end)) {
            keys.put(formatMonth(calendar.getTime()), calendar.getTimeInMillis());
            calendar.add(Calendar.MONTH, 1);
        }
    }

    /**
     * Adds the 24 hours of the day that starts at start, named by the hour ("00h"...), with the
     * hour's time as value.
     */
    public static void fillHours(Map<String, Long> keys, Date start) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(start);
        for (int hour = 0; hour < 24; hour++) {
            keys.put(formatHour(calendar.getTime()), calendar.getTimeInMillis());
            // Each step is one hour of elapsed time, so on a day with a clock change the labels do
            // not run exactly 00h to 23h.
            calendar.add(Calendar.HOUR_OF_DAY, 1);
        }
    }

    /**
     * Formats the day with the given pattern, e.g. "EEEE" for the day's name or "dd" for its
     * number.
     */
    public static String formatDay(Date date, String pattern) {
        // Each format method builds its own SimpleDateFormat, which is not thread-safe, so none is
        // shared between threads.
        return new SimpleDateFormat(pattern, LOCALE).format(date);
    }

    /**
     * The month's name, e.g. "mars".
     */
    public static String formatMonth(Date date) {
        return new SimpleDateFormat("MMMM", LOCALE).format(date);
    }

    /**
     * The year in four digits.
     */
    public static String formatYear(Date date) {
        return new SimpleDateFormat("yyyy", LOCALE).format(date);
    }

    /**
     * The hour of the day, e.g. "14h".
     */
    public static String formatHour(Date date) {
        // The 'h' is quoted so it prints as a literal letter; 14:30 gives "14h".
        return new SimpleDateFormat("HH'h'", LOCALE).format(date);
    }
}
