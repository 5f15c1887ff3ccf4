package com.telvozo.pos.printer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import com.telvozo.format.Formats;
import com.telvozo.pos.forms.AppLocal;
import com.telvozo.pos.notify.NPosition;
import com.telvozo.pos.notify.NotifyType;
import com.telvozo.pos.notify.NotifyWindow;
import com.telvozo.pos.ticket.EnteteInfo;
import com.telvozo.pos.ticket.OptionItemOrder;
import com.telvozo.pos.ticket.PrinterInfo;
import com.telvozo.pos.ticket.TaxInfo;
import com.telvozo.pos.ticket.TicketLineInfo;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JFrame;

public class PrinterHelper {

    private int nombreLignesInCammande = 0;
    private static final SimpleDateFormat dateFormatterFull = new SimpleDateFormat("dd/MM/yyyy - HH:mm");
    public static int TICKET_WIDTH = 0;
    public static int AVAILABLE_WIDTH = 0;
    PrinterInfo printerCaisse;

    public void printAvoir(Double avoir, EnteteInfo entete) {
        // The widths are static, so every PrinterHelper shares them. The append helpers read
        // TICKET_WIDTH, which stays 0 until a print method like this one sets it. printerCaisse
        // must be set first, or this throws NullPointerException.
        TICKET_WIDTH = printerCaisse.getWith();
        AVAILABLE_WIDTH = TICKET_WIDTH;
        Ticket2 ticket = new Ticket2(TICKET_WIDTH, TICKET_WIDTH);
        if (AppLocal.licenseText != null) {
            // A 30-day license prints a trial notice in place of the shop header. With no license
            // text, no header is printed at all.
            if (AppLocal.licenseText.getLicenseValidityPeriod() == 30) {
                ticket.setTextSize(1, 2);
                ticket.addNewLine(1, "version d'essai");
                ticket.setTextSize(1, 1);
            } else {
                if (entete != null) {
                    if (entete.getCompany() != null) {
                        ticket.setTextSize(1, 2);
                        ticket.addNewLine(1, entete.getCompany());
                        ticket.setTextSize(1, 1);
                    }
                    if (entete.getAddress() != null) {
                        // split the address over two lines, half of the words on each
                        String[] tabString = entete.getAddress().split(" ");
                        int longueur = tabString.length;
                        // With an odd word count, the second line takes the extra word: 5 words
                        // give 2 then 3. A single-word address prints an empty first line, then
                        // the word.
                        int half = longueur / 2;
                        String line1 = "";
                        for (int i = 0; i < half; i++) {
                            line1 += tabString[i] + " ";
                        }
                        String line2 = "";
                        for (int i = half; i < longueur; i++) {
                            line2 += tabString[i] + " ";
                        }
                        ticket.addNewLine(1, line1);
                        // Always true here: the second half holds at least one word, so line2 ends
                        // with a space.
                        if (line2.length() > 0) {
                            ticket.addNewLine(1, line2);
                        }
                    }
                    // The zip code and city print only when both are present.
                    if (entete.getZipCode() != null && entete.getCity() != null) {
                        ticket.addNewLine(1, entete.getZipCode() + " " + entete.getCity());
                    }
                    if (entete.getCountry() != null) {
                        ticket.addNewLine(1, entete.getCountry());
                    }
                    if (entete.getSiret() != null) {
                        ticket.addNewLine(1, "Siret : " + entete.getSiret());
                    }
                    if (entete.getTvaIntra() != null) {
                        ticket.addNewLine(1, "TVA INTRA : " + entete.getTvaIntra());
                    }
                    if (entete.getCodeNAF() != null) {
                        ticket.addNewLine(1, "NAF : " + entete.getCodeNAF());
                    }

                }
            }
        }
        ticket.addLineOfDashes();
        String avoirAmount = Formats.CURRENCY.formatValue(avoir);
        ticket.setTextSize(2, 2);
        ticket.addNewLine(1, "AVOIR: " + avoirAmount);
        ticket.blankLine(2);
        // add padding
        ticket.blankLine(2);
        ticket.setTextSize(1, 1);
        ticket.addNewLine(2, dateFormatterFull.format(new Date()));
        // Feeds paper past the cutter so the date is not cut off.
        ticket.blankLine(4);
        ticket.cut();
        printTicket(printerCaisse.getIp(), printerCaisse.getNamePrinter(), printerCaisse.getType(), ticket, "AVOIR", "L'impression d'un avoir de " + avoirAmount + " a échoué.");
    }

