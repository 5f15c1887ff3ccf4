/*
 * Holds the grand totals of one period as a Signed record: running and perpetual totals, three tax
 * amounts, a signature, a period type and a timestamp. getSerializerRead builds one from a
 * nine-column row, and toString writes the id, totals, tax amounts and signature as a
 * comma-separated line. getEntete lists the declared field names as a header.
 * getEmprinteWithoutPreviousSignature builds the footprint from the tax amounts, running total,
 * timestamp and id, without the signature, and getIdAndTable gives the label naming the table and
 * id.
 */
package com.telvozo.pos.ticket;

import com.telvozo.basic.BasicException;
import com.telvozo.data.loader.DataRead;
import com.telvozo.data.loader.SerializerRead;
import com.telvozo.pos.forms.DataLogicSales;
import com.telvozo.pos.util.Signed;

import java.lang.reflect.Field;
import java.util.Date;

public class GrandTotalPeriode extends Signed {

    private String id;

    private double cumul;

    private double cumulPerpetual;

    private double tva5;

    private double tva10;

    private double tva20;

    private String signature;

    private String typePeriode;
    
    private java.util.Date timestampGDH;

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


    /**
     * Overrides the Signed accessor, returning the signature held in this class's own field.
     */
    @Override
    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public GrandTotalPeriode(
            String id,
            double cumul,
            double cumulPerpetual,
            double tva5,
            double tva10,
            double tva20,
            String signature,
            String typePeriode,
            java.util.Date timestampGDH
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
    }

    public GrandTotalPeriode() {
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

        // A null id makes this throw NullPointerException; typePeriode and the timestamp are not
        // written.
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
        builder.append(this.signature);

        return builder.toString();
    }

    public static SerializerRead getSerializerRead() {
        return new SerializerRead() {
            public Object readValues(DataRead dr) throws BasicException {
                // Columns 1 to 9 must come in constructor order: id, cumul, cumulPerpetual, tva5,
                // tva10, tva20, signature, typePeriode and timestamp.
                return new GrandTotalPeriode(
                        dr.getString(1),
                        dr.getDouble(2),
                        dr.getDouble(3),
                        dr.getDouble(4),
                        dr.getDouble(5),
                        dr.getDouble(6),
                        dr.getString(7),
                        dr.getString(8),
                        dr.getTimestamp(9)
                );

            }
        };
    }

    public String getEntete() {
        // getDeclaredFields returns only fields declared in this class, not those of Signed, and
        // the Java API promises no particular order, so the header order comes from the runtime.
        Field[] fields = GrandTotalPeriode.class.getDeclaredFields();

        StringBuilder builder = new StringBuilder();

        int i = 0;
        for (Field field : fields) {

            // The counter puts a comma before every name but the first, so no comma leads or
            // trails.
            if (i != 0) {
                builder.append(",");
            }

            builder.append(field.getName());
            i++;
        }

        return builder.toString();

    }

    /**
     * The date is timestampGDH, so the footprint of the same record is the same from one call to
     * the next.
     */
    public String getEmprinteWithoutPreviousSignature() {

        // Only positive tax amounts are written, each rounded to cents: tva10 2.25, tva20 4, cumul
        // 6.25 and id P1 give 1000:225|2000:400,625, then the formatted timestamp, then ,P1.
        StringBuilder builderEmprinteGrandPeriode = new StringBuilder();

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
        builderEmprinteGrandPeriode.append(",").append(DataLogicSales.dateSignatureFormat.format(this.timestampGDH));
        // Ending with the id ties the footprint to this record, so two periods with the same
        // totals and time still give different strings.
        builderEmprinteGrandPeriode.append(",").append(this.id);

        return builderEmprinteGrandPeriode.toString();
    }


    @Override
    public String getIdAndTable(){
        // The label names the GRAND_TOTAL_PERIODE table and this record's id.
        return "GRAND_TOTAL_PERIODE identifie par " + this.getId();
    }
}
