/*
 * Builds period archives of sales data for each day, month or year from the last archived period,
 * or from the first grand-total ticket, up to now. For each period it queries DataLogicSales and
 * reads the matching journal events, then writes everything as CSV files into a working folder
 * named archive under the current directory. It then records the period row, writes that row's
 * signature beside the CSVs, and zips the folder into the archive directory under the user's home
 * as <id>.zip. archiver drives the loop, archivPeriod gathers and writes one period, and
 * signerZipFile runs after each insert because it reads the newest row. The Calendar, increment
 * and id formatter are instance fields shared across one archiver call.
 */
package com.telvozo.pos.util;

import com.telvozo.basic.BasicException;
import com.telvozo.format.Formats;
import com.telvozo.pos.config.JPanelConfigBack;
import com.telvozo.pos.forms.AppLocal;
import com.telvozo.pos.forms.DataLogicSales;
import com.telvozo.pos.notify.NPosition;
import com.telvozo.pos.notify.NotifyType;
import com.telvozo.pos.notify.NotifyWindow;
import com.telvozo.pos.payment.PaymentInfo;
import com.telvozo.pos.ticket.ArchivPeriode;
import com.telvozo.pos.ticket.Facture;
import com.telvozo.pos.ticket.GrandTotalPeriode;
import com.telvozo.pos.ticket.GrandTotalTicket;
import com.telvozo.pos.ticket.TicketInfo;
import com.telvozo.pos.ticket.TicketLineInfo;
import com.telvozo.pos.ticket.TotaleEncaissement;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFrame;

import org.apache.commons.io.FileUtils;

public class ArchivageUtils {

    /**
     * Absolute directory for the finished zip files. The CSV working folder is the separate
     * relative path archive.
     */
    private String archivDirectoryString;
    private DataLogicSales dlSales;
    private File directoryArchive;
    /**
     * Shared by both loops in archiver: each branch sets it to the start date, then adds one
     * period per pass, and the loop date is read back from it.
     */
    private Calendar calendar;
    private List<String> files;
    /**
     * Event journal read by getListEventByPeriode; if it does not exist the event list is empty.
     */
    File fileJournal;
    /**
     * Set by archiver before use, so calendar.add(PERIODE_INCREMENT, 1) steps one year, month or
     * day.
     */
    int PERIODE_INCREMENT;
    SimpleDateFormat dateSignatureFormat = new SimpleDateFormat("yyyyMMddHHmmss");
    /**
     * These patterns are fixed-width and zero-padded, so the ids they produce grow numerically in
     * date order. archiver relies on this when it compares ids as integers.
     */
    SimpleDateFormat idJoursPeriode = new SimpleDateFormat("yyyyMMdd");
    SimpleDateFormat idMoisPeriode = new SimpleDateFormat("yyyyMM");
    SimpleDateFormat idAnnePeriode = new SimpleDateFormat("yyyy");
    /**
     * Points to one of the three formatters above, chosen in archiver to match the period type.
     */
    SimpleDateFormat dateFormatterId;
    private String idUser;

    /**
     * Only prepares paths and state; nothing is archived until archiver or archivRecursive runs.
     * forceMkdir also creates missing parent folders and throws IOException if the directory
     * cannot be made, so construction fails instead of leaving no zip target.
     */
    public ArchivageUtils(DataLogicSales dataLogicSales, String idUser) throws IOException {
        files = new ArrayList();
        calendar = Calendar.getInstance();
        fileJournal = new File(AppLocal.JOURNAL_FILE);
        archivDirectoryString = System.getProperty("user.home") + File.separator + "procaisse-properties"
                + File.separator + "archive";
        this.idUser = idUser;
        this.dlSales = dataLogicSales;
        directoryArchive = new File(archivDirectoryString);
        System.out.println("archive path " + directoryArchive.getAbsolutePath());
        if (!directoryArchive.exists()) {
            FileUtils.forceMkdir(directoryArchive);
        }

    }

