package com.telvozo.pos.ticket;

import com.telvozo.basic.BasicException;
import com.telvozo.data.loader.DataRead;
import com.telvozo.data.loader.SerializerRead;

import java.util.Date;

/**
 * The Z record of a closed register session: its dates, who opened and closed it, its totals
 * without tax, of tax and with tax, and the running total at closing.
 */
public class CaisseZ {

    /**
     * id, cumul and the two UserInfo fields have no setters; only the serializer fills them.
     */
    private int id;
    private int caisse;
    private Date dateOpen;
    private Date dateClose;
    private String user_open_id;
    private String user_close_id;
    private UserInfo user_open;
    private UserInfo user_close;
    /**
     * The three amounts are stored as given; nothing here checks that HT plus tax equals TTC.
     */
    private double htAmount;
    private double taxAmount;
    private double ttcAmount;
    private double cumul;

    /**
     * An empty record; the closing code fills it through the setters before it is saved.
     */
    public CaisseZ() {
    }

    /**
     * This is 0 on a record built with the constructor and stays 0 until the record is read back.
     */
    public int getId() {
        return id;
    }

    /**
     * The id of the register session (CaisseInfo) this record closes.
     */
    public int getCaisse() {
        return caisse;
    }

    public void setCaisse(int caisse) {
        this.caisse = caisse;
    }

    public Date getDateOpen() {
        return dateOpen;
    }

    public void setDateOpen(Date dateOpen) {
        this.dateOpen = dateOpen;
    }

    public Date getDateClose() {
        return dateClose;
    }

    public void setDateClose(Date dateClose) {
        this.dateClose = dateClose;
    }

    public String getUser_open_id() {
        return user_open_id;
    }

    public void setUser_open_id(String user_open_id) {
        this.user_open_id = user_open_id;
    }

    public String getUser_close_id() {
        return user_close_id;
    }

    public void setUser_close_id(String user_close_id) {
        this.user_close_id = user_close_id;
    }

    /**
     * Set only on records read from the database; a record built at closing has only the ids.
     */
    public UserInfo getUser_open() {
        return user_open;
    }

    public UserInfo getUser_close() {
        return user_close;
    }

    public double getHtAmount() {
        return htAmount;
    }

    public void setHtAmount(double htAmount) {
        this.htAmount = htAmount;
    }

    public double getTaxAmount() {
        return taxAmount;
    }

    public void setTaxAmount(double taxAmount) {
        this.taxAmount = taxAmount;
    }

    public double getTtcAmount() {
        return ttcAmount;
    }

    public void setTtcAmount(double ttcAmount) {
        this.ttcAmount = ttcAmount;
    }

    /**
     * There is no setter, so a record built at closing keeps 0.0 here. The value comes only from
     * column 12.
     */
    public double getCumul() {
        return cumul;
    }

    /**
     * Columns: 1 ID (int), 2 CAISSE (int), 3 DATE_OPEN (timestamp), 4 DATE_CLOSE (timestamp),
     * 5 id of the user who opened (string), 6 that user's name, 7 id of the user who closed
     * (string), 8 that user's name, 9 HT amount, 10 tax amount, 11 TTC amount, 12 CUMUL (doubles).
     * Columns 1, 2 and 9 to 12 must not be NULL.
     */
    public static SerializerRead getSerializerRead() {
        return new SerializerRead() {
            @Override
            public Object readValues(DataRead dr) throws BasicException {
                // Fields are set directly because several have no setter; the nested class can
                // reach the private fields.
                CaisseZ z = new CaisseZ();
                z.id = dr.getInt(1);
                z.caisse = dr.getInt(2);
                z.dateOpen = dr.getTimestamp(3);
                z.dateClose = dr.getTimestamp(4);
                z.user_open_id = dr.getString(5);
                // Unlike CaisseInfo, a UserInfo is always built, even when column 5 is NULL. A
                // read record therefore never has a null user, though its id may be null.
                z.user_open = new UserInfo(z.user_open_id, dr.getString(6));
                z.user_close_id = dr.getString(7);
                // The same rule applies to the closing user, from columns 7 and 8.
                z.user_close = new UserInfo(z.user_close_id, dr.getString(8));
                z.htAmount = dr.getDouble(9);
                z.taxAmount = dr.getDouble(10);
                z.ttcAmount = dr.getDouble(11);
                z.cumul = dr.getDouble(12);
                return z;
            }
        };
    }
}
