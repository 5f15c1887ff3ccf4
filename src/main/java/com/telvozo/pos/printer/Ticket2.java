package com.telvozo.pos.printer;

import static com.telvozo.pos.printer.PrinterCommand.ESC;
import static com.telvozo.pos.printer.PrinterCommand.GS;
import static com.telvozo.pos.printer.PrinterCommand.LF;

import java.util.ArrayList;
import java.util.List;

/**
 * A ticket for an ESC/POS printer, written as it is built: texts and lines, alignment, character
 * size, bold and reversed printing, lines of dashes and the cut. The bytes to send are in
 * {@link #bytes}. Widths are counted in characters of normal size; double-width text holds half as
 * many on a line.
 */
public class Ticket2 {

    /**
     * The alignment of {@link #addNewLine(int, String, Object...)} that prints the text on the
     * left and the other parts on the right of the same line (0 left, 1 centre and 2 right are the
     * printer's own).
     */
    private static final int LEFT_RIGHT = 3;

    /**
     * These are static: init sets them for every Ticket2 at once.
     */
    private static String header;
    private static String footer;

    /** The bytes to send to the printer, one value 0-255 each. */
    public final List<Integer> bytes = new ArrayList<>();

    private final int width;
    private final int availableWidth;
    /**
     * The last width multiplier, used to count how many characters fit on a line: a width of 48 at
     * double width holds 24.
     */
    private int charWidth = 1;

    /**
     * @param width the characters on a line at normal size
     * @param availableWidth the longest text that {@link #formatMax(String)} keeps
     */
    public Ticket2(int width, int availableWidth) {
        this.width = width;
        this.availableWidth = availableWidth;
        // Every ticket begins with the reset and the WPC1252 selection that the text encoding
        // relies on.
        PrinterCommand.start(bytes);
    }

    /**
     * Sets the header and footer texts of the bar tickets.
     */
    public static void init(String ticketHeader, String ticketFooter) {
        header = ticketHeader;
        footer = ticketFooter;
    }

    /**
     * @param width character width multiplier, 1 to 8
     * @param height character height multiplier, 1 to 8
     */
    public void setTextSize(int width, int height) {
        // Only the width is kept, since height does not change how many characters fit on a line.
        charWidth = width;
        PrinterCommand.command(bytes, GS, '!', ((width - 1) << 4) | (height - 1));
    }

    public void setBoldText(boolean bold) {
        PrinterCommand.command(bytes, ESC, 'E', bold ? 1 : 0);
    }

    /**
     * Reversed printing: white characters on black.
     */
    public void setReversedText(boolean reversed) {
        PrinterCommand.command(bytes, GS, 'B', reversed ? 1 : 0);
    }

    /**
     * Sets the alignment and writes the text, without ending the line.
     *
     * @param align 0 left, 1 centre, 2 right
     */
    public void align(int align, String text) {
        PrinterCommand.command(bytes, ESC, 'a', align);
        append(text);
    }

    /**
     * Writes the text on the current line.
     */
    public void append(String text) {
        // The escapes are turned back before encoding, so "&amp;" prints as "&".
        PrinterCommand.text(bytes, PrinterCommand.plain(text));
    }

    /**
     * Writes a line in the current alignment. With args the text is a String.format pattern
     * ("Total HT: %s"), without it is printed as is. The line is ended unless the text already
     * ends with "\n".
     */
    public void addNewLine(String format, Object... args) {
        // Without args the text is not passed to String.format, so a "%" in it prints as is. With
        // args, a stray "%" makes String.format throw.
        String text = args.length == 0 ? format : String.format(format, args);
        append(text);
        if (!text.endsWith("\n")) {
            PrinterCommand.command(bytes, LF);
        }
    }

    /**
     * Writes a line made of the text followed by the other parts. With align 3 the text goes on
     * the left and the other parts on the right, spaces filling the line between them (at least
     * one). Example at width 20: (3, "Total", "12,50 €") gives "Total        12,50 €".
     *
     * @param align 0 left, 1 centre, 2 right, 3 text left and the rest right
     */
    public void addNewLine(int align, String text, Object... others) {
        StringBuilder rest = new StringBuilder();
        for (Object other : others) {
            rest.append(other);
        }
        if (align == LEFT_RIGHT) {
            String left = PrinterCommand.plain(text);
            String right = PrinterCommand.plain(rest.toString());
            // Lengths are counted in characters, which windows-1252 sends as one byte each.
            // "Total" (5) and "12,50 €" (7) at width 20 leave 8 spaces. An overlong line still
            // gets one space and wraps on the printer.
            int spaces = Math.max(1, width / charWidth - left.length() - right.length());
            PrinterCommand.command(bytes, ESC, 'a', 0);
            // The line is sent left-aligned and the padding places the right part. The parts are
            // already plain, so they are written without a second unescaping.
            PrinterCommand.text(bytes, left + " ".repeat(spaces) + right);
        } else {
            PrinterCommand.command(bytes, ESC, 'a', align);
            append(text + rest);
        }
        // The line is always ended here, even when the text ends with "\n", unlike
        // addNewLine(String, Object...).
        PrinterCommand.command(bytes, LF);
    }

    /**
     * Feeds the given number of lines; the first one ends the current line when text is on it.
     */
    public void blankLine(int lines) {
        for (int i = 0; i < lines; i++) {
            PrinterCommand.command(bytes, LF);
        }
    }

    /**
     * A line of dashes over the whole width.
     */
    public void addLineOfDashes() {
        // The dash count follows the current width: 48 at double width gives 24 dashes.
        PrinterCommand.text(bytes, "-".repeat(width / charWidth));
        PrinterCommand.command(bytes, LF);
    }

    /**
     * Cuts the paper (partial cut).
     */
    public void cut() {
        PrinterCommand.command(bytes, GS, 'V', 1);
    }

    /**
     * @return the text cut to the available width
     */
    public String formatMax(String text) {
        // Counts characters only, whatever the current text size.
        return text.length() > availableWidth ? text.substring(0, availableWidth) : text;
    }
}
