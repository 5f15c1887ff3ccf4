package com.telvozo.pos.printer;

import java.util.ArrayList;
import java.util.List;

/**
 * An ESC/POS ticket made of {@link PrinterCommand} blocks, for the tickets built as whole texts
 * (credit note, register summary) and for the cash drawer opening. Made with {@link Builder}.
 */
public class Ticket {

    /** The bytes to send to the printer, one value 0-255 each. */
    public final List<Integer> forESCPrinter;

    private Ticket(List<Integer> forESCPrinter) {
        this.forESCPrinter = forESCPrinter;
    }

    /**
     * Builds a {@link Ticket}: the printer reset, then the blocks in the order they are added.
     */
    public static class Builder {

        private final List<Integer> bytes = new ArrayList<>();

        public Builder() {
            // The reset and code page go first, so every ticket starts from the printer's default
            // state with the text encoding selected.
            PrinterCommand.start(bytes);
        }

        public Builder add(PrinterCommand command) {
            bytes.addAll(command.bytes);
            return this;
        }

        public Ticket build() {
            // The builder's own list becomes the ticket's, so blocks added after build also end up
            // in this ticket.
            return new Ticket(bytes);
        }
    }
}