    /**
     * The type strings must match exactly. Any other non-null value prints nothing and shows no
     * error. Only a null type shows errMsg.
     */
    public static void printTicket(String printerIP, String printerName, String PrinterType, Ticket2 ticket2, String errTitle, String errMsg) {
        if (PrinterType != null) {
            switch (PrinterType) {
                case "USB":
                    new ActionPrint(printerIP, printerName, true, false, false, ticket2, errTitle, errMsg).execute();
                    break;
                case "Réseau":
                    new ActionPrint(printerIP, printerName, false, false, true, ticket2, errTitle, errMsg).execute();
                    break;
                case "Serial":
                    new ActionPrint(printerIP, printerName, false, true, false, ticket2, errTitle, errMsg).execute();
                    break;
            }
        } else {
            // Shows the error for 1500 ms. A throwaway JFrame is passed as the owner.
            new NotifyWindow(new JFrame(), NotifyType.ERROR_NOTIFICATION, errMsg, 1500, NPosition.CENTER);
        }
    }

    /**
     * Same dispatch as the Ticket2 overload, for the older Ticket type.
     */
    public static void printTicket(String printerIP, String printerName, String PrinterType, Ticket ticket, String errTitle, String errMsg) {
        if (PrinterType != null) {
            switch (PrinterType) {
                case "USB":
                    new ActionPrint(printerIP, printerName, true, false, false, ticket, errTitle, errMsg).execute();
                    break;
                case "Réseau":
                    new ActionPrint(printerIP, printerName, false, false, true, ticket, errTitle, errMsg).execute();
                    break;
                case "Serial":
                    new ActionPrint(printerIP, printerName, false, true, false, ticket, errTitle, errMsg).execute();
                    break;
            }
        } else {
            new NotifyWindow(new JFrame(), NotifyType.ERROR_NOTIFICATION, errMsg, 1500, NPosition.CENTER);
        }
    }

    public static Bitmap getResizedBitmap(int targetW, int targetH,
                                          String imagePath) {
        // Get the dimensions of the bitmap
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        // This first pass only fills outWidth and outHeight; no pixel memory is allocated.
        bmOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, bmOptions);
        int photoW = bmOptions.outWidth;
        int photoH = bmOptions.outHeight;

        // Determine how much to scale down the image
        int scaleFactor = Math.min(photoW / targetW, photoH / targetH);

        // Decode the image file into a Bitmap sized to fill the view
        bmOptions.inJustDecodeBounds = false;
        bmOptions.inSampleSize = scaleFactor;

