package com.telvozo.pos.printer;

import com.telvozo.format.Formats;
import com.telvozo.models.RankCategory;
import com.telvozo.pos.forms.AppLocal;
import com.telvozo.pos.ticket.CaisseInfo;
import com.telvozo.pos.ticket.CaisseZ;
import com.telvozo.pos.ticket.HourInfo;
import com.telvozo.pos.ticket.MarqueNFC;
import com.telvozo.pos.ticket.PaymentLine;
import com.telvozo.pos.ticket.PrinterInfo;
import com.telvozo.pos.ticket.TaxeLine;
import com.telvozo.pos.ticket.UserCaisseInfo;
import java.text.SimpleDateFormat;
import java.util.List;

public class PrinterHelper {

    /**
     * A single shared formatter is used by all four methods, so they all print the same
     * day/month/year and 24-hour layout.
     */
    private static final SimpleDateFormat dateFormatterFull = new SimpleDateFormat("dd/MM/yyyy - HH:mm");
    public static int TICKET_WIDTH;
    public static int AVAILABLE_WIDTH;
    PrinterInfo printerCaisse ;

    /**
     * Prints an X-style summary from the given totals. Only when typeX is "caisse" does it add the
     * closing title, the opener and the cash float. In that case caisse must be non-null with an
     * opening user and date; otherwise caisse may be null.
     */
    public void printCaisse(int nbOrder, double caNet, double caCanceld, double tvas, List<PaymentLine> payments, List<TaxeLine> taxes, List<UserCaisseInfo> users, CaisseInfo caisse, MarqueNFC marqueNF, String typeX) {
 System.out.println("+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++ here we are1");
        
          // TICKET_WIDTH and AVAILABLE_WIDTH are static, so this assignment changes them for every
          // PrinterHelper instance, not just this one. Each print method sets them again from its
          // own printer before building a ticket. The ticket is then sized from the width just
          // read.
          this.TICKET_WIDTH = this.printerCaisse.getWith();
        this.AVAILABLE_WIDTH = this.TICKET_WIDTH;
        Ticket2 ticket = new Ticket2(this.TICKET_WIDTH, this.TICKET_WIDTH);
        ticket.setBoldText(true);
        if (AppLocal.licenseText != null) {
            // A validity period of exactly 30 is treated as the trial licence. It prints the trial
            // banner instead of the company header, so the marqueNF fields are skipped even when
            // present. With no licenseText at all, no header is printed.
            if (AppLocal.licenseText.getLicenseValidityPeriod() == 30) {
                ticket.setTextSize(1, 2);
                ticket.addNewLine(1, "version d'essai", new Object[0]);
                ticket.setTextSize(1, 1);
            } else if (marqueNF != null) {
                if (marqueNF.getCompany() != null) {
                    // Double-height text is switched on only around the company name. It is reset
                    // to 1,1 right after, so the following lines print at normal size.
                    ticket.setTextSize(1, 2);

                    ticket.addNewLine(1, marqueNF.getCompany(), new Object[0]);

                    ticket.setTextSize(1, 1);
                }
                if (marqueNF.getAdresse1() != null) {
                    ticket.addNewLine(1, marqueNF.getAdresse1(), new Object[0]);
                }
                // The postcode and city share one line and are printed only when both are present.
                // Either one alone prints nothing.
                if (marqueNF.getZipCode() != null && marqueNF.getCity() != null) {
                    ticket.addNewLine(1, marqueNF.getZipCode() + " " + marqueNF.getCity(), new Object[0]);
                }

                if (marqueNF.getSiret() != null) {
                    // The NAF code goes in as the extra argument rather than being appended to the
                    // text. The Siret test alone decides whether it appears.
                    ticket.addNewLine(1, "Siret : " + marqueNF.getSiret(), new Object[]{" NAF : " + marqueNF.getCodeNAF()});
                }
                // The VAT number line needs both the intra-community number and the NAF code to be
                // non-null. If the NAF code is missing, the VAT number is dropped even when it is
                // set.
                if (marqueNF.getIntraTVA() != null && marqueNF.getCodeNAF() != null) {
                    ticket.addNewLine(1, "TVA INTRA : " + marqueNF.getIntraTVA(), new Object[0]);
                }
                if (AppLocal.phoneRestaurant != null) {
                    ticket.addNewLine(1, "TEL : " + AppLocal.phoneRestaurant, new Object[0]);
                }
            }

        }
        ticket.blankLine(1);
        ticket.setBoldText(false);
        ticket.addLineOfDashes();
        // The comparison is written as "caisse".equals so that a null typeX simply skips these
        // sections.
        if ("caisse".equals(typeX)) {
            ticket.addNewLine(0, "Fermeture de la caisse", new Object[0]);

        }
        ticket.addNewLine(0, "Numéro de ticket: " + nbOrder, new Object[0]);
        ticket.addLineOfDashes();
        if ("caisse".equals(typeX)) {
            ticket.addNewLine(0, "Ouverte par " + caisse.getUser_open().getName(), new Object[0]);
            ticket.addNewLine(1, "le " + dateFormatterFull.format(caisse.getDateOpen()), new Object[0]);
        }
        ticket.blankLine(1);
        ticket.addNewLine(1, "CA total: " + Formats.CURRENCY.formatValue(caNet), new Object[0]);
        // Any non-zero value prints the cancelled line, including negative amounts. Exactly 0.0
        // hides it.
        if (caCanceld != 0) {
            ticket.addNewLine(1, "CA Annulé: " + Formats.CURRENCY.formatValue(caCanceld), new Object[0]);
        }
        ticket.blankLine(1);

        ticket.addNewLine(0, "TVA à reverser: " + Formats.CURRENCY.formatValue(tvas), new Object[0]);

        // Empty tax, payment or user lists leave only the section heading. Null lists are not
        // allowed, because the for-each loop needs an iterable.
        for (TaxeLine taxe : taxes) {
            ticket.addNewLine(0, "TVA " + taxe.getName() + " : " + Formats.CURRENCY.formatValue(taxe.getTax()), new Object[0]);
        }
        ticket.blankLine(1);
        ticket.addNewLine(1, "CA par mode de paiement", new Object[0]);
        for (PaymentLine paymentLine : payments) {
            ticket.addNewLine(0, paymentLine.getM_PaymentType() + " : " + Formats.CURRENCY.formatValue(paymentLine.getM_PaymentValue()), new Object[0]);
        }
        ticket.blankLine(1);
        ticket.addNewLine(1, "CA par emoloyé", new Object[0]);
        for (UserCaisseInfo user : users) {
            ticket.addNewLine(0, user.getName() + " : " + user.printTotal(), new Object[0]);
        }
        ticket.blankLine(1);

        if ("caisse".equals(typeX)) {
            ticket.addNewLine(1, "Fond de caisse:" + Formats.DOUBLE.formatValue(caisse.getFond_caisse()), new Object[0]);
        }

        // The blank lines feed the paper past the cutter, so the last printed line is not cut
        // through.
        ticket.blankLine(6);
        ticket.cut();
        this.printTicket(this.printerCaisse.getIp(), this.printerCaisse.getNamePrinter(), this.printerCaisse.getType(), ticket, "Fermeture de caisse", "L'impression du ticket de fermeture de caisse a échoué.");
    }