    /**
     * Expects "a", "m" or "j"; any other value is archived as daily.
     */
    public void archiver(String typePeriode) throws BasicException, IOException, ParseException, Exception {
        // the increment is a Calendar field: YEAR, DATE or MONTH
        switch (typePeriode) {
            case "a":
                // 1 is Calendar.YEAR, so yearly archives step one year at a time. Below, 5 is
                // Calendar.DATE and 2 is Calendar.MONTH.
                PERIODE_INCREMENT = 1;
                dateFormatterId = idAnnePeriode;
                break;
            case "j":
                PERIODE_INCREMENT = 5;
                dateFormatterId = idJoursPeriode;
                break;
            case "m":
                PERIODE_INCREMENT = 2;
                dateFormatterId = idMoisPeriode;
                break;
            default:
                PERIODE_INCREMENT = 5;
                dateFormatterId = idJoursPeriode;
                break;
        }

        GrandTotalTicket firstGrandTotalTicket = dlSales.getFirstTotalTicket();
        Date dateFinArchivage = new Date();
        // With no grand-total ticket at all there is nothing to archive, and the method returns
        // without touching the database or files.
        if (firstGrandTotalTicket != null) {
            Date dateStartArchivage = firstGrandTotalTicket.getTimestampGDH();
            ArchivPeriode lastArchiv = dlSales.getLastArchivPeriode(typePeriode);
            if (lastArchiv != null) {
                GrandTotalPeriode grandTotalPeriodeCorrespondant;
                String chemin;
                // Resumes from the last archived period's timestamp rather than from the first
                // ticket, so earlier periods are not rebuilt.
                dateStartArchivage = new Date(lastArchiv.getTimestampGDH().getTime());
                calendar.setTime(dateStartArchivage);
                while (dateStartArchivage.before(dateFinArchivage)) {
                    System.out.println(" dateStartArchivage" + dateStartArchivage);
                    grandTotalPeriodeCorrespondant = archivPeriod(typePeriode, dateStartArchivage);
                    chemin = archivDirectoryString + File.separator + grandTotalPeriodeCorrespondant.getId() + ".zip";
                    // Both ids are parsed to int and compared. With fixed-width patterns a later
                    // period gives a larger number, and an eight-digit day id stays below
                    // Integer.MAX_VALUE. A larger loop id means a new period, which is inserted
                    // with the previous row's signature.
                    if (new Integer(lastArchiv.getId()) < new Integer(dateFormatterId.format(dateStartArchivage))) {
                        dlSales.insertArchivagePeriode(grandTotalPeriodeCorrespondant, lastArchiv.getSignature(), chemin, idUser);
                    } else {
                        // Otherwise the period already has a row. It is regenerated and its row
                        // deleted, then a new row is inserted with the signature of whatever row
                        // is now latest, or null when none remain.
                        grandTotalPeriodeCorrespondant = archivPeriod(typePeriode, dateStartArchivage);
                        dlSales.deleteLigneById("ARCHIV_PERIODE", dateFormatterId.format(dateStartArchivage));
                        ArchivPeriode archivPeriodeAncienne = dlSales.getLastArchivPeriode(typePeriode);
                        chemin = archivDirectoryString + File.separator + grandTotalPeriodeCorrespondant.getId() + ".zip";
                        if (archivPeriodeAncienne != null) {
                            dlSales.insertArchivagePeriode(grandTotalPeriodeCorrespondant, archivPeriodeAncienne.getSignature(), chemin, idUser);
                        } else {
                            dlSales.insertArchivagePeriode(grandTotalPeriodeCorrespondant, null, chemin, idUser);
                        }
                    }
                    // Advances one period. Only after this is the latest row re-read and zipped,
                    // so signerZipFile sees the row just inserted.
                    calendar.add(PERIODE_INCREMENT, 1);
                    dateStartArchivage = calendar.getTime();
                    lastArchiv = dlSales.getLastArchivPeriode(typePeriode);
                    signerZipFile(lastArchiv);
                }
                // After the loop, if the latest stored id is still older than the current period's
                // id, any row with the current id is deleted and a fresh row is inserted and
                // zipped.
                if (new Integer(lastArchiv.getId()) < new Integer(dateFormatterId.format(dateFinArchivage))) {
                    grandTotalPeriodeCorrespondant = archivPeriod(typePeriode, dateStartArchivage);

                    dlSales.deleteLigneById("ARCHIV_PERIODE", dateFormatterId.format(dateFinArchivage));
                    ArchivPeriode archivPeriodeAncienne = dlSales.getLastArchivPeriode(typePeriode);
                    chemin = archivDirectoryString + File.separator + grandTotalPeriodeCorrespondant.getId() + ".zip";
                    if (archivPeriodeAncienne != null) {
                        dlSales.insertArchivagePeriode(grandTotalPeriodeCorrespondant, archivPeriodeAncienne.getSignature(), chemin, idUser);
                    } else {
                        dlSales.insertArchivagePeriode(grandTotalPeriodeCorrespondant, null, chemin, idUser);
                    }

                    signerZipFile(dlSales.getLastArchivPeriode(typePeriode));
                }
            } else {
                // No earlier archive of this type exists, so the first ticket's period is inserted
                // with null as the previous signature.
                GrandTotalPeriode grandTotalPeriodeCorrespondant = archivPeriod(typePeriode, dateStartArchivage);
                String chemin = archivDirectoryString + File.separator + grandTotalPeriodeCorrespondant.getId() + ".zip";
                dlSales.insertArchivagePeriode(grandTotalPeriodeCorrespondant, null, chemin, idUser);
                lastArchiv = dlSales.getLastArchivPeriode(typePeriode);
                signerZipFile(lastArchiv);
                System.out.println(" dateStartArchivage" + dateStartArchivage);

                // The calendar must be set here because the other branch's setTime did not run.
                // Without it, the loop would step from the calendar's construction time.
                calendar.setTime(dateStartArchivage);
                calendar.add(PERIODE_INCREMENT, 1);
                dateStartArchivage = calendar.getTime();
                System.out.println(" dateStartArchivage" + dateStartArchivage);
                while (dateStartArchivage.before(dateFinArchivage)) {
                    System.out.println(" dateStartArchivage" + dateStartArchivage);
                    // This compares against the current period's id rather than the loop date. A
                    // new row is therefore added while the latest row is older than the current
                    // period.
                    if (new Integer(lastArchiv.getId()) < new Integer(dateFormatterId.format(dateFinArchivage))) {
                        grandTotalPeriodeCorrespondant = archivPeriod(typePeriode, dateStartArchivage);
                        chemin = archivDirectoryString + File.separator + grandTotalPeriodeCorrespondant.getId() + ".zip";

                        dlSales.insertArchivagePeriode(grandTotalPeriodeCorrespondant, lastArchiv.getSignature(), chemin, idUser);
                    } else {
                        grandTotalPeriodeCorrespondant = archivPeriod(typePeriode, dateStartArchivage);
                        dlSales.deleteLigneById("ARCHIV_PERIODE", grandTotalPeriodeCorrespondant.getId());
                        ArchivPeriode archivPeriodeAncienne = dlSales.getLastArchivPeriode(typePeriode);
                        if (archivPeriodeAncienne != null) {
                            dlSales.insertArchivagePeriode(grandTotalPeriodeCorrespondant, archivPeriodeAncienne.getSignature(), chemin, idUser);
                        } else {
                            dlSales.insertArchivagePeriode(grandTotalPeriodeCorrespondant, null, chemin, idUser);
                        }
                    }
                    calendar.add(PERIODE_INCREMENT, 1);
                    dateStartArchivage = calendar.getTime();
                    System.out.println(" dateStartArchivage" + dateStartArchivage);
                    lastArchiv = dlSales.getLastArchivPeriode(typePeriode);
                    signerZipFile(lastArchiv);
                }

                System.out.println("new Integer(lastArchiv.getId())"
                        + " new Integer(lastArchiv.getId()) " + new Integer(lastArchiv.getId()));
                // A final pass archives the period containing now when the loop stopped short of
                // it, replacing any existing row with that id.
                if (new Integer(lastArchiv.getId()) < new Integer(dateFormatterId.format(dateFinArchivage))) {
                    grandTotalPeriodeCorrespondant = archivPeriod(typePeriode, dateFinArchivage);
                    chemin = archivDirectoryString + File.separator + grandTotalPeriodeCorrespondant.getId() + ".zip";

                    dlSales.deleteLigneById("ARCHIV_PERIODE", grandTotalPeriodeCorrespondant.getId());
                    ArchivPeriode archivPeriodeAncienne = dlSales.getLastArchivPeriode(typePeriode);
                    if (archivPeriodeAncienne != null) {
                        dlSales.insertArchivagePeriode(grandTotalPeriodeCorrespondant, archivPeriodeAncienne.getSignature(), chemin, idUser);
                        signerZipFile(dlSales.getLastArchivPeriode(typePeriode));
                    } else {
                        dlSales.insertArchivagePeriode(grandTotalPeriodeCorrespondant, null, chemin, idUser);
                        signerZipFile(dlSales.getLastArchivPeriode(typePeriode));
                    }

                }
            }
        }
    }

