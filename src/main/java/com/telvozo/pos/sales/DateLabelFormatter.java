package com.telvozo.pos.sales;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.swing.JFormattedTextField;

/**
 * Shows the date of a date picker as dd/MM/yyyy and reads it back. The picker's value is a
 * Calendar.
 */
public class DateLabelFormatter extends JFormattedTextField.AbstractFormatter {

    /**
     * SimpleDateFormat is not thread-safe, so this formatter must not be used from several threads
     * at once.
     */
    private final SimpleDateFormat dateFormatter = new SimpleDateFormat("dd/MM/yyyy");

    @Override
    public Object stringToValue(String text) throws ParseException {
        Calendar cal = Calendar.getInstance();
        // Parsing is lenient by default, so a day 32 rolls into the next month. Text that does not
        // match throws ParseException, and the field keeps the value as invalid.
        cal.setTime(dateFormatter.parse(text));
        return cal;
    }

    @Override
    public String valueToString(Object value) throws ParseException {
        // With no date chosen, the field shows empty.
        if (value == null) {
            return "";
        }
        return dateFormatter.format(((Calendar) value).getTime());
    }
}
