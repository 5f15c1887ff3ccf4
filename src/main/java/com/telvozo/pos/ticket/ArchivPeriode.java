/*
 * Holds the totals of one archived period: a running total, a perpetual total, three tax amounts,
 * a signature, a period type, a timestamp and a chemin string. getSerializerRead builds one from a
 * database row, and toString writes all ten fields as one comma-separated line.
 * getEmprinteWithoutPreviousSignature builds the footprint string from the tax amounts, the
 * running total and the timestamp, leaving out the signature.
 */
package com.telvozo.pos.ticket;

import com.telvozo.basic.BasicException;
import com.telvozo.data.loader.DataRead;
import com.telvozo.data.loader.SerializerRead;
import com.telvozo.pos.forms.DataLogicSales;

import java.util.Date;

public class ArchivPeriode{

    private String id;

    private double cumul;

    private double cumulPerpetual;

    /**
     * Together with tva10 and tva20, reported in the footprint under the labels 0550, 1000 and
     * 2000.
     */
    private double tva5;

    private double tva10;

    private double tva20;

    private String signature;

    private String typePeriode;
    
    private java.util.Date timestampGDH;
    
    private String chemin;

    public String getTypePeriode() {
        return typePeriode;
    }

    public void setTypePeriode(String typePeriode) {
        this.typePeriode = typePeriode;
    }

    public java.util.Date getTimestampGDH() {
        return timestampGDH;
    }

    public void setTimestampGDH(java.util.Date timestampGDH) {
        this.timestampGDH = timestampGDH;
    }


    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public ArchivPeriode(
            String id,
            double cumul,
            double cumulPerpetual,
            double tva5,
            double tva10,
            double tva20,
            String signature,
            String typePeriode,
            java.util.Date timestampGDH,
            String chemin
    ) {
        this.id = id;
        this.cumul = cumul;
        this.cumulPerpetual = cumulPerpetual;
        this.tva5 = tva5;
        this.tva10 = tva10;
        this.tva20 = tva20;
        this.signature = signature;
        this.typePeriode = typePeriode;
        this.timestampGDH = timestampGDH;
        this.chemin = chemin;
    }

    public ArchivPeriode() {
    }


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public double getCumul() {
        return cumul;
    }

    public void setCumul(double cumul) {
        this.cumul = cumul;
    }

    public double getCumulPerpetual() {
        return cumulPerpetual;
    }

    public void setCumulPerpetual(double cumulPerpetual) {
        this.cumulPerpetual = cumulPerpetual;
    }

    public double getTva5() {
        return tva5;
    }

    public void setTva5(double tva5) {
        this.tva5 = tva5;
    }

    public double getTva10() {
        return tva10;
    }

    public void setTva10(double tva10) {
        this.tva10 = tva10;
    }

    public double getTva20() {
        return tva20;
    }

    public void setTva20(double tva20) {
        this.tva20 = tva20;
    }

    @Override
    public String toString() {

        // A null id makes this constructor throw NullPointerException, since StringBuilder(String)
        // does not accept null; other null fields are written as the text null.
        StringBuilder builder = new StringBuilder(this.id);

        builder.append(",");
        builder.append(this.cumul);

        builder.append(",");
        builder.append(this.cumulPerpetual);

        builder.append(",");
        builder.append(this.tva5);

        builder.append(",");
        builder.append(this.tva10);

        builder.append(",");
        builder.append(this.tva20);

        builder.append(",");
        // From here the order differs from the constructor: typePeriode, chemin, signature, then
        // timestamp.
        builder.append(this.typePeriode);

        builder.append(",");
        builder.append(this.chemin);

        builder.append(",");
        builder.append(this.signature);

        builder.append(",");
        // The Date is appended through its own toString, not through the signature date format.
        builder.append(this.timestampGDH);

        // The trailing comma leaves every line ending in a comma.
        builder.append(",");

        return builder.toString();
    }
    

    public static SerializerRead getSerializerRead() {
        return new SerializerRead() {
            @Override
            public Object readValues(DataRead dr) throws BasicException {
                // Columns 1 to 10 must come in constructor order: id, cumul, cumulPerpetual, the
                // three tax amounts, signature, typePeriode, timestamp and chemin.
                return new ArchivPeriode(
                        dr.getString(1),
                        dr.getDouble(2),
                        dr.getDouble(3),
                        dr.getDouble(4),
                        dr.getDouble(5),
                        dr.getDouble(6),
                        dr.getString(7),
                        dr.getString(8),
                        dr.getTimestamp(9),
                        dr.getString(10)
                );

            }
        };
    }

    public String getEmprinteWithoutPreviousSignature() {



        // Tax amounts that are zero or negative are left out of the footprint; with tva5 1.5,
        // tva10 2.25, tva20 0 and cumul 3.75 the result is 0550:150|1000:225,375, then the
        // formatted timestamp, then ,archivage.
        StringBuilder builderEmprinteGrandPeriode = new StringBuilder();

        // Amounts are rounded to the cent, so 0.29, slightly under in binary, gives 29.
        if (this.tva5 > 0) {
            builderEmprinteGrandPeriode.append("0550:").append(Math.round(this.tva5 * 100));
        }

        if (this.tva10 > 0) {

            if (this.tva5 > 0) {
                builderEmprinteGrandPeriode.append("|1000:").append(Math.round(this.tva10 * 100));
            } else {
                builderEmprinteGrandPeriode.append("1000:").append(Math.round(this.tva10 * 100));
            }
        }
        if (this.tva20 > 0) {
            if (this.tva10 > 0) {
                builderEmprinteGrandPeriode.append("|2000:").append(Math.round(this.tva20 * 100));
            } else {
                builderEmprinteGrandPeriode.append("2000:").append(Math.round(this.tva20 * 100));
            }

        }
        builderEmprinteGrandPeriode.append(",").append(Math.round(this.cumul * 100));
        // The timestamp is formatted with the shared dateSignatureFormat of DataLogicSales, so the
        // footprint text depends on that format.
        builderEmprinteGrandPeriode.append(",").append(DataLogicSales.dateSignatureFormat.format(this.timestampGDH));
        // A fixed word closes the footprint where GrandTotalPeriode and GrandTotalTicket put the
        // id, so this footprint does not depend on id.
        builderEmprinteGrandPeriode.append(",").append("archivage");

        return builderEmprinteGrandPeriode.toString();
    }   
    

}