    /**
     * Prints the Z closing ticket. Every user and date shown here comes from caisseZ, not from
     * caisse, so caisseZ must carry both the opening and closing user and date, plus the running
     * total. The caisse argument is not read.
     */
    public void printCaisse(int nbOrder, double caNet, double caCanceld, double tvas, List<PaymentLine> payments, List<TaxeLine> taxes, List<UserCaisseInfo> users, CaisseInfo caisse, CaisseZ caisseZ, MarqueNFC marqueNF) {
      System.out.println("+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++ here we are2");    
        this.TICKET_WIDTH = this.printerCaisse.getWith();
        this.AVAILABLE_WIDTH = this.TICKET_WIDTH;
        Ticket2 ticket = new Ticket2(this.TICKET_WIDTH, this.TICKET_WIDTH);
        ticket.setBoldText(true);
        if (AppLocal.licenseText != null) {
            if (AppLocal.licenseText.getLicenseValidityPeriod() == 30) {
                ticket.setTextSize(1, 2);
                ticket.addNewLine(1, "version d'essai", new Object[0]);
                ticket.setTextSize(1, 1);
            } else if (marqueNF != null) {
                if (marqueNF.getCompany() != null) {
                    ticket.setTextSize(1, 2);

                    ticket.addNewLine(1, marqueNF.getCompany(), new Object[0]);

                    ticket.setTextSize(1, 1);
                }
                if (marqueNF.getAdresse1() != null) {
                    ticket.addNewLine(1, marqueNF.getAdresse1(), new Object[0]);
                }
                if (marqueNF.getZipCode() != null && marqueNF.getCity() != null) {
                    ticket.addNewLine(1, marqueNF.getZipCode() + " " + marqueNF.getCity(), new Object[0]);
                }

                if (marqueNF.getSiret() != null) {
                    ticket.addNewLine(1, "Siret : " + marqueNF.getSiret(), new Object[]{" NAF : " + marqueNF.getCodeNAF()});
                }
                if (marqueNF.getIntraTVA() != null && marqueNF.getCodeNAF() != null) {
                    ticket.addNewLine(1, "TVA INTRA : " + marqueNF.getIntraTVA(), new Object[0]);
                }
                if (AppLocal.phoneRestaurant != null) {
                    ticket.addNewLine(1, "TEL : " + AppLocal.phoneRestaurant, new Object[0]);
                }
            }

        }
        ticket.blankLine(1);
        ticket.setBoldText(false);
        ticket.addLineOfDashes();
         StringBuilder z_it = new StringBuilder(4096);      

        ticket.addNewLine(0, "Fermeture de la caisse", new Object[0]);

        ticket.addNewLine(0, "Numéro de ticket: " + nbOrder, new Object[0]);
        ticket.blankLine(1);
        ticket.addLineOfDashes();
        ticket.addNewLine(0, "Ouverte par " + caisseZ.getUser_open().getName(), new Object[0]);
        ticket.addNewLine(1, "le " + dateFormatterFull.format(caisseZ.getDateOpen()), new Object[0]);
        ticket.addNewLine(0, "Fermée par " + caisseZ.getUser_close().getName(), new Object[0]);
        ticket.addNewLine(1, "le " + dateFormatterFull.format(caisseZ.getDateClose()), new Object[0]);

        ticket.addNewLine(1, "CA total: " + Formats.CURRENCY.formatValue(caNet), new Object[0]);
        if (caCanceld != 0) {
            ticket.addNewLine(1, "CA Annulé: " + Formats.CURRENCY.formatValue(caCanceld), new Object[0]);
        }

        ticket.addNewLine(0, "TVA à reverser: " + Formats.CURRENCY.formatValue(tvas), new Object[0]);

        for (TaxeLine taxe : taxes) {
            ticket.addNewLine(0, "TVA " + taxe.getName() + " : " + Formats.CURRENCY.formatValue(taxe.getTax()), new Object[0]);
        }

        ticket.addNewLine(1, "CA par mode de paiement", new Object[0]);
        for (PaymentLine paymentLine : payments) {
            ticket.addNewLine(0, paymentLine.getM_PaymentType() + " : " + Formats.CURRENCY.formatValue(paymentLine.getM_PaymentValue()), new Object[0]);
        }

        ticket.addNewLine(1, "CA par emoloyé", new Object[0]);
        for (UserCaisseInfo user : users) {
            ticket.addNewLine(0, user.getName() + " : " + user.printTotal(), new Object[0]);
        }

        // The running total is formatted as a plain number with Formats.DOUBLE, not as currency.
        ticket.addNewLine(0, "Cumule totale : " + Formats.DOUBLE.formatValue(caisseZ.getCumul()), new Object[0]);

        ticket.blankLine(4);
        ticket.cut();
        this.printTicket(this.printerCaisse.getIp(), this.printerCaisse.getNamePrinter(), this.printerCaisse.getType(), ticket, "Fermeture de caisse", "L'impression du ticket de fermeture de caisse a échoué.");
    }

