/*
 * Holds the grand totals recorded with one ticket as a Signed record: document number, timestamp,
 * running and perpetual totals, the ticket string, three tax amounts and a signature.
 * getSerializerRead builds one from a ten-column row, and toString writes every field as one
 * comma-separated line with a formatted date. getEntete lists the declared field names as a
 * header. getEmprinteWithoutPreviousSignature builds the footprint without the signature, and
 * getIdAndTable gives the label naming the table and id.
 */
package com.telvozo.pos.ticket;

import com.telvozo.basic.BasicException;
import com.telvozo.data.loader.DataRead;
import com.telvozo.data.loader.SerializerRead;
import com.telvozo.pos.forms.DataLogicSales;
import com.telvozo.pos.util.Signed;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;

public class GrandTotalTicket extends Signed {

    /**
     * The ten fields are declared in the same order as the constructor parameters, the row columns
     * and the toString output.
     */
    private String id;
    private String num_doc;
    private java.util.Date timestampGDH;
    private double cumul;
    private double cumulPerpetual;
    private String ticket;
    private double tva5;
    private double tva10;
    private double tva20;
    private String signature;

    public String getNum_doc() {
        return num_doc;
    }

    public void setNum_doc(String num_doc) {
        this.num_doc = num_doc;
    }

    public String getTicket() {
        return ticket;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    @Override
    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public GrandTotalTicket(
            String id,
            String num_doc,
            java.util.Date timestampGDH,
            double cumul,
            double cumulPerpetual,
            String ticket,
            double tva5,
            double tva10,
            double tva20,
            String signature
    ) {
        this.id = id;
        this.num_doc = num_doc;
        this.timestampGDH = timestampGDH;
        this.cumul = cumul;
        this.cumulPerpetual = cumulPerpetual;
        this.ticket = ticket;
        this.tva5 = tva5;
        this.tva10 = tva10;
        this.tva20 = tva20;
        this.signature = signature;
    }

    public GrandTotalTicket() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public java.util.Date getTimestampGDH() {
        return timestampGDH;
    }

    public void setTimestampGDH(java.util.Date timestampGDH) {
        this.timestampGDH = timestampGDH;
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
        // A null id makes this throw NullPointerException; other null fields, except the
        // timestamp, are written as the text null.
        StringBuilder builder = new StringBuilder(this.id);
        builder.append(",");
        builder.append(this.num_doc);
        builder.append(",");

        // A new formatter is made on each call and uses the JVM default time zone; a null
        // timestamp makes format throw NullPointerException.
        builder.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(this.timestampGDH));
        builder.append(",");

        builder.append(this.cumul);
        builder.append(",");

        builder.append(this.cumulPerpetual);
        builder.append(",");

        builder.append(this.ticket);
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
                // Column order: id, num_doc, timestamp, cumul, cumulPerpetual, ticket, tva5,
                // tva10, tva20, signature.
                return new GrandTotalTicket(
                        dr.getString(1),
                        dr.getString(2),
                        dr.getTimestamp(3),
                        dr.getDouble(4),
                        dr.getDouble(5),
                        dr.getString(6),
                        dr.getDouble(7),
                        dr.getDouble(8),
                        dr.getDouble(9),
                        dr.getString(10)
                );

            }
        };
    }

    public String getEntete() {
        // Only this class's declared fields are listed, not those of Signed, in whatever order the
        // runtime returns them.
        Field[] fields = GrandTotalTicket.class.getDeclaredFields();

        StringBuilder builder = new StringBuilder();

        int i = 0;
        for (Field field : fields) {

            if (i != 0) {
                builder.append(",");
            }

            builder.append(field.getName());
            i++;
        }

        return builder.toString();

    }

    public String getEmprinteWithoutPreviousSignature() {

        StringBuilder builderEmprinteGrandPeriode = new StringBuilder();

        // The cast to long drops the fraction instead of rounding: 12.5 gives 1250, but 0.29 * 100
        // is 28.999999999999996 as a double and gives 28, so switching to Math.round would change
        // such footprints.
        if (this.tva5 > 0) {
            builderEmprinteGrandPeriode.append("0550:").append((long) (this.tva5 * 100));
        }

        if (this.tva10 > 0) {

            if (this.tva5 > 0) {
                builderEmprinteGrandPeriode.append("|1000:").append((long) (this.tva10 * 100));
            } else {
                builderEmprinteGrandPeriode.append("1000:").append((long) (this.tva10 * 100));
            }
        }
        if (this.tva20 > 0) {
            if (this.tva10 > 0) {
                builderEmprinteGrandPeriode.append("|2000:").append((long) (this.tva20 * 100));
            } else {
                builderEmprinteGrandPeriode.append("2000:").append((long) (this.tva20 * 100));
            }

        }
        // The running total is truncated to cents the same way; with tva5 1.5, tva10 2.25, tva20
        // 0, cumul 3.75 and id T1 the footprint is 0550:150|1000:225,375, then the timestamp in
        // dateSignatureFormat, then ,T1.
        builderEmprinteGrandPeriode.append(",").append((long) (this.cumul * 100));
        builderEmprinteGrandPeriode.append(",").append(DataLogicSales.dateSignatureFormat.format(this.getTimestampGDH()));

        builderEmprinteGrandPeriode.append(",").append(this.id);

        return builderEmprinteGrandPeriode.toString();

    }

    @Override
    public String getIdAndTable() {
        // The label names the GRAND_TOTAL table and this record's id.
        return "GRAND_TOTAL identifie par " + this.getId();

    }

}
