/*
 * Checks DataLogicSales against a database built by JRootApp.runSchema. The setup drops and
 * recreates the database, initialises DataLogicSales on it and stores the first register token in
 * AppLocal.token, which getCaisse uses in the tests. The ticket test saves a priced ticket and
 * reads back its lines, payments, taxes, turnover and stock; the register test opens and then
 * closes the register with a Z record; the signature test verifies signer's output with
 * getPublicKey.
 */
package com.telvozo.pos.forms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telvozo.data.loader.Session;
import com.telvozo.data.loader.StaticSentence;
import com.telvozo.pos.payment.PaymentInfo;
import com.telvozo.pos.payment.PaymentInfoCash_original;
import com.telvozo.pos.payment.PaymentInfoTicket_1;
import com.telvozo.pos.ticket.CaisseInfo;
import com.telvozo.pos.ticket.CaisseZ;
import com.telvozo.pos.ticket.ItemOrderInfo;
import com.telvozo.pos.ticket.OptionItemOrder;
import com.telvozo.pos.ticket.ProductInfoExt;
import com.telvozo.pos.ticket.TaxInfo;
import com.telvozo.pos.ticket.TaxeLine;
import com.telvozo.pos.ticket.TicketInfo;
import com.telvozo.pos.ticket.TicketLineInfo;
import com.telvozo.pos.ticket.UserInfo;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The sales rules the till's jobs rest on, against a MariaDB test database made from the shipped
 * schema script: a ticket saved and read back, the register opened and closed, and the signature.
 */
public class DataLogicSalesTest {

    @TempDir
    static Path settingsFolder;

    static DataLogicSales dl;
    static Session s;

    @BeforeAll
    static void createDatabase() throws Exception {
        // The settings path points into the temporary folder, where the signature test expects
        // signature.pub.
        System.setProperty(AppConfig.CONFIG_PROPERTY, new File(settingsFolder.toFile(), "caisse.properties").getPath());
        String url = System.getProperty("test.db.url", "jdbc:mariadb://127.0.0.1:3306/");
        Session root = new Session(url, "root", "");
        new StaticSentence(root, "DROP DATABASE IF EXISTS caisse_test_sales").exec();
        new StaticSentence(root, "CREATE DATABASE caisse_test_sales").exec();
        root.close();
        s = new Session(url + "caisse_test_sales", "root", "");
        // The tests rely on the tax ids "2" and "3" this script provides, with rates 0.1 and 0.2.
        JRootApp.runSchema(s);
        dl = new DataLogicSales();
        dl.init(s);
        AppLocal.token = dl.getFirstToken();
    }

    private static Date minutesAgo(int minutes) {
        // The long literal keeps minutes × 60000 from overflowing int, which would happen beyond
        // 35 791 minutes.
        return new Date(System.currentTimeMillis() - minutes * 60000L);
    }

    /**
     * Sets the line's amounts without tax and of tax as the till does before saving.
     */
    private static TicketLineInfo priced(TicketLineInfo line) {
        // Tax-inclusive amount over 1 + rate: price 7, quantity 2, discount 0 and rate 0.2 give 14
        // / 1.2 ≈ 11.67 before tax and ≈ 2.33 tax; 5.5 at 0.1 gives 5.00 and 0.50.
        double ht = (line.getPrice() * line.getMultiply() - line.getDiscount()) / (1.0 + line.getTaxRate());
        line.setHtAmount(ht);
        line.setTaxAmount(line.getPrice() * line.getMultiply() - line.getDiscount() - ht);
        return line;
    }