    /**
     * Prints the cash journal from caisse alone. caisse must have both opening and closing users
     * and dates, and a closing float. nbOrder, tvas, taxes, users and caCanceld are not printed.
     */
    public void printCloseCaisse(int nbOrder, double caNet, double caCanceld, double tvas, List<PaymentLine> payments, List<TaxeLine> taxes, List<UserCaisseInfo> users, CaisseInfo caisse, MarqueNFC marqueNF) {
        this.TICKET_WIDTH = this.printerCaisse.getWith();
        this.AVAILABLE_WIDTH = this.TICKET_WIDTH;
        Ticket2 ticket = new Ticket2(this.TICKET_WIDTH, this.TICKET_WIDTH);
        ticket.setBoldText(true);
        if (AppLocal.licenseText != null) {
            if (AppLocal.licenseText.getLicenseValidityPeriod() == 30) {
                ticket.setTextSize(1, 2);
                ticket.addNewLine(1, "version d'essai", new Object[0]);
                ticket.setTextSize(1, 1);
            } else if (marqueNF != null) {
                if (marqueNF.getCompany() != null) {
                    ticket.setTextSize(1, 2);

                    ticket.addNewLine(1, marqueNF.getCompany(), new Object[0]);

                    ticket.setTextSize(1, 1);
                }
                if (marqueNF.getAdresse1() != null) {
                    ticket.addNewLine(1, marqueNF.getAdresse1(), new Object[0]);
                }
                if (marqueNF.getZipCode() != null && marqueNF.getCity() != null) {
                    ticket.addNewLine(1, marqueNF.getZipCode() + " " + marqueNF.getCity(), new Object[0]);
                }

                if (marqueNF.getSiret() != null) {
                    ticket.addNewLine(1, "Siret : " + marqueNF.getSiret(), new Object[]{" NAF : " + marqueNF.getCodeNAF()});
                }
                if (marqueNF.getIntraTVA() != null && marqueNF.getCodeNAF() != null) {
                    ticket.addNewLine(1, "TVA INTRA : " + marqueNF.getIntraTVA(), new Object[0]);
                }
                if (AppLocal.phoneRestaurant != null) {
                    ticket.addNewLine(1, "TEL : " + AppLocal.phoneRestaurant, new Object[0]);
                }
            }

        }
        ticket.blankLine(1);
        ticket.setBoldText(false);
        ticket.addLineOfDashes();

        ticket.addNewLine(0, "Journal de caisse", new Object[0]);

        ticket.addNewLine(0, "Ouverte par " + caisse.getUser_open().getName(), new Object[0]);
        ticket.addNewLine(1, "le " + dateFormatterFull.format(caisse.getDateOpen()), new Object[0]);
        ticket.addNewLine(0, "Fermée par " + caisse.getUser_close().getName(), new Object[0]);
        ticket.addNewLine(1, "le " + dateFormatterFull.format(caisse.getDateClose()), new Object[0]);

        ticket.addNewLine(1, "CA par mode de paiement", new Object[0]);
        for (PaymentLine paymentLine : payments) {
            ticket.addNewLine(0, paymentLine.getM_PaymentType() + " : " + Formats.CURRENCY.formatValue(paymentLine.getM_PaymentValue()), new Object[0]);
        }
        ticket.blankLine(1);
        // Unlike the other summaries, the total here comes after the payment breakdown.
        ticket.addNewLine(1, "CA total: " + Formats.CURRENCY.formatValue(caNet), new Object[0]);
        ticket.addNewLine(0, "Fond de caisse à la  fermeture :" + Formats.DOUBLE.formatValue(caisse.getFond_close()), new Object[0]);

        ticket.blankLine(6);
        ticket.cut();

        // Each Integer in ticket.bytes keeps only its low 8 bits here. For example, 200 becomes
        // the byte -56, which is the same bit pattern 0xC8. Values outside 0..255 lose their high
        // bits, so the array length always equals the number of entries.
        byte[] mesBytes = new byte[ticket.bytes.size()];

        int j = 0;

        for (Integer b : ticket.bytes) {
            mesBytes[j++] = b.byteValue();
        }
        // new String(byte[]) decodes with the platform default charset. The console echo of
        // accented labels and printer control bytes can therefore differ between machines. The
        // bytes sent to the printer are not affected, since the ticket object is passed, not this
        // string.
        String str = new String(mesBytes);
        System.out.println("ticket" + str);
        this.printTicket(this.printerCaisse.getIp(), this.printerCaisse.getNamePrinter(), this.printerCaisse.getType(), ticket, "Fermeture de caisse", "L'impression du ticket de fermeture de caisse a échoué.");
    }
    
