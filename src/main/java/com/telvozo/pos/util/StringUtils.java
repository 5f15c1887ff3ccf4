package com.telvozo.pos.util;

/**
 * Text helpers for the printed and displayed strings.
 */
public class StringUtils {

    /**
     * Escapes the characters that have a meaning in XML ({@code & < > " '}) so the text can be
     * placed inside the ticket templates. Example: "Steak & frites" gives "Steak &amp; frites".
     * A null text gives null.
     *
     * @param sValue the text to escape
     * @return the escaped text
     */
    public static String encodeXML(String sValue) {
        if (sValue == null) {
            return null;
        }
        // The input length is only a first guess for the capacity, because each escape adds
        // characters and the builder grows as needed.
        StringBuilder buffer = new StringBuilder(sValue.length());
        for (int i = 0; i < sValue.length(); i++) {
            char c = sValue.charAt(i);
            switch (c) {
                case '&':
                    buffer.append("&amp;");
                    break;
                case '<':
                    buffer.append("&lt;");
                    break;
                case '>':
                    buffer.append("&gt;");
                    break;
                case '"':
                    buffer.append("&quot;");
                    break;
                case '\'':
                    buffer.append("&apos;");
                    break;
                // Every other character is copied unchanged, including accented and non-ASCII
                // ones. Only these five are replaced.
                default:
                    buffer.append(c);
                    break;
            }
        }
        return buffer.toString();
    }
}