    /**
     * Formats the period id from the date with the pattern for the type, with unknown types using
     * days, and loads the stored period total by that id. It then loads the invoices, grand
     * totals, tickets, payment totals and journal events for the same period and writes them to
     * CSV. It returns the loaded total so archiver can name the zip after its id and insert its
     * row.
     */
    public GrandTotalPeriode archivPeriod(String typePeriode, Date periodeDate) throws BasicException, IOException, ParseException, Exception {
        String id;
        switch (typePeriode) {
            case "a":
                id = idAnnePeriode.format(periodeDate);
                break;
            case "j":
                id = idJoursPeriode.format(periodeDate);
                break;
            case "m":
                id = idMoisPeriode.format(periodeDate);
                break;
            default:
                id = idJoursPeriode.format(periodeDate);
                break;
        }
        System.out.println("``````````````````````````````````````````````Id : " + id);
        GrandTotalPeriode grandTotalPeriode = dlSales.getGrandTotalPeriodeById(id);
        List<Facture> factures = dlSales.getFacturesByPeriode(typePeriode, periodeDate);
        List<GrandTotalTicket> grandTotalTickets = dlSales.getGrandTotalTicketByPeriode(typePeriode, periodeDate);
        List<TicketInfo> tickets = dlSales.getTicketsByPeriode(typePeriode, periodeDate);
        List<TotaleEncaissement> totaleEncaissements = dlSales.getTotalEncaissementByPeriode(typePeriode, periodeDate);
        List<String> eventList = getListEventByPeriode(typePeriode, periodeDate);
        createCSVFilesAndZipIt(grandTotalPeriode, factures, grandTotalTickets, tickets, totaleEncaissements, eventList);
        return grandTotalPeriode;
    }