    /**
     * Prints the synthesis journal for the period from the opening date to the closing date of
     * caisse. Its parts are turnover by category, by employee and by hour, then the grand total.
     */
    public void printSynthesCaisse(List<HourInfo> salesByHour, List<RankCategory> categories,  double caNet, double caCanceld, double tvas, List<PaymentLine> payments, List<TaxeLine> taxes, List<UserCaisseInfo> users, CaisseInfo caisse, MarqueNFC marqueNF) {
        this.TICKET_WIDTH = this.printerCaisse.getWith();
        this.AVAILABLE_WIDTH = this.TICKET_WIDTH;
        Ticket2 ticket = new Ticket2(this.TICKET_WIDTH, this.TICKET_WIDTH);
        ticket.setBoldText(true);
        if (AppLocal.licenseText != null) {
            if (AppLocal.licenseText.getLicenseValidityPeriod() == 30) {
                ticket.setTextSize(1, 2);
                ticket.addNewLine(1, "version d'essai", new Object[0]);
                ticket.setTextSize(1, 1);
            } else if (marqueNF != null) {
                if (marqueNF.getCompany() != null) {
                    ticket.setTextSize(1, 2);

                    ticket.addNewLine(1, marqueNF.getCompany(), new Object[0]);

                    ticket.setTextSize(1, 1);
                }
                if (marqueNF.getAdresse1() != null) {
                    ticket.addNewLine(1, marqueNF.getAdresse1(), new Object[0]);
                }
                if (marqueNF.getZipCode() != null && marqueNF.getCity() != null) {
                    ticket.addNewLine(1, marqueNF.getZipCode() + " " + marqueNF.getCity(), new Object[0]);
                }

                if (marqueNF.getSiret() != null) {
                    ticket.addNewLine(1, "Siret : " + marqueNF.getSiret(), new Object[]{" NAF : " + marqueNF.getCodeNAF()});
                }
                if (marqueNF.getIntraTVA() != null && marqueNF.getCodeNAF() != null) {
                    ticket.addNewLine(1, "TVA INTRA : " + marqueNF.getIntraTVA(), new Object[0]);
                }
                if (AppLocal.phoneRestaurant != null) {
                    ticket.addNewLine(1, "TEL : " + AppLocal.phoneRestaurant, new Object[0]);
                }
            }

        }
        ticket.blankLine(1);
        ticket.setBoldText(false);
        ticket.addLineOfDashes();

        ticket.addNewLine(1, "Journal de synthèse", new Object[0]);

        // Both dates are required. A null date here fails in SimpleDateFormat.format before
        // anything is printed.
        ticket.addNewLine(1, " periode de " + dateFormatterFull.format(caisse.getDateOpen()), new Object[0]);
        ticket.addNewLine(1, "à " + dateFormatterFull.format(caisse.getDateClose()), new Object[0]);

        ticket.blankLine(1);
        ticket.addNewLine(1, "Chiffre d'affaire par Catégorie", new Object[0]);
        for (RankCategory categorie : categories) {
            // Category turnover is concatenated as is, without the currency formatting used for
            // the hourly lines.
            ticket.addNewLine(0, categorie.getName() + " : " + categorie.getTurnover(), new Object[0]);
        }
        ticket.addNewLine(1, "Chiffre d'affaire par employé  ", new Object[0]);
        for (UserCaisseInfo user : users) {
            ticket.addNewLine(0, user.getName() + " : " + user.printTotal(), new Object[0]);
        }
        
        ticket.blankLine(1);
        ticket.addNewLine(1, "Chiffre d'affaire par heure  ", new Object[0]);
        for (HourInfo hour : salesByHour) {
            // Hours are shown as the raw getHour() value followed by "h". For example, 14 prints
            // as "14h : " followed by the amount.
            ticket.addNewLine(0, hour.getHour()+ "h : " + Formats.CURRENCY.formatValue(hour.getTurnover()), new Object[0]);
        }
        
        ticket.blankLine(1);
        ticket.blankLine(1);
        ticket.addNewLine(1, "Chiffre d'affaire total: " + Formats.CURRENCY.formatValue(caNet), new Object[0]);

        
        ticket.blankLine(6);
        ticket.cut();

        byte[] mesBytes = new byte[ticket.bytes.size()];

        int j = 0;

        for (Integer b : ticket.bytes) {
            mesBytes[j++] = b.byteValue();
        }
        String str = new String(mesBytes);
        System.out.println("ticket" + str);
        this.printTicket(this.printerCaisse.getIp(), this.printerCaisse.getNamePrinter(), this.printerCaisse.getType(), ticket, "Fermeture de caisse", "L'impression du ticket de fermeture de caisse a échoué.");
    }

    

}
