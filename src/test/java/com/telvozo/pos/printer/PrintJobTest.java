package com.telvozo.pos.printer;

import static com.telvozo.FxTestSupport.find;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import com.telvozo.data.loader.SerializerWriteString;
import com.telvozo.data.loader.Session;
import com.telvozo.data.loader.StaticSentence;
import com.telvozo.pos.forms.AppConfig;
import com.telvozo.pos.forms.DataLogicSales;
import com.telvozo.pos.forms.JPanelView;
import com.telvozo.pos.forms.JRootApp;
import com.telvozo.pos.payment.PaymentInfo;
import com.telvozo.pos.payment.PaymentInfoCash_original;
import com.telvozo.pos.ticket.CaisseInfo;
import com.telvozo.pos.ticket.TaxInfo;
import com.telvozo.pos.ticket.TicketInfo;
import com.telvozo.pos.ticket.TicketLineInfo;
import com.telvozo.pos.ticket.UserInfo;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import javax.swing.AbstractButton;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JWindow;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Printing as the program joins it (under a display): the start reads the receipt printer from
 * the database and the receipt settings from the settings file; a paid order is reprinted from
 * the register history with its payments, then as a duplicate; labels go to a network label
 * printer or are made as a PDF for a system printer; the customer display shows the order on the
 * second screen (the README's test command gives Xvfb one). The printers are a socket on this
 * machine's port 9100.
 */
public class PrintJobTest {

    private static final String LOOPBACK = InetAddress.getLoopbackAddress().getHostAddress();
    private static final TaxInfo TVA10 = new TaxInfo("2", "10%", 0.10);

    @TempDir
    static Path settingsFolder;
    static JRootApp app;
    static DataLogicSales dlSales;

    @BeforeAll
    static void start() throws Exception {
        File file = new File(settingsFolder.toFile(), "caisse.properties");
        System.setProperty(AppConfig.CONFIG_PROPERTY, file.getPath());
        String url = System.getProperty("test.db.url", "jdbc:mariadb://127.0.0.1:3306/");
        Session root = new Session(url, "root", "");
        new StaticSentence(root, "DROP DATABASE IF EXISTS caisse_test_print").exec();
        new StaticSentence(root, "CREATE DATABASE caisse_test_print").exec();
        root.close();
        Session db = new Session(url + "caisse_test_print", "root", "");
        JRootApp.runSchema(db);
        new StaticSentence(db, "UPDATE PRINTERS SET IP = ?, TYPE = 'Réseau' WHERE ID = 1", SerializerWriteString.INSTANCE).exec(LOOPBACK);
        new StaticSentence(db, "INSERT INTO PRINTERS (ID, NAME, IP, TYPE, WIDTH, NUMBER, TYPE_PRINTER) VALUES (3, 'etiquette', ?, "
                + "'Réseau', 40, 1, 'etiquette')", SerializerWriteString.INSTANCE).exec(LOOPBACK);
        new StaticSentence(db, "INSERT INTO PRODUCTS (ID, NAME, PRICESELL, TAXCAT, PRINTER_LABEL, HAS_LABEL) VALUES (1, 'Burger', 12.5, '2', 3, 1)").exec();
        db.close();
        AppConfig config = new AppConfig(file);
        config.setProperty("db.URL", url + "caisse_test_print");
        config.setProperty("db.user", "root");
        config.setProperty("db.password", "");
        config.setProperty("footer.restaurant", "Merci et à bientôt");
        config.setProperty("label.autocutter", "yes");
        config.setProperty("machine.display", "window");
        config.save();
        config.load();
        assertTrue(onEdt(() -> {
            app = new JRootApp(config);
            return app.initApp();
        }));
        dlSales = (DataLogicSales) app.getBean("com.telvozo.pos.forms.DataLogicSales");
        CaisseInfo caisse = app.getCaisse();
        caisse.setOuverte(true);
        caisse.setDateOpen(new Date(System.currentTimeMillis() - 60000));
        caisse.setUser_open(new UserInfo("1", "Manager"));
        dlSales.openCaisse(caisse);
    }

    /** A Burger ordered on site, numbered 7. */
    private static TicketInfo order() throws Exception {
        TicketInfo order = new TicketInfo();
        order.addLine(new TicketLineInfo(dlSales.getProductInfoById(1), 1, 12.5, TVA10, new ArrayList<>(), new ArrayList<>(),
                false, TVA10.getRate(), new ArrayList<>(), null, 0.0, null, false, null));
        order.setNumero_order(7);
        order.setType("Sur Place");
        order.setUser(new UserInfo("2", "Caissier"));
        return order;
    }

    @Test
    public void paidOrderIsReprintedFromTheHistoryWithItsPaymentsThenAsDuplicate() throws Exception {
        TicketInfo order = order();
        List<PaymentInfo> payments = new ArrayList<>();
        payments.add(new PaymentInfoCash_original(12.5, 20.0));
        order.setPayments(payments);
        order.setActiveCash(app.getActiveCashIndex());
        order.setDate(new Date());
        order.setStatus("paid");
        dlSales.saveTicket(order, app.getInventoryLocation(), 0, true);

        JPanel history = (JPanel) app.getBean("com.telvozo.pos.sales.JPanelHistoriqueCaisse");
        AbstractButton print = (AbstractButton) find(history, c -> c instanceof AbstractButton && "Imprimer Ticket".equals(((AbstractButton) c).getText()));
        try (ServerSocket printer = new ServerSocket(9100, 50, InetAddress.getLoopbackAddress())) {
            printer.setSoTimeout(10000);
            onEdt(() -> {
                ((JPanelView) history).activate();
                ((JTable) find(history, c -> c instanceof JTable && "N°".equals(((JTable) c).getColumnName(0)))).setRowSelectionInterval(0, 0);
                print.doClick();
                return null;
            });
            assertTrue(receive(printer).contains("\u001Bp\u0000"));
            String receipt = receive(printer);
            assertTrue(receipt.contains("Ticket N°7 Caisse 1"), receipt);
            assertTrue(receipt.contains("Burger"), receipt);
            assertTrue(receipt.contains("Mode de paiement"), receipt);
            assertTrue(receipt.contains("cash" + " ".repeat(47 - 4 - 7) + "12,50 €"), receipt);
            assertTrue(receipt.contains("Merci et à bientôt"), receipt);

            onEdt(() -> {
                print.doClick();
                return null;
            });
            receive(printer);
            assertTrue(receive(printer).contains("DUPLICATA Ticket N°7 Caisse 1"));
        }
    }

    @Test
    public void labelGoesToTheNetworkLabelPrinterWithTheCutterOfTheSettings() throws Exception {
        TicketInfo order = order();
        order.getLine(0).setPrinterLabel(3);
        try (ServerSocket printer = new ServerSocket(9100, 50, InetAddress.getLoopbackAddress())) {
            printer.setSoTimeout(10000);
            new PrinterHelper().printLabel(order, "PAYEE", Collections.singletonList(dlSales.getPrinterByID(3)));
            String label = receive(printer);
            assertTrue(label.contains("T35,20,7,1,1,0,0,R,B,'N°7'\n"), label);
            assertTrue(label.contains("T35,80,4,1,1,0,0,N,B,'Burger'\n"), label);
            assertTrue(label.contains("'PAYEE'\n"), label);
            assertTrue(label.endsWith("CUTy\nP1\n"), label);
        }
    }

    @Test
    public void labelForASystemPrinterIsFilledFromTheTemplateEvenWithoutThatPrinter() throws Exception {
        File pdf = new File(System.getProperty("java.io.tmpdir"), "generated.pdf");
        pdf.delete();
        new com.telvozo.pos.util.GenPDF().generateLabelPdf(null, "no such printer", "Sur Place", "N°7", "Burger", "1/1", "",
                "13/12/2026 - 12:00", "PAYEE");
        String text = PdfTextExtractor.getTextFromPage(new PdfReader(pdf.getPath()), 1);
        assertTrue(text.contains("N°7") && text.contains("Sur Place") && text.contains("Burger") && text.contains("PAYEE"), text);
    }

    @Test
    public void customerDisplayShowsTheOrderAndItsTotal() throws Exception {
        TicketInfo order = order();
        new DisplayCustomer(app.getDeviceTicket()).display("Total : " + order.printTotal(), "Merci", order, null);
        List<String> shown = onEdt(() -> {
            GraphicsDevice[] screens = GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices();
            List<String> texts = new ArrayList<>();
            for (Window w : Window.getWindows()) {
                Component text = find(w, c -> c instanceof JTextArea);
                if (w instanceof JWindow && w.isVisible() && text != null
                        && w.getGraphicsConfiguration().getDevice() == screens[screens.length - 1]) {
                    texts.add(((JTextArea) text).getText());
                }
            }
            return texts;
        });
        assertTrue(shown.contains("1 x Burger  12,50 €\n\nTotal : 12,50 €\nMerci"), shown.toString());
    }

    /** What one print job sends, read until the printer's connection is closed. */
    private static String receive(ServerSocket printer) throws Exception {
        try (Socket job = printer.accept(); InputStream in = job.getInputStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            in.transferTo(bytes);
            return new String(bytes.toByteArray(), Charset.forName("windows-1252"));
        }
    }

    private static <T> T onEdt(Callable<T> c) throws Exception {
        FutureTask<T> task = new FutureTask<>(c);
        EventQueue.invokeAndWait(task);
        return task.get();
    }
}
