package com.telvozo.pos.ticket;

import com.telvozo.basic.BasicException;
import com.telvozo.data.loader.DataRead;
import com.telvozo.data.loader.SerializerRead;
import com.telvozo.format.Formats;

import java.util.Date;

/**
 * The cash register session: whether it is open, its opening float and closing cash, and who
 * opened and closed it and when.
 */
public class CaisseInfo {

    private int id;
    private boolean ouverte;
    private double fond_caisse;
    private double fond_close;
    private Date dateOpen;
    private Date dateClose;
    private UserInfo user_open;
    private UserInfo user_close;

    /**
     * user_open and user_close may be null; the serializer passes null when no user id was read.
     */
    public CaisseInfo(int id, boolean ouverte, double fond_caisse, double fond_close, Date dateOpen, Date dateClose, UserInfo user_open, UserInfo user_close) {
        this.id = id;
        this.ouverte = ouverte;
        this.fond_caisse = fond_caisse;
        this.fond_close = fond_close;
        this.dateOpen = dateOpen;
        this.dateClose = dateClose;
        this.user_open = user_open;
        this.user_close = user_close;
    }

    public int getId() {
        return id;
    }

    public boolean isOuverte() {
        return ouverte;
    }

    /**
     * The setters change only this object; nothing here writes the change back.
     */
    public void setOuverte(boolean ouverte) {
        this.ouverte = ouverte;
    }

    /**
     * The cash float put in the drawer at opening.
     */
    public double getFond_caisse() {
        return fond_caisse;
    }

    public void setFond_caisse(double fond_caisse) {
        this.fond_caisse = fond_caisse;
    }

    /**
     * Only the opening float gets a printed form, through Formats.CURRENCY; the stored double is
     * left unchanged.
     */
    public String printFondCaisse() {
        return Formats.CURRENCY.formatValue(fond_caisse);
    }

    /**
     * The cash counted in the drawer at closing.
     */
    public double getFond_close() {
        return fond_close;
    }

    public void setFond_close(double fond_close) {
        this.fond_close = fond_close;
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

    public UserInfo getUser_open() {
        return user_open;
    }

    public void setUser_open(UserInfo user_open) {
        this.user_open = user_open;
    }

    /**
     * The id of the user who opened the register, or null when no opener is set.
     */
    public String getUser_open_id() {
        return user_open == null ? null : user_open.getId();
    }

    /**
     * Null when the row had no closing user id.
     */
    public UserInfo getUser_close() {
        return user_close;
    }

    public void setUser_close(UserInfo user_close) {
        this.user_close = user_close;
    }

    /**
     * Columns: 1 ID (int), 2 OUVERTE (boolean), 3 FOND_CAISSE (double), 4 FOND_CLOSE (double),
     * 5 DATE_OPEN (timestamp), 6 DATE_CLOSE (timestamp), 7 id of the user who opened (string),
     * 8 that user's name, 9 id of the user who closed (string), 10 that user's name.
     * Columns 1 to 4 must not be NULL (COALESCE the two floats to 0); a NULL user id in column 7
     * or 9 gives a null user.
     */
    public static SerializerRead getSerializerRead() {
        return new SerializerRead() {
            @Override
            public Object readValues(DataRead dr) throws BasicException {
                // The ids are read first so that a name column is read only when its id is
                // present; a name without an id is dropped.
                String openId = dr.getString(7);
                String closeId = dr.getString(9);
                // Column 2 is read as a boolean, and that value becomes isOuverte.
                return new CaisseInfo(dr.getInt(1), dr.getBoolean(2), dr.getDouble(3), dr.getDouble(4),
                        dr.getTimestamp(5), dr.getTimestamp(6),
                        openId == null ? null : new UserInfo(openId, dr.getString(8)),
                        closeId == null ? null : new UserInfo(closeId, dr.getString(10)));
            }
        };
    }
}
