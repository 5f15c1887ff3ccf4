package com.telvozo.pos.printer;

/**
 * One print job: a ticket ({@link Ticket2} or {@link Ticket}) and the printer it goes to, sent by
 * {@link Printer}. A USB printer is reached by its system name (javax.print); a network or serial
 * printer by its address, on port 9100.
 */
public class ActionPrint {

    private final String printerIP;
    private final String printerName;
    private final boolean usbPrinter;
    private final Ticket2 ticket2;
    private final Ticket ticket;
    private final String errMsg;

    /**
     * @param printerIP the printer's address (network and serial printers)
     * @param printerName the printer's system name (USB printers)
     * @param usb true for a USB printer
     * @param serial true for a serial printer
     * @param network true for a network printer
     * @param ticket2 the ticket
     * @param errTitle the job's title
     * @param errMsg the message shown when the printing fails
     */
    public ActionPrint(String printerIP, String printerName, boolean usb, boolean serial, boolean network, Ticket2 ticket2, String errTitle, String errMsg) {
        // Of the three flags only usb is kept: a non-USB job is reached by its address, serial or
        // network alike.
        this(printerIP, printerName, usb, ticket2, null, errMsg);
    }

    /**
     * The same for a {@link Ticket}.
     */
    public ActionPrint(String printerIP, String printerName, boolean usb, boolean serial, boolean network, Ticket ticket, String errTitle, String errMsg) {
        this(printerIP, printerName, usb, null, ticket, errMsg);
    }

    /**
     * The public constructors set exactly one of ticket2 and ticket; the other is null.
     */
    private ActionPrint(String printerIP, String printerName, boolean usb, Ticket2 ticket2, Ticket ticket, String errMsg) {
        this.printerIP = printerIP;
        this.printerName = printerName;
        this.usbPrinter = usb;
        this.ticket2 = ticket2;
        this.ticket = ticket;
        this.errMsg = errMsg;
    }

    /**
     * Sends the ticket in the background, after the jobs sent before it.
     */
    public void execute() {
        Printer.print(this);
    }

    public String getPrinterIP() {
        return printerIP;
    }

    public String getPrinterName() {
        return printerName;
    }

    /**
     * True means the printer name is used, false the address.
     */
    public boolean isUsbPrinter() {
        return usbPrinter;
    }

    /**
     * @return the ticket, or null when the job holds a {@link Ticket2}
     */
    public Ticket getTicket() {
        return ticket;
    }

    /**
     * Null when the job holds a Ticket.
     */
    public Ticket2 getTicket2() {
        return ticket2;
    }

    public String getErrMsg() {
        return errMsg;
    }
}
