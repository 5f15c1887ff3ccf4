/*
 * Adds product, option, ticket-sync and period-closing queries on top of DataLogicSales, using its
 * inherited session s and helpers. Lookups by id return maps that stay empty when nothing matches.
 * The sync methods set two flags on TICKETS, and the two order loaders select tickets by those
 * flags. Both loaders run through orderLoaderByQuery, which can rebuild each ticket's table, lines
 * and typed payments. isClotured compares the current period with the last closing, and
 * copieIngredient copies an ingredient group together with its items.
 */
package com.telvozo.pos.forms;

import com.telvozo.basic.BasicException;
import com.telvozo.data.loader.DataParams;
import com.telvozo.data.loader.Datas;
import com.telvozo.data.loader.PreparedSentence;
import com.telvozo.data.loader.SerializerReadBasic;
import com.telvozo.data.loader.SerializerReadClass;
import com.telvozo.data.loader.SerializerWriteParams;
import com.telvozo.data.loader.StaticSentence;
import com.telvozo.pos.payment.PaymentInfo;
import com.telvozo.pos.payment.PaymentInfoCash_original;
import com.telvozo.pos.payment.PaymentInfoTicket;
import com.telvozo.pos.payment.PaymentInfoTicket_1;
import com.telvozo.pos.ticket.GrandTotalPeriode;
import com.telvozo.pos.ticket.PaymentLine;
import com.telvozo.pos.ticket.SupplementInfo;
import com.telvozo.pos.ticket.SupplementItemInfo;
import com.telvozo.pos.ticket.TicketInfo;
import com.telvozo.pos.ticket.TicketLineInfo;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DataLogicItems extends DataLogicSales{
    /**
     * Does nothing beyond the superclass constructor, which may throw SQLException.
     */
    public DataLogicItems() throws SQLException {
    }

    /**
     * Returns an empty map when no product has this id; otherwise the keys are item_id, item_name,
     * price_buy, category_id and category_name.
     */
    public Map<String, Object> getItemInfoById(final int id) throws BasicException {
        Map<String, Object> data = new HashMap<>();
        String q = "SELECT P.ID AS ID_PRODUCT, P.NAME AS NAME_PRODUCT, P.PRICEBUY, C.ID AS ID_CATEGORY, C.NAME AS CATEGORY_NAME FROM PRODUCTS P LEFT JOIN CATEGORIES C ON C.ID = P.CATEGORY WHERE P.ID = ? ";
        // find returns one row or null, and the Datas array must follow the SELECT column order:
        // INT, STRING, DOUBLE, INT, STRING.
        Object[] record =  (Object[]) new StaticSentence(s, q, SerializerWriteParams.INSTANCE, new SerializerReadBasic(new Datas[] {Datas.INT, Datas.STRING, Datas.DOUBLE, Datas.INT, Datas.STRING })).find(new DataParams() { @Override
        public void writeValues() throws BasicException { setInt(1, id);
        }

        });
        if (record != null) {
            data.put("item_id", (int) record[0]);
            data.put("item_name", (String) record[1]);
            data.put("price_buy", (double) record[2]);
            // Cast to Integer rather than int, because the LEFT JOIN leaves the category columns
            // null when a product has no category.
            data.put("category_id", (Integer) record[3]);
            data.put("category_name", (String) record[4]);
        }

        return data;
    }

    /**
     * Same pattern as getItemInfoById for a supplement item, and it returns an empty map when the
     * id is unknown.
     */
    public Map<String, Object> getOptionInfoById(final int idOption) throws BasicException {
        Map<String, Object> data = new HashMap<>();
        String q = " SELECT SI.id AS ID, SI.name AS NAME, S.id AS ID_CATEGORY, S.name AS CATEGORY_NAME FROM SUPPLEMENT_ITEM SI LEFT JOIN SUPPLEMENT S ON S.id = SI.id_supplement WHERE SI.id = ?";
        Object[] record =  (Object[]) new StaticSentence(s, q, SerializerWriteParams.INSTANCE, new SerializerReadBasic(new Datas[] {Datas.INT, Datas.STRING, Datas.INT, Datas.STRING })).find(new DataParams() { @Override
        public void writeValues() throws BasicException { setInt(1, idOption);} });
        if (record != null) {
            data.put("option_id", (int) record[0]);
            data.put("option_name", (String) record[1]);
            // Boxed Integer, because the LEFT JOIN to SUPPLEMENT can leave it null.
            data.put("category_id", (Integer) record[2]);
            data.put("category_name", (String) record[3]);
        }
        return data;
    }

    /**
     * Writes to the caisse row whose token equals AppLocal.token, so AppLocal.token must be set
     * first or no row changes.
     */
    public void updateUserKeenIo(final String userKeenIo) throws BasicException {
        new PreparedSentence(s,"UPDATE  caisse SET user_keenio_id = ? WHERE token = ?", SerializerWriteParams.INSTANCE).exec(new DataParams() { @Override
        public void writeValues() throws BasicException {
            setString(1,userKeenIo);
            setString(2,AppLocal.token);
        } });
    }


    /**
     * Returns null both when no caisse row matches AppLocal.token and when the stored column is
     * null.
     */
    public String getUserKeenIo() throws BasicException {
        String data = null;
        String q = "SELECT user_keenio_id FROM caisse  WHERE token = ? ";
        Object[] record =  (Object[]) new StaticSentence(s, q, SerializerWriteParams.INSTANCE, new SerializerReadBasic(new Datas[] {Datas.STRING})).find(new DataParams() {
            @Override
            public void writeValues() throws BasicException {  setString(1, AppLocal.token); } });

        if (record != null) {
            data = (String) record[0];
        }
        return data;
    }

    /**
     * loadOrderNotSynchronized selects only tickets whose is_sync_keenio is 0, so setting it true
     * removes a ticket from that list.
     */
    public void setTicketSynchronized(final String ticket_id, final boolean is_sync) throws BasicException {
        new PreparedSentence(s,"UPDATE TICKETS SET is_sync_keenio = ? WHERE ID = ?", SerializerWriteParams.INSTANCE).exec(new DataParams() { @Override
        public void writeValues() throws BasicException {
            setBoolean(1,is_sync);
            setString(2,ticket_id);
        } });
    }

    /**
     * loadOrderSynchronizedToUnattach selects cancelled tickets whose is_sync_keenio and
     * detach_sync_keenio are both 1, so this flag controls whether a ticket appears there.
     */
    public void unsetTicketSynchronized(final String ticket_id, final boolean value) throws BasicException {
        new PreparedSentence(s,"UPDATE TICKETS SET detach_sync_keenio = ? WHERE ID = ?", SerializerWriteParams.INSTANCE).exec(new DataParams() { @Override
        public void writeValues() throws BasicException {
            setBoolean(1,value);
            setString(2,ticket_id);
        } });
    }

    /**
     * Maps each row to TicketInfo through SerializerReadClass, so the SELECT column order must
     * match what TicketInfo reads. With has_detail false, tickets come back without table, lines
     * or payments.
     */
    private List<TicketInfo> orderLoaderByQuery(String query, boolean has_detail) throws BasicException {
        List<TicketInfo> tickets =  new PreparedSentence(s, query, null, new SerializerReadClass(TicketInfo.class)).list();
        int idTable;
        TicketInfo ticket;
        if (has_detail) {
            Iterator<TicketInfo> iterator = tickets.iterator();
            while (iterator.hasNext()) {
                ticket = (TicketInfo) iterator.next();
                if (ticket != null ) {
                    idTable =ticket.getIdTable();
                    // -1 comes from the COALESCE(T.idTable, -1) in the queries and means the
                    // ticket has no table, so the ticket's table is set to null.
                    ticket.setTable(( idTable == -1 ) ? null : this.loadTable(idTable));
                    List<TicketLineInfo> lines = super.loadLines(ticket.getId());
                    List<PaymentLine> payments = super.loadPaymentByTicket(ticket.getId());
                    List<PaymentInfo> paymentsInfo = new ArrayList<>();
                    Iterator<PaymentLine> iterator2 = payments.iterator();
                    while (iterator2.hasNext()) {
                        PaymentLine next = (PaymentLine) iterator2.next();
                        double value = next.getM_PaymentValue();
                        // Maps stored type names to payment objects. "Espece" and "cash" become
                        // cash, "cheque", "CB" and "Avoir" become PaymentInfoTicket_1 with that
                        // name, and "Ticket Resto" becomes PaymentInfoTicket. Any other type is
                        // dropped, so stored rows of cash 10 and "Other" 5 yield one cash payment
                        // of 10.
                        if(next.getM_PaymentType().equals("Espece") ||next.getM_PaymentType().equals("cash") ){
                            paymentsInfo.add(new PaymentInfoCash_original(value, value));
                        } else {
                            if(next.getM_PaymentType().equals("cheque") ){
                                paymentsInfo.add(new PaymentInfoTicket_1(value, "cheque", value));
                            } else {
                                if(next.getM_PaymentType().equals("CB") ){
                                    paymentsInfo.add(new PaymentInfoTicket_1(value, "CB", value));
                                } else {
                                    if(next.getM_PaymentType().equals("Ticket Resto") ){
                                        paymentsInfo.add(new PaymentInfoTicket(value, value));
                                    } else{
                                        if(next.getM_PaymentType().equals("Avoir")){
                                            paymentsInfo.add(new PaymentInfoTicket_1(value, "Avoir", value));
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Replaces the ticket's payments and lines with the freshly loaded ones.
                    ticket.setPayments(paymentsInfo);
                    ticket.setLines(lines);
                }
            }
        }
        return tickets;
    }

    public final List<TicketInfo> loadOrderNotSynchronized() throws BasicException {
        // COALESCE defaults turn null customer, address and table into -1 and null invoice and
        // origin ticket into 0. Only paid tickets with status 'paid' that are not yet synced are
        // selected, newest first.
        String q = "SELECT T.ID, T.TICKETTYPE, T.TICKETID, T.type, T.modePayment, T.tempsLv, R.DATENEW, R.MONEY, R.ATTRIBUTES, P.ID, P.NAME, "+ AppLocal.SQLFunction+ "(T.CUSTOMER, -1) as CUSTOMER, T.STATUS, T.total, "+ AppLocal.SQLFunction+ "(T.address, -1) as address,T.numero_order, "+ AppLocal.SQLFunction+ "(T.idTable, -1) as idTable,T.discount, T.typediscount, T.bipper, T.transferred, T.reason_cancel, "+ AppLocal.SQLFunction+ "(T.invoice , 0) as invoice , PL.ID as ID_LIVREUR, PL.NAME as NAME_LIVREUR, "+ AppLocal.SQLFunction+ "(T.canceled_ticket_id_Int,0) as OrigineTicket,T.accepted FROM RECEIPTS R JOIN TICKETS T ON R.ID = T.ID JOIN caisse C ON T.caisse = C.ID LEFT OUTER JOIN PEOPLE P ON T.PERSON = P.ID LEFT OUTER JOIN PEOPLE PL ON T.livreur = PL.ID WHERE paid = 1 AND STATUS = 'paid' AND is_sync_keenio = 0 ORDER BY R.DATENEW desc ";
        return orderLoaderByQuery(q, true);
    }

    public List<TicketInfo> loadOrderSynchronizedToUnattach() throws BasicException {
        String q = "SELECT T.ID, T.TICKETTYPE, T.TICKETID, T.type, T.modePayment, T.tempsLv, R.DATENEW, R.MONEY, R.ATTRIBUTES, P.ID, P.NAME, "+ AppLocal.SQLFunction+ "(T.CUSTOMER, -1) as CUSTOMER, T.STATUS, T.total, "+ AppLocal.SQLFunction+ "(T.address, -1) as address,T.numero_order, "+ AppLocal.SQLFunction+ "(T.idTable, -1) as idTable,T.discount, T.typediscount, T.bipper, T.transferred, T.reason_cancel, "+ AppLocal.SQLFunction+ "(T.invoice , 0) as invoice , PL.ID as ID_LIVREUR, PL.NAME as NAME_LIVREUR, "+ AppLocal.SQLFunction+ "(T.canceled_ticket_id_Int,0) as OrigineTicket,T.accepted FROM RECEIPTS R JOIN TICKETS T ON R.ID = T.ID JOIN caisse C ON T.caisse = C.ID LEFT OUTER JOIN PEOPLE P ON T.PERSON = P.ID LEFT OUTER JOIN PEOPLE PL ON T.livreur = PL.ID WHERE STATUS = 'cancel' AND is_sync_keenio = 1 AND detach_sync_keenio = 1 ORDER BY R.DATENEW desc ";
        // Detail is not loaded, so these tickets carry only the header columns.
        return orderLoaderByQuery(q, false);
    }

    /**
     * Returns false when no closing exists, when typePeriode is not "j", "m" or "a", or when
     * loading the last closing throws BasicException, which is logged.
     */
    public boolean isClotured(final String typePeriode) {
        boolean isClotured = false;

        try {
            GrandTotalPeriode lastGrandTotalPeriode = getLastGrandTotalPeriode(typePeriode);
            if (lastGrandTotalPeriode != null) {
                Date lastClotureDate = lastGrandTotalPeriode.getTimestampGDH();
                Date toDay = new Date();
                switch (typePeriode) {
                    case "j":
                        // Both dates are formatted with the same period formatter and compared as
                        // integers. If today formats to a number no greater than the last
                        // closing's, the period counts as closed. new Integer throws
                        // NumberFormatException if the formatted text is not numeric.
                        if(new Integer(idJoursPeriode.format(toDay)) <=  new Integer(idJoursPeriode.format(lastClotureDate)))
                            isClotured = true;
                        break;
                    case "m":
                        if(new Integer(idMoisPeriode.format(toDay)) <=  new Integer(idMoisPeriode.format(lastClotureDate)))
                            isClotured = true;
                        break;
                    case "a":
                        if(new Integer(idAnnePeriode.format(toDay)) <=  new Integer(idAnnePeriode.format(lastClotureDate)))
                            isClotured = true;
                        break;
                    default:
                        break;
                }
            }
        } catch (BasicException ex) {
            Logger.getLogger(DataLogicItems.class.getName()).log(Level.SEVERE, null, ex);
        }
        return isClotured;
    }

    /**
     * Reads the source group's id before adding the copy, then loads the source group's items by
     * that id. Each item is pointed at the id of the group returned by addGroupeOption and added
     * through addOption.
     */
    public void copieIngredient(SupplementInfo gIngredient) throws BasicException, SQLException  {
        int idIngredient = gIngredient.getiD();
        SupplementInfo gOption = addGroupeOption(gIngredient);
        List<SupplementItemInfo> items = getIngredientsItem(idIngredient);
        for(SupplementItemInfo item : items){
            item.setId_supplement(gOption.getiD());
            addOption(item);
        }
    }
}
