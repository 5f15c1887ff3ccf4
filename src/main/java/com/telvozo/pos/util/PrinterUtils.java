package com.telvozo.pos.util;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;

/**
 * Finds the system's printers (javax.print).
 */
public class PrinterUtils {

    /**
     * The system printer with the given name.
     *
     * @param printerName the printer's name as the system knows it
     * @return the print service, or null when no printer has that name (e.g. it is unplugged)
     */
    public static PrintService getPrinter(String printerName) {
        for (PrintService service : PrintServiceLookup.lookupPrintServices(null, null)) {
            // The match is exact and case-sensitive, and the first printer with that name wins.
            // The system is queried on every call, so a newly added printer is found.
            if (service.getName().equals(printerName)) {
                return service;
            }
        }
        return null;
    }
}
