/*
 * Writes lists of objects as CSV lines through Commons IO, one toString result per line. The
 * two-argument writer appends without a header, while the header writers replace the file and put
 * the header first. The signed writer also checks grand-total signatures.
 */
package com.telvozo.pos.util;

import com.telvozo.pos.forms.DataLogicSales;
import com.telvozo.pos.ticket.GrandTotalTicket;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class CSVUtil {
    
    /**
     * The third writeLines argument, true, appends to an existing file instead of overwriting it.
     */
    public static void writeStringsToCSVFile(File file, List lignes) throws IOException {
        List l = new ArrayList();
        for (Object ligne : lignes) {
            l.add(ligne.toString());
        }
        FileUtils.writeLines(file, l, true);
    }
    
    public static void writeStringsToCSVFile(File file, List lignes
            , String entete) throws IOException {
        List l = new ArrayList();
        l.add(entete);
        for (Object ligne : lignes) {
            l.add(ligne.toString());
        }
        FileUtils.writeLines(file, l);
    }
    
    /**
     * An empty list writes only the header, and the first row is never checked. For each later
     * row, its print plus ",O," plus the previous row's signature goes to DataLogicSales.signer. A
     * different result journals event 90, but the row is still written.
     */
    public static void writeSignedStringsToCSVFile(File file, 
            List<GrandTotalTicket> lignes, String entete, String idUser) throws IOException {
        List<String> l = new ArrayList();
        l.add(entete);
        int index = 0;
        if (lignes.size() > 0) {
            GrandTotalTicket previousSigned = lignes.get(0);
            String emprinte="";
            for (GrandTotalTicket ligne : lignes) {
                l.add(ligne.toString());
                // check each signature against the one of the previous line
                if (index != 0) {
                    emprinte = ligne.getEmprinteWithoutPreviousSignature() 
                            + "," + "O" + "," + previousSigned.getSignature();
                    if (!DataLogicSales.signer(emprinte)
                            .equals(ligne.getSignature())) {
                        Journal.writeToJET(new Event(90, "Détection d’un défaut d’intégrité",
                                idUser, "Table contenant le défaut", new Date().getTime(), ligne.getIdAndTable()));
                    }

                }
                index++;
                previousSigned = ligne;
            }
        }
        FileUtils.writeLines(file, l);
        
    }
}
