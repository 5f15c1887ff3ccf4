/*
 * Runs the closing and archiving code directly against fresh MariaDB databases, with no screen
 * involved. Each database test builds the schema from the program's script with the register open,
 * saves paid tickets of 22 through DataLogicSales, closes the register and the period, then runs
 * the archiver with user.home pointed at a temporary folder. It checks the period rows, the RSA
 * signature and the zip contents. The chain test signs two grand-total tickets, writes them to
 * CSV, then alters one and expects exactly one new journal line. All tests share one temporary
 * folder and the settings file set there.
 */
package com.telvozo.pos.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telvozo.data.loader.Datas;
import com.telvozo.data.loader.SerializerReadBasic;
import com.telvozo.data.loader.Session;
import com.telvozo.data.loader.StaticSentence;
import com.telvozo.pos.forms.AppConfig;
import com.telvozo.pos.forms.AppLocal;
import com.telvozo.pos.forms.DataLogicSales;
import com.telvozo.pos.forms.JRootApp;
import com.telvozo.pos.payment.PaymentInfo;
import com.telvozo.pos.payment.PaymentInfoCash_original;
import com.telvozo.pos.ticket.ArchivPeriode;
import com.telvozo.pos.ticket.CaisseInfo;
import com.telvozo.pos.ticket.CaisseZ;
import com.telvozo.pos.ticket.GrandTotalPeriode;
import com.telvozo.pos.ticket.GrandTotalTicket;
import com.telvozo.pos.ticket.TaxInfo;
import com.telvozo.pos.ticket.TicketInfo;
import com.telvozo.pos.ticket.TicketLineInfo;
import com.telvozo.pos.ticket.UserInfo;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Closing a period as the history panel's Z buttons do, over a MariaDB test database: the signed
 * grand totals of the day and the month, and their archives (CSV files zipped with the archive's
 * signature); the archive of a day that was not closed; and the integrity check of the signed
 * grand totals written to the archive.
 */
public class ArchivageUtilsTest {

    /**
     * Static and shared by all tests, which keeps their databases' settings and archives in one
     * folder.
     */
    @TempDir
    static Path folder;

    @Test
    public void monthlyClosingSignsGrandTotalsAndZipsTheArchives() throws Exception {
        Session s = database("caisse_test_archive");
        DataLogicSales dl = new DataLogicSales();
        dl.init(s);
        TicketInfo ticket = sell(dl);
        // Closing with m produces both a month row and a day row, each with a cumulative total of
        // 22.
        closeAndArchive(dl, "m", folder.toFile());

        // Period IDs are formatted from the current date, so the expected rows follow the day the
        // test runs, with the month listed before the day.
        String day = DataLogicSales.idJoursPeriode.format(new Date());
        String month = DataLogicSales.idMoisPeriode.format(new Date());
        assertEquals(List.of(month + " m 22", day + " j 22"), list(s, "SELECT CONCAT(ID, ' ', TYPE_PERIODE, ' ', CUMUL) FROM GRAND_TOTAL_PERIODE ORDER BY ID"));
        assertEquals(List.of(month + " m 22", day + " j 22"), list(s, "SELECT CONCAT(ID, ' ', TYPE_PERIODE, ' ', CUMUL) FROM ARCHIV_PERIODE ORDER BY ID"));

        // the month's archive: signed as the first of its chain, its signature in its zip
        ArchivPeriode archive = dl.getLastArchivPeriode("m");
        // The first archive of a chain is signed over its imprint followed by ,N, with no previous
        // signature; verifying with the program's public key checks exactly that form.
        Signature verifier = Signature.getInstance("SHA256withRSA");
        verifier.initVerify(DataLogicSales.getPublicKey());
        verifier.update((archive.getEmprinteWithoutPreviousSignature() + ",N,").getBytes(StandardCharsets.UTF_8));
        assertTrue(verifier.verify(Base64.getDecoder().decode(archive.getSignature())));
        // amounts are signed to the cent: 0.29, just under it in binary, is 29 cents
        assertTrue(new ArchivPeriode(month, 0.29, 0.29, 0, 0.29, 0, null, "m", new Date(), null)
                .getEmprinteWithoutPreviousSignature().startsWith("1000:29,29,"));
        // The grand-total row of a period must encode its amounts the same way.
        assertTrue(new GrandTotalPeriode(month, 0.29, 0.29, 0, 0.29, 0, null, "m", new Date())
                .getEmprinteWithoutPreviousSignature().startsWith("1000:29,29,"));
        // The archiver writes under user.home, which points at the temporary folder during
        // closeAndArchive, as one zip per period ID.
        File zip = new File(folder.toFile(), "procaisse-properties" + File.separator + "archive" + File.separator + month + ".zip");
        Map<String, String> files = new HashMap<>();
        // Reads every entry of the zip into a map from entry name to UTF-8 text.
        try (ZipFile z2 = new ZipFile(zip)) {
            for (ZipEntry e : z2.stream().toList()) {
                files.put(e.getName(), new String(z2.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8));
            }
        }
        // The signature is trimmed because the file may end with a line break.
        assertEquals(archive.getSignature(), files.get("signature.txt").trim());
        // Ticket and grand-total rows are found by the saved ticket's ID, and the cash total by
        // its 22.0 amount.
        assertTrue(files.get("tickets.csv").contains(ticket.getId() + " , "), files.get("tickets.csv"));
        assertTrue(files.get("grand_total_ticket.csv").contains("," + ticket.getId() + ","), files.get("grand_total_ticket.csv"));
        assertTrue(files.get("total_encaissement.csv").contains("cash,22.0"), files.get("total_encaissement.csv"));
        assertTrue(files.containsKey("factures.csv") && files.containsKey("JET_periode.csv"), files.keySet().toString());
        assertTrue(new File(folder.toFile(), "procaisse-properties" + File.separator + "archive" + File.separator + day + ".zip").exists());
        s.close();
    }

