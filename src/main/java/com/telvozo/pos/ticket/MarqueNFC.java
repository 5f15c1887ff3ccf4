package com.telvozo.pos.ticket;

import com.telvozo.basic.BasicException;
import com.telvozo.data.loader.DataRead;
import com.telvozo.data.loader.SerializerRead;

/**
 * The certified identity of the business (NF525 brand record): company name, address, Siret,
 * intra-community VAT number and NAF code, printed at the top of the register reports and shown
 * on the ticket setup page.
 */
public class MarqueNFC {

    /**
     * There are no setters, so a changed brand record takes a fresh read.
     */
    private String company;
    private String adresse1;
    private String adresse2;
    private String zipCode;
    private String city;
    private String country;
    private String siret;
    private String intraTVA;
    private String codeNAF;

    public MarqueNFC(String company, String adresse1, String adresse2, String zipCode, String city, String country, String siret, String intraTVA, String codeNAF) {
        this.company = company;
        this.adresse1 = adresse1;
        this.adresse2 = adresse2;
        this.zipCode = zipCode;
        this.city = city;
        this.country = country;
        this.siret = siret;
        this.intraTVA = intraTVA;
        this.codeNAF = codeNAF;
    }

    public String getCompany() {
        return company;
    }

    public String getAdresse1() {
        return adresse1;
    }

    public String getAdresse2() {
        return adresse2;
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

    public String getIntraTVA() {
        return intraTVA;
    }

    public String getCodeNAF() {
        return codeNAF;
    }

    /**
     * Columns in the constructor's order, all strings: 1 COMPANY, 2 ADRESSE1, 3 ADRESSE2,
     * 4 ZIPCODE, 5 CITY, 6 COUNTRY, 7 SIRET, 8 INTRA_TVA, 9 CODE_NAF.
     */
    public static SerializerRead getSerializerRead() {
        return new SerializerRead() {
            @Override
            public Object readValues(DataRead dr) throws BasicException {
                // All nine columns are strings, so two swapped columns read without error and only
                // show as misplaced text on the reports.
                return new MarqueNFC(dr.getString(1), dr.getString(2), dr.getString(3), dr.getString(4),
                        dr.getString(5), dr.getString(6), dr.getString(7), dr.getString(8), dr.getString(9));
            }
        };
    }
}
