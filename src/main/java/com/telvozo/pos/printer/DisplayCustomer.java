package com.telvozo.pos.printer;

import com.telvozo.pos.ticket.TicketInfo;
import com.telvozo.pos.ticket.TicketLineInfo;

import java.util.Collections;
import java.util.List;

/**
 * What the customer display shows: the order's lines (quantity, name, amount) and two lines of
 * text, usually the total and a thank-you.
 */
public class DisplayCustomer {

    private final DeviceTicket device;

    /**
     * @param device the till's devices (JRootApp.getDeviceTicket())
     */
    public DisplayCustomer(DeviceTicket device) {
        this.device = device;
    }

    /**
     * Shows the lines and the two texts. The lines are the given list, or else the ticket's; the
     * separators (isNext) are left out.
     *
     * @param line1 first text, e.g. "Total : 12,50 €"
     * @param line2 second text, e.g. "Merci"
     * @param ticket the order, or null when lines is given
     * @param lines the lines to show, or null for the ticket's
     */
    public void display(String line1, String line2, TicketInfo ticket, List<TicketLineInfo> lines) {
        // The given lines take priority over the ticket's. With neither, only the two texts are
        // shown, after an empty line.
        List<TicketLineInfo> shown = lines != null ? lines : ticket != null ? ticket.getLines() : Collections.<TicketLineInfo>emptyList();
        StringBuilder content = new StringBuilder();
        for (TicketLineInfo line : shown) {
            if (!line.isNext()) {
                // The name reaches this point XML-escaped, so plain turns the escapes back into
                // characters before it is shown.
                content.append(line.printMultiply()).append(" x ").append(PrinterCommand.plain(line.printName()))
                        .append("  ").append(line.printValue()).append('\n');
            }
        }
        // An empty line parts the order lines from the two texts. A null line1 or line2 is written
        // as the text "null".
        content.append('\n').append(line1).append('\n').append(line2);
        device.writeDisplay(content.toString());
    }

    /**
     * Empties the display.
     */
    public void clear() {
        // Writing an empty text is what clears the display.
        device.writeDisplay("");
    }
}