    @Test
    public void aBrokenSignatureChainIsJournaledAsAnIntegrityDefect() throws Exception {
        // Set the same way as in database(), since this test uses no database.
        System.setProperty(AppConfig.CONFIG_PROPERTY, new File(folder.toFile(), "caisse.properties").getPath());
        // The second ticket's signature covers its imprint, ,O, and the first ticket's signature,
        // which forms a two-link chain.
        GrandTotalTicket first = new GrandTotalTicket("g1", "1", new Date(), 10.0, 10.0, "t1", 0, 0.91, 0, null);
        first.setSignature(DataLogicSales.signer(first.getEmprinteWithoutPreviousSignature() + ",N,"));
        GrandTotalTicket second = new GrandTotalTicket("g2", "2", new Date(), 5.0, 15.0, "t2", 0, 0.45, 0, null);
        second.setSignature(DataLogicSales.signer(second.getEmprinteWithoutPreviousSignature() + ",O," + first.getSignature()));
        File journal = new File(AppLocal.JOURNAL_FILE);
        File csv = new File(folder.toFile(), "grand_total_ticket.csv");

        // The journal may already hold lines from earlier runs, so only its growth is checked.
        int before = journal.exists() ? Files.readAllLines(journal.toPath()).size() : 0;
        CSVUtil.writeSignedStringsToCSVFile(csv, List.of(first, second), "entete", "1");
        // A header plus two rows; a valid chain adds no journal line.
        assertEquals(3, Files.readAllLines(csv.toPath()).size());
        assertEquals(before, journal.exists() ? Files.readAllLines(journal.toPath()).size() : 0);

        // Changing the cumulative total after signing breaks the second link, so writing again
        // journals one integrity defect that names g2.
        second.setCumul(50.0);
        CSVUtil.writeSignedStringsToCSVFile(csv, List.of(first, second), "entete", "1");
        List<String> after = Files.readAllLines(journal.toPath());
        // a new journal starts with its header line
        int lines = Math.max(before, 1);
        assertEquals(lines + 1, after.size());
        assertTrue(after.get(lines).startsWith("90,Détection d’un défaut d’intégrité,1,Table contenant le défaut,"), after.get(lines));
        assertTrue(after.get(lines).contains("GRAND_TOTAL identifie par g2"), after.get(lines));
    }