        Bitmap resized = null;
        // Returns null when the file cannot be decoded, and the method then returns null as well.
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath, bmOptions);
        if (bitmap != null) {
            // inSampleSize only reduces the decode by a power of two, so the final scale to the
            // exact target size happens here. The aspect ratio is not kept.
            resized = Bitmap.createScaledBitmap(bitmap, targetW, targetH, true);
        }

        return resized;
    }

    private void appendProduct(TicketLineInfo line, Ticket2 ticket) {
        String itemName;

        // 17 columns are left for the quantity prefix and the price/tax column. With TICKET_WIDTH
        // = 42, names are cut into 25-character slices. If TICKET_WIDTH is 17 or less,
        // sizeDesignation is 0 or negative and the division or substring below fails.
        int sizeDesignation = TICKET_WIDTH - 17;
        if (line.printName().length() > sizeDesignation) {
            // Counts full slices only. A 60-character name at width 25 gives 2 full slices (0-25,
            // 25-50), and the last 10 characters go on the priced line below. A name of exactly 50
            // characters leaves an empty remainder, so the price line shows only indentation.
            int nbrLignofProduct = line.printName().length() / sizeDesignation;
            for (int i = 0; i < nbrLignofProduct; i++) {
                String ligne = line.printName().substring(sizeDesignation * i, sizeDesignation * (i + 1));
                String itemName1;
                if (i == 0) {
                    if (line.getSizeProduct() != null) {
                        // One extra space is added when the quantity prints as a single character,
                        // so names line up under two-digit quantities.
                        itemName1 = ticket.formatMax(line.printMultiply() + (((line.getMultiply() + "").length() < 2) ? " " : "") + "  " + ligne + " - " + line.getSizeProduct());
                    } else {
                        itemName1 = ticket.formatMax(line.printMultiply() + (((line.getMultiply() + "").length() < 2) ? " " : "") + "  " + ligne);
                    }
                } else {
                    itemName1 = "    " + ligne;
                }
                // This counter tracks the printed rows for the order. Every addNewLine in these
                // helpers bumps it, so add to it whenever a row is added.
                nombreLignesInCammande += 1;
                ticket.addNewLine(0, itemName1);
            }
            itemName = "    " + line.printName().substring(sizeDesignation * nbrLignofProduct);
        } else {
            if (line.getSizeProduct() != null) {
                itemName = ticket.formatMax(line.printMultiply() + (((line.getMultiply() + "").length() < 2) ? " " : "") + "  " + line.printName() + " - " + line.getSizeProduct());
            } else {
                itemName = ticket.formatMax(line.printMultiply() + (((line.getMultiply() + "").length() < 2) ? " " : "") + "  " + line.printName());
            }

        }

        nombreLignesInCammande += 1;
        // The tax column shows the tax id plus one. getId() must parse as an integer, or
        // Integer.valueOf throws NumberFormatException.
        ticket.addNewLine(3, itemName, Formats.CURRENCY.formatValue(line.getPriceProduct() * line.getMultiply()) + "     " + (Integer.valueOf(line.getTaxInfo().getId()) + 1));
        for (OptionItemOrder supplement : line.getListSupplements()) {
            // Free supplements are left off the ticket. Only priced ones get a row.
            if (supplement.getPrice() == 0) {
                continue;
            }
            appendSupplement(supplement, ticket, Integer.valueOf(line.getTaxInfo().getId()) + 1);
        }
        // Discount goes on its own row and is not counted in nombreLignesInCammande.
        if (line.getValueDiscount() > 0) {
            ticket.addNewLine(0, line.getLabelDiscount() + "  -" + Formats.CURRENCY.formatValue(line.getDiscount()));
        }
    }

    private void appendProductToFacture(TicketLineInfo line, Ticket2 ticket) {
        String itemName;

        int sizeDesignation = TICKET_WIDTH - 17;
        if (line.printName().length() > sizeDesignation) {
            int nbrLignofProduct = line.printName().length() / sizeDesignation;
            for (int i = 0; i < nbrLignofProduct; i++) {
                String ligne = line.printName().substring(sizeDesignation * i, sizeDesignation * (i + 1));
                String itemName1;
                if (i == 0) {
                    if (line.getSizeProduct() != null) {
                        itemName1 = ticket.formatMax(line.printMultiply() + (((line.getMultiply() + "").length() < 2) ? " " : "") + "  " + ligne + " - " + line.getSizeProduct());
                    } else {
                        itemName1 = ticket.formatMax(line.printMultiply() + (((line.getMultiply() + "").length() < 2) ? " " : "") + "  " + ligne);
                    }
                } else {
                    itemName1 = "    " + ligne;
                }
                nombreLignesInCammande += 1;
                ticket.addNewLine(0, itemName1);
            }
            itemName = "    " + line.printName().substring(sizeDesignation * nbrLignofProduct);
        } else {
            if (line.getSizeProduct() != null) {
                itemName = ticket.formatMax(line.printMultiply() + (((line.getMultiply() + "").length() < 2) ? " " : "") + "  " + line.printName() + " - " + line.getSizeProduct());
            } else {
                itemName = ticket.formatMax(line.printMultiply() + (((line.getMultiply() + "").length() < 2) ? " " : "") + "  " + line.printName());
            }
        }
        // Two rows: the name row and the "H.T." row below it.
        nombreLignesInCammande += 2;
        ticket.addNewLine(0, itemName);
        // The stored price is treated as tax-inclusive. With price 12.00 and rate 0.20, the
        // excluded amount is 12.00 / 1.20 = 10.00.
        ticket.addNewLine(2, "H.T.   " + Formats.CURRENCY.formatValue(line.getPriceProduct() / (1.0 + line.getTaxInfo().getRate())) + "     TAUX TVA(" + line.getTaxInfo().getName() + ")");
        for (OptionItemOrder supplement : line.getListSupplements()) {
            if (supplement.getPrice() == 0) {
                continue;
            }
            appendSupplementToFacture(supplement, ticket, line.getTaxInfo());
        }
    }

    /**
     * taxeId is the tax column value already shifted by one by the caller, printed as is.
     */
    private void appendSupplement(OptionItemOrder line, Ticket2 ticket, int taxeId) {
        String itemName;
        int sizeDesignation = TICKET_WIDTH - 17;
        if (line.getNameSupplement().length() > sizeDesignation) {
            int nbrLignofProduct = line.getNameSupplement().length() / sizeDesignation;
            for (int i = 0; i < nbrLignofProduct; i++) {
                String ligne = line.getNameSupplement().substring(sizeDesignation * i, sizeDesignation * (i + 1));
                String itemName1;
                if (i == 0) {
                    // The wrapped first row has one fewer space before "---" than the short-name
                    // row at 259, so wrapped and unwrapped supplement names start one column
                    // apart.
                    itemName1 = ticket.formatMax(line.getNumberOption() + (((line.getNumberOption() + "").length() < 2) ? " " : "") + " ---" + ligne);
                } else {
                    itemName1 = "   " + ligne;
                }
                nombreLignesInCammande += 1;
                ticket.addNewLine(0, itemName1);
            }
            itemName = "    " + line.getNameSupplement().substring(sizeDesignation * nbrLignofProduct);
        } else {
            itemName = ticket.formatMax(line.getNumberOption() + (((line.getNumberOption() + "").length() < 2) ? " " : "") + "  ---" + line.getNameSupplement());
        }
        nombreLignesInCammande += 1;
        ticket.addNewLine(3, itemName, line.printPrice() + "     " + taxeId);
    }

    public int getNombreLignesInCammande() {
        return nombreLignesInCammande;
    }

    public void setNombreLignesInCammande(int nombreLignesInCammande) {
        this.nombreLignesInCammande = nombreLignesInCammande;
    }

    private void appendSupplementToFacture(OptionItemOrder line, Ticket2 ticket, TaxInfo taxe) {
        String itemName;
        int sizeDesignation = TICKET_WIDTH - 17;
        if (line.getNameSupplement().length() > sizeDesignation) {
            int nbrLignofProduct = line.getNameSupplement().length() / sizeDesignation;
            for (int i = 0; i < nbrLignofProduct; i++) {
                String ligne = line.getNameSupplement().substring(sizeDesignation * i, sizeDesignation * (i + 1));
                String itemName1;
                if (i == 0) {
                    itemName1 = ticket.formatMax(line.getNumberOption() + (((line.getNumberOption() + "").length() < 2) ? " " : "") + " ---" + ligne);
                } else {
                    itemName1 = "   " + ligne;
                }
                nombreLignesInCammande += 1;
                ticket.addNewLine(0, itemName1);
            }
            itemName = "    " + line.getNameSupplement().substring(sizeDesignation * nbrLignofProduct);
        } else {
            itemName = ticket.formatMax(line.getNumberOption() + (((line.getNumberOption() + "").length() < 2) ? " " : "") + "  ---" + line.getNameSupplement());
        }
        nombreLignesInCammande += 2;
        ticket.addNewLine(0, itemName);
        // Uses the parent product's tax, so the supplement price is split with the same rate as
        // its product.
        ticket.addNewLine(2, "H.T.   " + Formats.CURRENCY.formatValue(line.getPrice() / (1.0 + taxe.getRate())) + "     TAUX TVA(" + taxe.getName() + ")");
    }

    /**
     * Prints a framed block holding the type label, with an extra framed row for the bipper
     * number. A bipper of 0 means there is none.
     */
    private void addBloc(Ticket2 ticket, String type, int bipper) {
        ticket.blankLine(1);
        ticket.setTextSize(1, 1);
        // The box takes the middle 60% of the width, with 20% margins. At TICKET_WIDTH 42 that is
        // margin 8 and box 25. The bottom rows' extra "+1" spaces pad each row out to fill the
        // line.
        int sizeMargin = (int) (TICKET_WIDTH * 0.2);
        int sizeBloc = (int) (TICKET_WIDTH * 0.6);
        for (int h = 0; h < sizeMargin; h++) {
            ticket.append(" ");
        }
        for (int h = 0; h < sizeBloc; h++) {
            ticket.append("-");
        }
        for (int h = 0; h < sizeMargin + 1; h++) {
            ticket.append(" ");
        }

        if (bipper != 0) {
            for (int h = 0; h < sizeMargin; h++) {
                ticket.append(" ");
            }
            ticket.setTextSize(1, 3);
            ticket.append("|");
            ticket.setTextSize(1, 2);
            String str = " Bipper N° " + bipper + " ";
            // If the label is longer than the box, space is negative and no padding is written, so
            // the row overflows.
            int space = sizeBloc - str.length();
            for (int h = 0; h < space / 2; h++) {
                ticket.append(" ");
            }
            ticket.append(str);
            for (int h = 0; h < space / 2; h++) {
                ticket.append(" ");
            }
            ticket.setTextSize(1, 3);
            ticket.append("|");
            ticket.setTextSize(1, 2);
            for (int h = 0; h < sizeMargin + 1; h++) {
                ticket.append(" ");
            }
        }
        for (int h = 0; h < sizeMargin; h++) {
            ticket.append(" ");
        }
        ticket.setTextSize(1, 3);
        ticket.append("|");
        ticket.setTextSize(1, 2);
        // Pads the label with a space on each side before centring, so it never touches the
        // borders.
        type = " " + type + " ";
        int space = sizeBloc - type.length();
        int halfSpace = space / 2;
        for (int h = 0; h < halfSpace; h++) {
            ticket.append(" ");
        }
        ticket.append(type);
        // When the padding splits evenly, the right side drops one space. The text then rounds out
        // the row next to the taller "|" glyph.
        if (halfSpace * 2 + type.length() == sizeBloc) {
            halfSpace = halfSpace - 1;
        }
        for (int h = 0; h < halfSpace; h++) {
            ticket.append(" ");
        }
        ticket.setTextSize(1, 3);
        ticket.append("|");
        ticket.setTextSize(1, 1);
        for (int h = 0; h < sizeMargin + 1; h++) {
            ticket.append(" ");
        }
        for (int h = 0; h < sizeMargin + 1; h++) {
            ticket.append(" ");
        }
        for (int h = 0; h < sizeBloc; h++) {
            ticket.append("-");
        }
        for (int h = 0; h < sizeMargin + 1; h++) {
            ticket.append(" ");
        }
    }

    private void addNameProduit(Ticket2 ticket, TicketLineInfo product) {
        String str = "";
        String multiplicity = "";
        if (product.getSizeProduct() != null) {
            str = formatMax(" " + product.printName() + " - " + product.getSizeProduct());
        } else {
            str = formatMax(" " + product.printName());
        }
        // A quantity of exactly 1 prints as "1 X " instead of through printMultiply.
        if (product.getMultiply() == 1) {
            multiplicity = "1 X ";
        } else {
            multiplicity = product.printMultiply() + " X ";
        }
        str = multiplicity + str;
        // Short names are centred by padding half the slack on each side; odd slack loses one
        // space. Names as wide as the ticket go through addNewLine instead.
        if (str.length() < TICKET_WIDTH) {
            int numSpace = TICKET_WIDTH - str.length();
            for (int i = 0; i < numSpace / 2; i++) {
                ticket.append(" ");
            }
            ticket.append(str);
            for (int i = 0; i < numSpace / 2; i++) {
                ticket.append(" ");
            }
        } else {
            ticket.addNewLine(1, str);
        }
    }

}