    /**
     * Writes five CSV files into the relative archive folder, each replacing the file left by the
     * previous period. It writes no zip itself; signerZipFile zips the folder afterwards.
     */
    public void createCSVFilesAndZipIt(GrandTotalPeriode grandTotalPeriode, List<Facture> factures,
            List<GrandTotalTicket> grandTotalTickets, List<TicketInfo> tickets,
            List<TotaleEncaissement> totaleEncaissements, List<String> eventList
    ) throws BasicException, ParseException, Exception {
        try {
            // Relative to the process's working directory, not to the home archive directory.
            // FileUtils creates the folder on the first write.
            String pathFactures = "archive" + File.separator + "factures.csv";
            System.out.println("+++++++++++++path : " + pathFactures);
            File fileFacture = new File(pathFactures);
            // Empty instances are created only to obtain each file's header row.
            Facture f = new Facture();
            String enteteFacture = f.getEntete();
            CSVUtil.writeStringsToCSVFile(fileFacture, factures, enteteFacture);

            String pathTicket = "archive" + File.separator + "tickets.csv";
            System.out.println("+++++++++++++path : " + pathTicket);
            File fileTicket = new File(pathTicket);
            TicketInfo ticketNull = new TicketInfo();
            String enteteTicket = ticketNull.getEntete();
            List<String> listTicket = new ArrayList();
            listTicket.add(enteteTicket.toString());
            for (TicketInfo ticket : tickets) {
                // Payments and lines are loaded per ticket, which means several queries for each
                // ticket. External lines are appended after the ticket's own lines.
                ticket.setPayments(dlSales.findPaymetsByIdTicket(ticket.getId()));
                List<TicketLineInfo> lines = dlSales.loadLines(ticket.getId());
                List<TicketLineInfo> linesExterne = dlSales.getTicketLineExterne(ticket.getId());
                lines.addAll(linesExterne);
                ticket.setLines(lines);

                listTicket.add(ticket.toString());
                for (TicketLineInfo line : ticket.getLines()) {
                    System.out.println(")(())()())(()()())(");
                    // Lines flagged by isNext are left out of the CSV but stay on the ticket.
                    if (!line.isNext()) {
                        listTicket.add(line.getID() + " , " + line.getNameProduct() + " , " + line.getPrice() + " , " + line.getTaxInfo().getName());
                    }
                }
                // Sums tendered minus paid over all payments. Example: cash tendered 50 and paid
                // 42, plus card tendered 20 and paid 20, give 8, so only the cash payment gets a
                // Rendu row showing 8. A net sum of zero or less suppresses every Rendu row.
                double renduMonnaie = 0.0;
                for (PaymentInfo payment : ticket.getPayments()) {
                    System.out.println("########### " + payment);
                    listTicket.add(payment.getName() + " , " + payment.printTendered());
                    renduMonnaie += payment.getTendered() - payment.getPaid();
                }
                for (PaymentInfo payment : ticket.getPayments()) {
                    if (renduMonnaie > 0.0 && payment.getTendered() - payment.getPaid() > 0.0) {
                        listTicket.add("Rendu " + payment.getName() + " , " + Formats.CURRENCY.formatValue(payment.getTendered() - payment.getPaid()));
                    }
                }

                System.out.println("!!!!!!!!!!!!!!1" + ticket);
            }
            FileUtils.writeLines(fileTicket, listTicket);

            String pathTotal = "archive" + File.separator + "total_encaissement.csv";
            System.out.println("+++++++++++++path : " + pathTotal);
            File fileTotalEncaissement = new File(pathTotal);
            TotaleEncaissement totaleEncaissementNull = new TotaleEncaissement();
            String enteteTotalEncaissement = totaleEncaissementNull.getEntete();
            CSVUtil.writeStringsToCSVFile(fileTotalEncaissement, totaleEncaissements, enteteTotalEncaissement);

            String pathGrandTTicket = "archive" + File.separator + "grand_total_ticket.csv";
            System.out.println("+++++++++++++path : " + pathGrandTTicket);
            File fileGrandTTicket = new File(pathGrandTTicket);
            GrandTotalTicket grandTotalTicketNull = new GrandTotalTicket();
            String enteteTotaltickets = grandTotalTicketNull.getEntete();
            // Unlike the other files, grand totals go through the signed writer, which checks each
            // row's signature against its predecessor and journals mismatches under idUser.
            CSVUtil.writeSignedStringsToCSVFile(fileGrandTTicket, grandTotalTickets, enteteTotaltickets, idUser);

            String pathtJETPeriode = "archive" + File.separator + "JET_periode.csv";
            System.out.println("+++++++++++++path : " + pathtJETPeriode);
            File fileJETPeriode = new File(pathtJETPeriode);
            FileUtils.writeLines(fileJETPeriode, eventList);

            // Shown on every call, so catching up several periods produces one popup per period.
            new NotifyWindow(new JFrame(),
                    NotifyType.SUCCESS_NOTIFICATION,
                    "Archivage a été effectué avec succès.",
                    1500,
                    NPosition.CENTER);
        } catch (IOException ex) {
            // Only IOException is handled here, and it is not rethrown, so archiver goes on to
            // insert the row and zip. Other exceptions propagate to archiver.
            Logger.getLogger(ArchivageUtils.class
                    .getName()).log(Level.SEVERE, null, ex);
            JFrame frame = new JFrame();
            Color color = NotifyType.ERROR_NOTIFICATION;
            NPosition position = NPosition.BOTTOM_LEFT;
            new NotifyWindow(frame,
                    color,
                    "Une erreur est servenu.",
                    2500,
                    NPosition.CENTER);
        }

    }

