package com.telvozo.pos.util;

/**
 * Number helpers for the statistics screen.
 */
public class NumericUtils {

    /**
     * Share of a part in a total, in percent. Example: a part of 45 in a total of 200 gives 22.5.
     * A total of zero (no sales) gives 0.
     *
     * @param total the whole amount
     * @param part the amount whose share is wanted
     * @return the share in percent
     */
    public static Double getPercent(double total, double part) {
        // With doubles, x / 0 gives Infinity and 0 / 0 gives NaN, neither fit for a percent, hence
        // the early 0.
        if (total == 0) {
            return 0.0;
        }
        return part * 100 / total;
    }

    /**
     * Writes a whole percent for display. Example: 22 gives "22 %".
     *
     * @param percent the percent value
     * @return the text shown on screen
     */
    public static String formatToStringPercent(int percent) {
        return percent + " %";
    }
}
