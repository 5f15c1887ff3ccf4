package com.telvozo.pos.util;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;

/**
 * Printing helpers over javax.print.
 */
public class ReportUtils {

    /**
     * The system printer with the given name. An unknown name gives the default printer, which
     * is null when the system has none.
     *
     * @param printerName the printer's name as the system knows it
     * @return the print service
     */
    public static PrintService getPrintService(String printerName) {
        for (PrintService service : PrintServiceLookup.lookupPrintServices(null, null)) {
            if (service.getName().equals(printerName)) {
                return service;
            }
        }
        // Reached for an unknown name and also for a null name, since equals against null is
        // false. The result may still be null.
        return PrintServiceLookup.lookupDefaultPrintService();
    }
}
