package com.telvozo.pos.printer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.Charset;
import java.util.List;
import org.junit.jupiter.api.Test;

/**
 * The ESC/POS bytes that the tickets are made of: lines laid out to the printer's width, the
 * text as the printer reads it, and the cut and drawer commands.
 */
public class TicketBytesTest {

    /** ESC @ (reset) and ESC t 16 (code page WPC1252), at the start of every ticket. */
    private static final String START = "\u001B@\u001Bt\u0010";

    private static String text(List<Integer> bytes) {
        byte[] raw = new byte[bytes.size()];
        for (int i = 0; i < raw.length; i++) {
            raw[i] = bytes.get(i).byteValue();
        }
        return new String(raw, Charset.forName("windows-1252"));
    }

    @Test
    public void linesFillThePrinterWidth() {
        Ticket2 ticket = new Ticket2(20, 8);
        ticket.addNewLine(3, "Total", "12,50 €");
        ticket.addLineOfDashes();
        // double width: 10 characters on a line
        ticket.setTextSize(2, 1);
        ticket.addNewLine(3, "TVA", "1,14");
        ticket.addLineOfDashes();

        assertEquals(START + "\u001Ba\u0000Total        12,50 €\n" + "-".repeat(20) + "\n"
                + "\u001D!\u0010" + "\u001Ba\u0000TVA   1,14\n" + "-".repeat(10) + "\n", text(ticket.bytes));
        assertEquals("Burger &", ticket.formatMax("Burger & frites"));
    }

    @Test
    public void textIsPrintedInTheCodePageWithoutXmlEscapes() {
        Ticket2 ticket = new Ticket2(32, 32);
        ticket.addNewLine(1, "Steak &amp; frites", " - Entrée");
        ticket.addNewLine("Total HT: %s\n", "9,00 €");

        List<Integer> bytes = ticket.bytes;
        assertEquals(START + "\u001Ba\u0001Steak & frites - Entrée\nTotal HT: 9,00 €\n", text(bytes));
        // é and € as single bytes of code page 1252
        assertTrue(bytes.contains(0xE9));
        assertTrue(bytes.contains(0x80));
    }

    @Test
    public void cutAndDrawerCommands() {
        Ticket2 receipt = new Ticket2(32, 32);
        receipt.blankLine(2);
        receipt.cut();
        assertEquals(START + "\n\n\u001DV\u0001", text(receipt.bytes));

        Ticket drawer = new Ticket.Builder().add(new PrinterCommand.Builder().openDrawer(true).build()).build();
        assertEquals(START + "\u001Bp\u0000\u0019\u00FA", text(drawer.forESCPrinter));

        Ticket note = new Ticket.Builder().add(new PrinterCommand.Builder("AVOIR").align(1).size(2, 2).cut().build()).build();
        assertEquals(START + "\u001Ba\u0001\u001D!\u0011AVOIR\n\u001DV\u0001", text(note.forESCPrinter));
    }
}
