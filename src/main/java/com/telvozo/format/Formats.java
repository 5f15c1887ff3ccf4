/*
 * Each constant wraps one java.text Format that uses French symbols, so the decimal separator is a
 * comma. For example, DOUBLE shows 3.5 as "3,5", CURRENCY shows it as "3,50 €", and PERCENT shows
 * 0.125 as "12,5 %".
 */
package com.telvozo.format;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * The formats in which the till shows and prints values; formatValue(null) gives "".
 */
public class Formats {

    private static final DecimalFormatSymbols SYMBOLS = DecimalFormatSymbols.getInstance(Locale.FRANCE);

    public static final Formats INT = new Formats(new DecimalFormat("0", SYMBOLS));
    public static final Formats DOUBLE = new Formats(new DecimalFormat("0.##", SYMBOLS));
    public static final Formats CURRENCY = new Formats(new DecimalFormat("0.00 €", SYMBOLS));
    public static final Formats PERCENT = new Formats(new DecimalFormat("0.## %", SYMBOLS));
    public static final Formats DATE = new Formats(new SimpleDateFormat("dd/MM/yyyy"));

    private final Format m_format;

    private Formats(Format format) {
        m_format = format;
    }

    /**
     * The value must suit the wrapped format, a number for the decimal formats and a Date for
     * DATE; otherwise Format.format throws IllegalArgumentException.
     */
    public String formatValue(Object value) {
        if (value == null) {
            return "";
        }
        // Format instances are not thread-safe, so each call locks the one Format it uses.
        synchronized (m_format) {
            return m_format.format(value);
        }
    }
}
