package com.telvozo.pos.ticket;

import com.telvozo.basic.BasicException;
import com.telvozo.data.loader.DataRead;
import com.telvozo.data.loader.SerializerRead;

/**
 * What a ticket's receipt prints around its lines: the company block of the header (name,
 * address, Siret, NAF code, intra-community VAT number), the free header and footer texts, the
 * type of operation, and the ticket's document number, line count and how many times it has been
 * printed already.
 */
public class EnteteInfo {

    private String company;
    private String address;
    private String zipCode;
    private String city;
    private String country;
    private String siret;
    private String codeNAF;
    private String tvaIntra;
    private String header;
    private String footr;
    private String typeOperation;
    /**
     * This is the value as read. Nothing here counts a new print, so it changes only with a fresh
     * read.
     */
    private int nbPrint;
    /**
     * The line count comes from the query; it is not worked out from ticket lines here.
     */
    private int nb_lines;
    /**
     * A string keeps the leading zeros an int would drop: "00042" stays "00042", not 42.
     */
    private String numDoc;

    /**
     * The fourteen parameters follow the serializer's column order, and eleven strings sit in a
     * row, so swapping two of them still compiles.
     */
    public EnteteInfo(String company, String address, String zipCode, String city, String country, String siret, String codeNAF, String tvaIntra, String header, String footr, String typeOperation, int nbPrint, int nb_lines, String numDoc) {
        this.company = company;
        this.address = address;
        this.zipCode = zipCode;
        this.city = city;
        this.country = country;
        this.siret = siret;
        this.codeNAF = codeNAF;
        this.tvaIntra = tvaIntra;
        this.header = header;
        this.footr = footr;
        this.typeOperation = typeOperation;
        this.nbPrint = nbPrint;
        this.nb_lines = nb_lines;
        this.numDoc = numDoc;
    }

    public String getCompany() {
        return company;
    }

    public String getAddress() {
        return address;
    }

    public String getZipCode() {
        return zipCode;
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public String getSiret() {
        return siret;
    }

    public String getCodeNAF() {
        return codeNAF;
    }

    public String getTvaIntra() {
        return tvaIntra;
    }

    /**
     * The free text printed under the company block.
     */
    public String getHeader() {
        return header;
    }

    /**
     * The free text printed at the foot of the receipt.
     */
    public String getFootr() {
        return footr;
    }

    public String getTypeOperation() {
        return typeOperation;
    }

    /**
     * How many times the ticket was printed before; above 0 the receipt is a duplicate.
     */
    public int getNbPrint() {
        return nbPrint;
    }

    public int getNb_lines() {
        return nb_lines;
    }

    /**
     * The ticket's document number, a string of digits.
     */
    public String getNumDoc() {
        return numDoc;
    }

    /**
     * Columns in the constructor's order: 1 COMPANY, 2 ADDRESS, 3 ZIPCODE, 4 CITY, 5 COUNTRY,
     * 6 SIRET, 7 CODE_NAF, 8 TVA_INTRA, 9 HEADER, 10 FOOTER, 11 TYPE_OPERATION (strings),
     * 12 NB_PRINT, 13 NB_LINES (ints, not NULL), 14 NUM_DOC (string).
     */
    public static SerializerRead getSerializerRead() {
        return new SerializerRead() {
            @Override
            public Object readValues(DataRead dr) throws BasicException {
                // Columns are read by position only. Adding a column to the query means shifting
                // every later index here.
                return new EnteteInfo(dr.getString(1), dr.getString(2), dr.getString(3), dr.getString(4),
                        dr.getString(5), dr.getString(6), dr.getString(7), dr.getString(8), dr.getString(9),
                        dr.getString(10), dr.getString(11), dr.getInt(12), dr.getInt(13), dr.getString(14));
            }
        };
    }
}
