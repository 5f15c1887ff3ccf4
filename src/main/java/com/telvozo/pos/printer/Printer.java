/*
 * Sends prepared receipt bytes to a printer on a background thread, either through a javax.print
 * service found by printer name or over a raw TCP socket to the printer's IP on port 9100. The
 * bytes come from the action's first ticket if present, otherwise from its second one. Failures
 * are recorded as journal event 150 with the printer name and IP, and most of them also pop up an
 * error notification carrying the action's error message. All jobs share one executor, so they run
 * one at a time in the order they were submitted.
 */
package com.telvozo.pos.printer;

import android.content.Context;
import android.graphics.Bitmap;

import com.telvozo.pos.notify.NPosition;
import com.telvozo.pos.notify.NotifyType;
import com.telvozo.pos.notify.NotifyWindow;
import com.telvozo.pos.util.Event;
import com.telvozo.pos.util.Journal;
import com.telvozo.pos.util.ReportUtils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintException;
import javax.print.PrintService;
import javax.print.SimpleDoc;
import javax.swing.JFrame;

public abstract class Printer {

    /**
     * One shared worker thread keeps jobs from interleaving on a printer and keeps the caller's
     * thread from blocking on network or spooler I/O.
     */
    private static ExecutorService executor = Executors.newSingleThreadExecutor();
    public static Bitmap logoBitmap;
    private static final int VENDOR_ID = 0;
    private static final int PRODUCT_ID = 1;

 
    /**
     * Returns at once; the job is queued and runs later on the executor thread.
     */
    public static void print(ActionPrint printAction) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (printAction.isUsbPrinter()) {
                    try {
                        printUsbTicket(printAction);
                    } catch (PrintException ex) {
                        try {
                            Journal.writeToJET(new Event(150, "Imprimante indisponible ", "", "identifiant d'imprimante - ip", new Date().getTime(), printAction.getPrinterName() + " - " + printAction.getPrinterIP()));
                        } catch (IOException ext) {
                            Logger.getLogger(Printer.class.getName()).log(Level.SEVERE, null, ext);
                            
                        }
                        Logger.getLogger(Printer.class.getName()).log(Level.SEVERE, null, ex);
                    }
                } else {
                    printESCTicket(printAction);
                }

            }
        });
    }

    /*Sends the ESC ticket bytes to the network printer on port 9100*/
    public static void printESCTicket(ActionPrint printAction) {
        
        // Without an IP no connection is tried; the failure is journaled and shown directly.
        if (printAction.getPrinterIP() != null) {
            Socket socket = null;
            OutputStream os = null;
            try {
                socket = new Socket(printAction.getPrinterIP(), 9100);
                // Bytes are buffered, so most of them reach the socket only when the stream is
                // flushed by close in the finally block.
                os = new BufferedOutputStream(socket.getOutputStream());
                if (printAction.getTicket() != null) {
                    for (int byt : printAction.getTicket().forESCPrinter) {
                        // OutputStream.write(int) sends only the low 8 bits of each value.
                        os.write(byt);
                    }
                }
                else{
                    // Used when the first ticket is null.
                    for (int byt : printAction.getTicket2().bytes) {
                        os.write(byt);
                    }
                }
            } catch (IOException e) {
                
                try {
                    Journal.writeToJET(new Event(150, "Imprimante indisponible ", "", "identifiant d'imprimante - ip", new Date().getTime(), printAction.getPrinterName() + " - " + printAction.getPrinterIP()));
                } catch (IOException ex) {                
                    Logger.getLogger(Printer.class.getName()).log(Level.SEVERE, null, ex);
                }
                new NotifyWindow(new JFrame(), NotifyType.ERROR_NOTIFICATION, printAction.getErrMsg(), 1500, NPosition.CENTER);
                
            } finally {
                // The buffered stream is closed before the socket so its remaining bytes are
                // flushed while the connection is still open.
                if (os != null) {
                    try {
                        os.close();
                    } catch (IOException e) {
                        new NotifyWindow(new JFrame(), NotifyType.ERROR_NOTIFICATION, printAction.getErrMsg(), 1500, NPosition.CENTER);
                    }
                }
                if (socket != null) {
                    try {
                        socket.close();
                    } catch (IOException e) {
                        try {
                            Journal.writeToJET(new Event(150, "Imprimante indisponible ", "", "identifiant d'imprimante - ip", new Date().getTime(), printAction.getPrinterName() + " - " + printAction.getPrinterIP()));
                        } catch (IOException ex) {
                            Logger.getLogger(Printer.class.getName()).log(Level.SEVERE, null, ex);
                        }
                        new NotifyWindow(new JFrame(), NotifyType.ERROR_NOTIFICATION, printAction.getErrMsg(), 1500, NPosition.CENTER);
                    }
                }
            }

        } else {
            try {
                Journal.writeToJET(new Event(150, "Imprimante indisponible ", "", "identifiant d'imprimante - ip", new Date().getTime(), printAction.getPrinterName() + " - " + printAction.getPrinterIP()));
            } catch (IOException ex) {
                Logger.getLogger(Printer.class.getName()).log(Level.SEVERE, null, ex);
            }
            new NotifyWindow(new JFrame(), NotifyType.ERROR_NOTIFICATION, printAction.getErrMsg(), 1500, NPosition.CENTER);
        }
    }

    /*Nothing to initialize*/
    public static void init(Context context) {
    }

    /**
     * Looks up the print service by name and spools the ticket bytes; a PrintException goes up to
     * print(), which journals and logs it.
     */
    private static void printUsbTicket(ActionPrint printAction
    ) throws PrintException {
        if (printAction.getPrinterName() != null) {
            PrintService printservice = ReportUtils.getPrintService(printAction.getPrinterName());
            DocPrintJob job = printservice.createPrintJob();
            byte[] bytes;
            if (printAction.getTicket() != null) {
                List<Integer> dataBytes = printAction.getTicket().forESCPrinter;
                bytes = new byte[dataBytes.size()];

                for (int k = 0; k < bytes.length; k++) {
                    // byteValue keeps the low 8 bits, e.g. 200 becomes -56, which has the same bit
                    // pattern the printer receives.
                    bytes[k] = dataBytes.get(k).byteValue();
                }
            } else {
                List<Integer> dataBytes = printAction.getTicket2().bytes;
                bytes = new byte[dataBytes.size()];

                for (int k = 0; k < bytes.length; k++) {
                    bytes[k] = dataBytes.get(k).byteValue();
                }
                
            }

            InputStream is = new ByteArrayInputStream(bytes);
            // AUTOSENSE lets the print service detect the data format; no print attributes are
            // passed.
            DocFlavor flavor = DocFlavor.INPUT_STREAM.AUTOSENSE;
            Doc doc = new SimpleDoc(is, flavor, null);
            job.print(doc, null);
        } else {
            // With no printer name only the notification is shown; nothing is journaled and no
            // exception is thrown.
            new NotifyWindow(new JFrame(), NotifyType.ERROR_NOTIFICATION, printAction.getErrMsg(), 1500, NPosition.CENTER);
        }
        
    }

}