    /**
     * The row must not be null, since its signature is read first. That signature is written as
     * signature.txt beside the CSVs, and the whole folder is zipped to <id>.zip in the home
     * archive directory; zip failures are logged, not thrown. The folder is only scheduled for
     * deletion at JVM exit, so it stays on disk and later periods overwrite its files.
     */
    public void signerZipFile(ArchivPeriode archivPeriode) throws IOException {
        List<String> sign = new ArrayList<>();
        sign.add(archivPeriode.getSignature()
        );
        FileUtils.writeLines(new File("archive" + File.separator + "signature.txt"), sign);
        System.out.println("{{{{{{{{{{{{{{{{{{{{{{{{{{{" + archivPeriode);

        try {
            JPanelConfigBack.zipFolder("archive", directoryArchive.getAbsolutePath()
                    + File.separator + archivPeriode.getId() + ".zip");
        } catch (Exception ex) {
            Logger.getLogger(ArchivageUtils.class
                    .getName()).log(Level.SEVERE, null, ex);
        }
        FileUtils.forceDeleteOnExit(new File("archive"));

    }

    /**
     * Returns a header row followed by the journal lines whose timestamp falls in the same period
     * as datePeriode, in reverse file order. A missing or empty journal gives an empty list with
     * no header.
     */
    public List<String> getListEventByPeriode(String typePeriode, Date datePeriode) throws IOException, ParseException {
        SimpleDateFormat idDateFormatter;
        switch (typePeriode) {
            case "j":
                // Uses the formatters held by DataLogicSales, not this class's own fields.
                idDateFormatter = DataLogicSales.idJoursPeriode;
                break;
            case "m":
                idDateFormatter = DataLogicSales.idMoisPeriode;
                break;
            case "a":
                idDateFormatter = DataLogicSales.idAnnePeriode;
                break;
            default:
                idDateFormatter = DataLogicSales.idJoursPeriode;
                break;
        }
        if (fileJournal.exists()) {
            List<String> allDatas = FileUtils.readLines(fileJournal);
            String[] datas = new String[6];
            // Each journal line needs its timestamp as the fifth comma-separated field in this
            // pattern, where hh is the 12-hour field. A shorter line or an unparsable timestamp
            // throws.
            SimpleDateFormat typeFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
            if (allDatas != null && !allDatas.isEmpty()) {
                List<String> listeEvent = new ArrayList();
                StringBuilder entete5 = new StringBuilder();
                entete5.append("Code evenement").append(",");
                entete5.append("Descriptif").append(",");
                entete5.append("Code Operateur").append(",");
                entete5.append("Type").append(",");
                entete5.append("Horodatage").append(",");
                entete5.append("Informations");
                listeEvent.add(entete5.toString());

                // walk the journal backwards, down to the line after the header, and keep the
                // events that belong to the period
                for (int i = (allDatas).size() - 1; i > 0; i--) {
                    System.out.println("______" + (allDatas).size() + "_________" + i);
                    System.out.println("______________________" + allDatas.get(i));
                    datas = allDatas.get(i).split(",");
                    Date tmpDate = typeFormat.parse(datas[4]);
                    // Matching compares formatted ids: with the month formatter, any event whose
                    // yyyyMM equals that of the period date is kept.
                    if (idDateFormatter.format(tmpDate).equals(idDateFormatter.format(datePeriode))) {
                        System.out.println("______________________" + datas[4]);
                        listeEvent.add(allDatas.get(i));
                    }
                }
                return listeEvent;
            }
        }
        return new ArrayList();
    }

    /**
     * A yearly request archives days, then months, then years; a monthly one archives days, then
     * months; a daily one archives only days; any other value does nothing. Any Exception,
     * including IOException, is logged and swallowed, so callers get no failure signal.
     */
    public void archivRecursive(String typePeriode) throws IOException {
        try {
            switch (typePeriode) {
                case "a":
                    archiver("j");
                    archiver("m");
                    archiver(typePeriode);
                    break;
                case "j":
                    archiver(typePeriode);
                    break;
                case "m":
                    archiver("j");
                    archiver(typePeriode);
                    break;
                default:
                    break;
            }
        } catch (ParseException ex) {
            Logger.getLogger(ArchivageUtils.class
                    .getName()).log(Level.SEVERE, null, ex);
        } catch (Exception ex) {
            Logger.getLogger(ArchivageUtils.class
                    .getName()).log(Level.SEVERE, null, ex);
        }

    }
}