    @Test
    public void aDayLeftUnclosedIsArchivedWithTheDaysAround() throws Exception {
        Session s = database("caisse_test_archive_gap");
        DataLogicSales dl = new DataLogicSales();
        dl.init(s);
        // sold two days ago, not closed; nothing sold yesterday; sold and closed today
        sell(dl);
        // Moving both the grand-total and receipt timestamps back two days places the first sale
        // on a day that was never closed.
        new StaticSentence(s, "UPDATE GRAND_TOTAL SET TIMESTAMP_GDH = TIMESTAMP_GDH - INTERVAL 2 DAY").exec();
        new StaticSentence(s, "UPDATE RECEIPTS SET DATENEW = DATENEW - INTERVAL 2 DAY").exec();
        // Milliseconds in one day.
        long day = 86400000L;
        // a journal event of that day, followed by a newer one
        Journal.writeToJET(new Event(80, "Test", "1", "vente", System.currentTimeMillis() - 2 * day, "event of the day"));
        Journal.writeToJET(new Event(80, "Test", "1", "vente", System.currentTimeMillis(), "event of today"));
        // The second sale falls on today, and only today's day period is then closed and archived.
        sell(dl);
        closeAndArchive(dl, "j", new File(folder.toFile(), "gap"));

        String twoDaysAgo = DataLogicSales.idJoursPeriode.format(new Date(System.currentTimeMillis() - 2 * day));
        // The gap is filled day by day: two days ago 22 with a perpetual total of 22, yesterday 0
        // with 22 carried, and today 22 with 44.
        assertEquals(List.of(twoDaysAgo + " 22 22",
                DataLogicSales.idJoursPeriode.format(new Date(System.currentTimeMillis() - day)) + " 0 22",
                DataLogicSales.idJoursPeriode.format(new Date()) + " 22 44"),
                list(s, "SELECT CONCAT(ID, ' ', CUMUL, ' ', CUMUL_PERPETUAL) FROM ARCHIV_PERIODE ORDER BY ID"));
        // the day's archive holds its journal events
        File zip = new File(folder.toFile(), "gap" + File.separator + "procaisse-properties" + File.separator + "archive" + File.separator + twoDaysAgo + ".zip");
        // Only events from that day's time range are written to its JET_periode.csv.
        try (ZipFile z = new ZipFile(zip)) {
            String events = new String(z.getInputStream(z.getEntry("JET_periode.csv")).readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(events.contains("event of the day") && !events.contains("event of today"), events);
        }
        s.close();
    }

    /**
     * A new test database made from the shipped script, its till's register open.
     */
    private static Session database(String name) throws Exception {
        System.setProperty(AppConfig.CONFIG_PROPERTY, new File(folder.toFile(), "caisse.properties").getPath());
        String url = System.getProperty("test.db.url", "jdbc:mariadb://127.0.0.1:3306/");
        Session root = new Session(url, "root", "");
        new StaticSentence(root, "DROP DATABASE IF EXISTS " + name).exec();
        new StaticSentence(root, "CREATE DATABASE " + name).exec();
        root.close();
        Session s = new Session(url + name, "root", "");
        // Builds the schema from the script, then marks the register open.
        JRootApp.runSchema(s);
        // Opening three days back keeps the sale dated two days ago inside the open session.
        new StaticSentence(s, "UPDATE caisse SET ouverte = 1, date_open = NOW() - INTERVAL 3 DAY").exec();
        return s;
    }

    /**
     * Saves a paid ticket of 22.00 at 10 % VAT, as the till does.
     */
    private static TicketInfo sell(DataLogicSales dl) throws Exception {
        // The first till's token becomes the current one, which the save and close calls read from
        // AppLocal.
        AppLocal.token = dl.getFirstToken();
        // Two items at 11.00 with 10 % tax give 20.00 before tax and 2.00 tax, 22 in all, paid in
        // cash from 30.
        TicketLineInfo line = new TicketLineInfo("Reine", 2.0, 11.0, new TaxInfo("2", "10%", 0.1), 0.1, true,
                new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
        line.setHtAmount(20.0);
        line.setTaxAmount(2.0);
        TicketInfo ticket = new TicketInfo();
        ticket.addLine(line);
        List<PaymentInfo> payments = new ArrayList<>();
        payments.add(new PaymentInfoCash_original(22.0, 30.0));
        ticket.setPayments(payments);
        ticket.setUser(new UserInfo("2", "Caissier"));
        ticket.setType("Sur Place");
        ticket.setNumero_order(dl.getumberOrder());
        ticket.setDate(new Date());
        ticket.setStatus("paid");
        dl.saveTicket(ticket, "0", 0, true);
        return ticket;
    }

    /**
     * Closes the register and the period, then archives, as the history panel's Z buttons do;
     * the archives go under the given home.
     */
    private static void closeAndArchive(DataLogicSales dl, String typePeriode, File home) throws Exception {
        // The register is closed now, and its Z record spans the open and close dates with the
        // turnover from getCA.
        CaisseInfo caisse = dl.getCaisse(AppLocal.token);
        caisse.setOuverte(false);
        caisse.setDateClose(new Date());
        CaisseZ z = new CaisseZ();
        z.setCaisse(caisse.getId());
        z.setDateOpen(caisse.getDateOpen());
        z.setDateClose(caisse.getDateClose());
        z.setTtcAmount(dl.getCA());
        dl.closeCaisse(caisse, z, typePeriode, new ArrayList<>(), "1");
        // user.home is swapped only for the archiving and restored in finally, so later code sees
        // the real home again.
        String userHome = System.getProperty("user.home");
        System.setProperty("user.home", home.getPath());
        try {
            new ArchivageUtils(dl, "1").archivRecursive(typePeriode);
        } finally {
            System.setProperty("user.home", userHome);
        }
    }

    @SuppressWarnings("unchecked")
    private static List<String> list(Session s, String sql) throws Exception {
        // Reads each row's first column as a string, for the CONCAT queries.
        List<Object[]> rows = new StaticSentence(s, sql, null, new SerializerReadBasic(new Datas[]{Datas.STRING})).list();
        return rows.stream().map(r -> (String) r[0]).toList();
    }
}