    @Test
    public void ticketIsSavedAndReadBackWithLinesPaymentsAndTaxes() throws Exception {
        // Stock starts at 10; selling two burgers leaves the 8 checked at the end.
        new StaticSentence(s, "INSERT INTO PRODUCTS (ID, NAME, PRICESELL, TAXCAT, QUANTITY) VALUES (50, 'Burger', 6.0, '3', 10)").exec();
        CaisseInfo caisse = dl.getCaisse(AppLocal.token);
        caisse.setOuverte(true);
        caisse.setDateOpen(minutesAgo(1));
        dl.openCaisse(caisse);

        TaxInfo tax20 = dl.getTaxById("3");
        TaxInfo tax10 = dl.getTaxById("2");
        List<ItemOrderInfo> without = new ArrayList<>();
        without.add(new ItemOrderInfo(-1, -1, 7, "oignon", null, null, 0));
        List<OptionItemOrder> with = new ArrayList<>();
        with.add(new OptionItemOrder(-1, -1, 8, "cheddar", null, null, 2, false, 1.0, 0, 0, false));
        ProductInfoExt burger = dl.getProductInfoById(50);

        TicketInfo ticket = new TicketInfo();
        ticket.addLine(priced(new TicketLineInfo(burger, 2.0, 7.0, tax20, without, with, false, 0.2, new ArrayList<>(), null, 0.0,
                "bien cuit", false, null)));
        ticket.addLine(priced(new TicketLineInfo("Divers", 1.0, 5.5, tax10, 0.1, true, new ArrayList<>(), new ArrayList<>(), new ArrayList<>())));
        List<PaymentInfo> payments = new ArrayList<>();
        // 20.00 tendered for 10.00 gives the 10.00 change checked below; 10.00 + 9.50 makes the
        // total 19.50.
        payments.add(new PaymentInfoCash_original(10.0, 20.0));
        payments.add(new PaymentInfoTicket_1(9.5, "CB", 9.5));
        ticket.setPayments(payments);
        ticket.setUser(new UserInfo("1", "Manager"));
        ticket.setType("Sur Place");
        ticket.setNumero_order(dl.getumberOrder());
        ticket.setDate(new Date());
        ticket.setStatus("paid");
        dl.saveTicket(ticket, "0", 0, true);
        assertNotNull(ticket.getId());

        TicketInfo read = null;
        // The window from two minutes ago to one minute ahead covers the ticket dated now.
        for (TicketInfo t : dl.loadAllTicket(minutesAgo(2), new Date(System.currentTimeMillis() + 60000))) {
            if (t.getId().equals(ticket.getId())) {
                read = t;
            }
        }
        assertNotNull(read);
        assertEquals("paid", read.getStatus());
        assertEquals(19.5, read.getTotalOrder(), 1e-9);

        // loadLines returns only catalogue lines; the miscellaneous line comes back through
        // getTicketLineExterne.
        List<TicketLineInfo> lines = dl.loadLines(read.getId());
        assertEquals(1, lines.size());
        assertEquals(50, lines.get(0).getProductID());
        assertEquals(2.0, lines.get(0).getMultiply(), 1e-9);
        assertEquals("3", lines.get(0).getTaxInfo().getId());
        assertEquals("oignon", lines.get(0).getListIngredients().get(0).getNameSupplement());
        assertEquals(2, lines.get(0).getListSupplements().get(0).getNumberOption());
        List<TicketLineInfo> divers = dl.getTicketLineExterne(read.getId());
        assertEquals(1, divers.size());
        assertEquals("Divers", divers.get(0).getNameProduct());
        assertEquals(0.1, divers.get(0).getTaxRate(), 1e-9);

        List<PaymentInfo> paid = dl.findPaymetsByIdTicket(read.getId());
        assertEquals(2, paid.size());
        assertEquals("cash", paid.get(0).getName());
        assertEquals(10.0, paid.get(0).getChange(), 1e-9);
        assertEquals("CB", paid.get(1).getName());

        List<TaxeLine> taxes = dl.getTaxeByDate();
        // Only the burger's 20 % line appears here: 14.00 with 14 / 1.2 before tax, while the
        // miscellaneous 0.50 tax is read separately.
        assertEquals(1, taxes.size());
        assertEquals(14.0, taxes.get(0).getTotal(), 1e-9);
        assertEquals(14.0 / 1.2, taxes.get(0).getHt(), 1e-9);
        assertEquals(0.5, dl.getTaxeDiversByDate().get(0).getTax(), 1e-9);
        assertEquals(19.5, dl.getCA(), 1e-9);
        assertEquals(8.0, dl.getProductInfoById(50).getQuantity(), 1e-9);
    }

    @Test
    public void registerIsOpenedAndClosed() throws Exception {
        CaisseInfo caisse = dl.getCaisse(AppLocal.token);
        caisse.setOuverte(true);
        caisse.setFond_caisse(150.0);
        caisse.setDateOpen(minutesAgo(1));
        caisse.setUser_open(new UserInfo("1", "Manager"));
        dl.openCaisse(caisse);
        CaisseInfo open = dl.getCaisse(AppLocal.token);
        assertTrue(open.isOuverte());
        assertEquals(150.0, open.getFond_caisse(), 1e-9);
        assertEquals("1", open.getUser_open_id());

        open.setOuverte(false);
        open.setDateClose(new Date());
        open.setFond_close(180.0);
        CaisseZ z = new CaisseZ();
        z.setCaisse(open.getId());
        z.setDateOpen(open.getDateOpen());
        z.setDateClose(open.getDateClose());
        z.setUser_open_id("1");
        z.setUser_close_id("1");
        z.setTtcAmount(30.0);
        dl.closeCaisseWithoutCloture(open, z, "j", new ArrayList<>(), "1");
        CaisseInfo closed = dl.getCaisse(AppLocal.token);
        assertFalse(closed.isOuverte());
        assertEquals(180.0, closed.getFond_close(), 1e-9);
        assertEquals("Manager", closed.getUser_close().getName());
        Calendar now = Calendar.getInstance();
        // Calendar months start at 0, hence the + 1.
        List<CaisseZ> zs = dl.getCaisseZ(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1);
        assertEquals(30.0, zs.get(0).getTtcAmount(), 1e-9);
    }

    @Test
    public void signatureVerifiesWithTheInstallationKeyAndFailsOnAlteredText() throws Exception {
        // signer returns a Base64 RSA signature; checking it with SHA256withRSA against
        // getPublicKey passes for the same text and fails once a single character changes.
        String signature = DataLogicSales.signer("0550:150|2000:300,450,20240510120000,42,N,");
        Signature verifier = Signature.getInstance("SHA256withRSA");
        verifier.initVerify(DataLogicSales.getPublicKey());
        verifier.update("0550:150|2000:300,450,20240510120000,42,N,".getBytes(StandardCharsets.UTF_8));
        assertTrue(verifier.verify(Base64.getDecoder().decode(signature)));
        verifier.initVerify(DataLogicSales.getPublicKey());
        verifier.update("0550:150|2000:300,451,20240510120000,42,N,".getBytes(StandardCharsets.UTF_8));
        assertFalse(verifier.verify(Base64.getDecoder().decode(signature)));
        assertTrue(new File(settingsFolder.toFile(), "signature.pub").exists());
    }
}
