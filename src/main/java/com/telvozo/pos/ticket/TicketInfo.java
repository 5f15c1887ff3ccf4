package com.telvozo.pos.ticket;

import com.telvozo.basic.BasicException;
import com.telvozo.data.loader.DataRead;
import com.telvozo.data.loader.SerializableRead;
import com.telvozo.format.Formats;
import com.telvozo.pos.customers.CustomerInfoExt;
import com.telvozo.pos.payment.PaymentInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An order (ticket): its lines, its payments, an order discount, and what the till records with
 * it (order type, status, table, pager, customer, delivery address, delivery person and time,
 * user, register).
 * <p>
 * Prices include tax. A line is worth its price times its quantity less its own discount
 * (TicketLineInfo.getDiscount). The order discount is taken off the sum of the lines: a percentage
 * of it when the discount type is "pourcentage", a plain amount otherwise. The taxes are worked
 * out per rate on the lines' share of the discounted total.
 */
public class TicketInfo implements SerializableRead, Cloneable {

    private String id;
    private int ticketId;
    private String type;
    private String modePayment;
    private String tempsLv;
    private Date date;
    private String activeCash;
    private UserInfo user;
    private int customerId;
    private CustomerInfoExt customer;
    private String status;
    private double totalOrder;
    private int address;
    private int numero_order;
    private int idTable;
    private TableInfo table;
    private double discount;
    private String typeDiscount;
    private int bipper;
    private String reason_cancel;
    private int invoice;
    private LivreurInfo livreur;
    private int origineCanceledTicket;
    private boolean accepted;
    private List<TicketLineInfo> lines;
    private List<PaymentInfo> payments;

    /**
     * An empty order: no lines, no payments, no discount, no table (-1) and no address (-1).
     */
    public TicketInfo() {
        lines = new ArrayList<>();
        payments = new ArrayList<>();
        // -1 means none for the table and the address, the same marker their database columns use.
        idTable = -1;
        address = -1;
    }

    /**
     * Reads the columns of the ticket queries of DataLogicOrder and DataLogicItems, in their order:
     * 1 T.ID, 2 T.TICKETTYPE (not kept), 3 T.TICKETID, 4 T.type, 5 T.modePayment, 6 T.tempsLv,
     * 7 R.DATENEW, 8 R.MONEY, 9 R.ATTRIBUTES (not kept), 10 P.ID and 11 P.NAME (the user, none when
     * the id is null), 12 CUSTOMER (-1 for none), 13 T.STATUS, 14 T.total, 15 address (-1 for none),
     * 16 T.numero_order, 17 idTable (-1 for none), 18 T.discount, 19 T.typediscount, 20 T.bipper,
     * 21 T.transferred (not kept), 22 T.reason_cancel, 23 invoice (0 for none), 24 ID_LIVREUR and
     * 25 NAME_LIVREUR (the delivery person, none when the id is null), 26 OrigineTicket (0 for
     * none), 27 T.accepted. Lines, payments, table and customer are loaded apart.
     */
    @Override
    public void readValues(DataRead dr) throws BasicException {
        id = dr.getString(1);
        ticketId = dr.getInt(3);
        type = dr.getString(4);
        modePayment = dr.getString(5);
        tempsLv = dr.getString(6);
        date = dr.getTimestamp(7);
        activeCash = dr.getString(8);
        // The user is made only when P.ID is not null; otherwise getUser returns null and column
        // 11 is never read.
        String userId = dr.getString(10);
        user = userId == null ? null : new UserInfo(userId, dr.getString(11));
        customerId = dr.getInt(12);
        status = dr.getString(13);
        totalOrder = dr.getDouble(14);
        address = dr.getInt(15);
        numero_order = dr.getInt(16);
        // Only the id is read, so getTable stays null until setTable is called, even when this id
        // is 0 or more.
        idTable = dr.getInt(17);
        discount = dr.getDouble(18);
        typeDiscount = dr.getString(19);
        bipper = dr.getInt(20);
        reason_cancel = dr.getString(22);
        invoice = dr.getInt(23);
        String livreurId = dr.getString(24);
        // In the same way, the delivery person is null when ID_LIVREUR is null.
        livreur = livreurId == null ? null : new LivreurInfo(livreurId, dr.getString(25));
        origineCanceledTicket = dr.getInt(26);
        accepted = dr.getBoolean(27);
    }

    /**
     * A copy with its own line and payment lists; the lines and payments themselves are shared.
     */
    @Override
    public TicketInfo clone() {
        try {
            // super.clone copies the fields only, so the date, user, customer, table and delivery
            // person stay shared with the original.
            TicketInfo t = (TicketInfo) super.clone();
            // Because the lists are new, adding or removing lines or payments on the copy leaves
            // the original's lists unchanged.
            t.lines = new ArrayList<>(lines);
            t.payments = new ArrayList<>(payments);
            return t;
        } catch (CloneNotSupportedException e) {
            // This cannot happen because the class implements Cloneable; wrapping it spares
            // callers a checked exception.
            throw new IllegalStateException(e);
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getTicketId() {
        return ticketId;
    }

    public void setTicketId(int ticketId) {
        this.ticketId = ticketId;
    }

    /**
     * The reference given to the card payment dialog: the ticket's id.
     */
    public String getTransactionID() {
        // Null until setId or readValues sets the id.
        return id;
    }

    /**
     * The pickup number of the order, which is its order number.
     */
    public int getPickupId() {
        return numero_order;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getModePayment() {
        return modePayment;
    }

    public void setModePayment(String modePayment) {
        this.modePayment = modePayment;
    }

    public String getTempsLv() {
        return tempsLv;
    }

    public void setTempsLv(String tempsLv) {
        this.tempsLv = tempsLv;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getActiveCash() {
        return activeCash;
    }

    public void setActiveCash(String activeCash) {
        this.activeCash = activeCash;
    }

    public UserInfo getUser() {
        return user;
    }

    public void setUser(UserInfo user) {
        this.user = user;
    }

    /**
     * The customer id read from the database, -1 for none.
     */
    public int getCustomerId() {
        return customerId;
    }

    public CustomerInfoExt getCustomer() {
        return customer;
    }

    public void setCustomer(CustomerInfoExt customer) {
        this.customer = customer;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * The total stored with the order in the database.
     */
    public double getTotalOrder() {
        return totalOrder;
    }

    public String printTotalOrder() {
        return Formats.CURRENCY.formatValue(totalOrder);
    }

    /**
     * The id of the delivery address, -1 for none.
     */
    public int getAddress() {
        return address;
    }

    public void setAddress(int address) {
        this.address = address;
    }

    public int getNumero_order() {
        return numero_order;
    }

    public void setNumero_order(int numero_order) {
        this.numero_order = numero_order;
    }

    /**
     * The id of the order's table, -1 for none.
     */
    public int getIdTable() {
        return idTable;
    }

    public TableInfo getTable() {
        return table;
    }

    /**
     * Sets the table and its id (-1 for no table).
     */
    public void setTable(TableInfo table) {
        this.table = table;
        // Keeps idTable in step with table; passing null clears both.
        this.idTable = table == null ? -1 : table.getId();
    }

    /**
     * The order discount as entered: a percentage when the type is "pourcentage", an amount
     * otherwise.
     */
    public double getDiscount() {
        return discount;
    }

    public void setDiscount(double discount) {
        this.discount = discount;
    }

    public String getTypeDiscount() {
        return typeDiscount;
    }

    public void setTypeDiscount(String typeDiscount) {
        this.typeDiscount = typeDiscount;
    }

    /**
     * The pager number, 0 for none.
     */
    public int getBipper() {
        return bipper;
    }

    public void setBipper(int bipper) {
        this.bipper = bipper;
    }

    public String getReason_cancel() {
        return reason_cancel;
    }

    /**
     * The invoice made for the order, 0 for none.
     */
    public int getInvoice() {
        return invoice;
    }

    public LivreurInfo getLivreur() {
        return livreur;
    }

    public void setLivreur(LivreurInfo livreur) {
        this.livreur = livreur;
    }

    /**
     * For a credit note, the number of the cancelled ticket it refers to; 0 otherwise.
     */
    public int getOrigineCanceledTicket() {
        return origineCanceledTicket;
    }

    public boolean isAccepted() {
        return accepted;
    }

    public List<TicketLineInfo> getLines() {
        return lines;
    }

    public void setLines(List<TicketLineInfo> lines) {
        // The list is stored as given, not copied, and a null list makes the totals and
        // getLinesCount throw.
        this.lines = lines;
    }

    public TicketLineInfo getLine(int index) {
        return lines.get(index);
    }

    public void setLine(int index, TicketLineInfo line) {
        lines.set(index, line);
    }

    public void addLine(TicketLineInfo line) {
        lines.add(line);
    }

    public int getLinesCount() {
        return lines.size();
    }

    /**
     * The number of articles: the quantities of the lines summed, separator lines (next) left out.
     */
    public int getNbrArticles() {
        double count = 0.0;
        for (TicketLineInfo line : lines) {
            if (!line.isNext()) {
                count += line.getMultiply();
            }
        }
        // The quantities are summed as a double and rounded once at the end. Math.round takes
        // halves up, so 2.5 gives 3.
        return (int) Math.round(count);
    }

    public List<PaymentInfo> getPayments() {
        return payments;
    }

    public void setPayments(List<PaymentInfo> payments) {
        this.payments = payments;
    }

    public void resetPayments() {
        // Makes a fresh list, so a list taken earlier from getPayments still holds the old
        // payments.
        payments = new ArrayList<>();
    }

    /**
     * The change to give back: the change of all payments summed.
     */
    public double getRetourMonnaie() {
        double change = 0.0;
        for (PaymentInfo payment : payments) {
            change += payment.getChange();
        }
        return change;
    }

    public String printRetourMonnaie() {
        return Formats.CURRENCY.formatValue(getRetourMonnaie());
    }

    /**
     * The value of a line: its price times its quantity, less its own discount.
     */
    private static double lineValue(TicketLineInfo line) {
        // The line's discount is an amount taken off after multiplying, not per unit: price 5.00,
        // quantity 3 and discount 2.00 give 13.00.
        return line.getPrice() * line.getMultiply() - line.getDiscount();
    }

    /**
     * The sum of the lines before the order discount.
     */
    public double getRealTotal() {
        // Worked out on every call, so any change to the lines shows at once in the totals and
        // taxes.
        double sum = 0.0;
        for (TicketLineInfo line : lines) {
            sum += lineValue(line);
        }
        return sum;
    }

    /**
     * The amount of the order discount: the percentage of the lines' sum for the type
     * "pourcentage", the discount itself for any other type. For example 10 "pourcentage" on
     * lines of 30.00 takes off 3.00.
     */
    private double getDiscountAmount() {
        // Compared case-sensitively with the literal first, so a null type or "Pourcentage" counts
        // as a plain amount.
        if ("pourcentage".equals(typeDiscount)) {
            return discount * getRealTotal() / 100;
        }
        return discount;
    }

    public String printDiscount() {
        return Formats.CURRENCY.formatValue(getDiscountAmount());
    }

    /**
     * The amount to pay, tax included: the lines' sum less the order discount.
     */
    public double getTotal() {
        // Nothing bounds it below: an amount discount of 40.00 on lines of 30.00 gives -10.00.
        return getRealTotal() - getDiscountAmount();
    }

    public String printTotal() {
        return Formats.CURRENCY.formatValue(getTotal());
    }

    /**
     * One tax line per rate, in the order the rates first appear in the lines (lines without tax
     * are left out). Each line counts for its value times the share of the order discount kept
     * (total / lines' sum); the base without tax of a rate is its tax-inclusive sum divided by
     * (1 + rate) and its tax is the difference. For example lines of 22.00 at 10 % and 12.00 at
     * 20 % with 10 % off the order give 19.80 at 10 % (base 18.00, tax 1.80) and 10.80 at 20 %
     * (base 9.00, tax 1.80).
     */
    public List<TaxLineInfo> getTaxes() {
        double realTotal = getRealTotal();
        // The part of the lines' sum kept after the order discount, e.g. 27.00 / 30.00 = 0.9. When
        // the lines sum to 0 it is 1, so nothing divides by zero.
        double share = realTotal == 0.0 ? 1.0 : getTotal() / realTotal;
        // Linked maps keep the order in which the rates first appear, and that order sets the
        // order of the tax lines.
        Map<String, TaxInfo> rates = new LinkedHashMap<>();
        Map<String, Double> sums = new LinkedHashMap<>();
        for (TicketLineInfo line : lines) {
            TaxInfo tax = line.getTaxInfo();
            if (tax != null) {
                // The first TaxInfo seen for an id supplies the name and rate. Later lines with
                // the same id but another rate still add to that id's sum.
                rates.putIfAbsent(tax.getId(), tax);
                sums.merge(tax.getId(), lineValue(line) * share, Double::sum);
            }
        }
        List<TaxLineInfo> taxes = new ArrayList<>();
        for (TaxInfo tax : rates.values()) {
            // Never null, since every id put in rates got a sum in the same pass.
            double sumTTC = sums.get(tax.getId());
            // Prices include tax, so the base is found by dividing: 21.60 at 0.2 gives 18.00.
            double sumHT = sumTTC / (1.0 + tax.getRate());
            // Nothing is rounded here, and the tax is taken as the difference so that base and tax
            // add up to sumTTC.
            taxes.add(new TaxLineInfo(tax.getId(), tax.getName(), sumHT, sumTTC, sumTTC - sumHT));
        }
        return taxes;
    }

    /**
     * The total without tax: the bases of all rates summed.
     */
    private double getSubTotal() {
        double sum = 0.0;
        // Calls getTaxes again on each call. Lines without tax are left out, so this base plus
        // getTax falls short of getTotal when such lines exist.
        for (TaxLineInfo tax : getTaxes()) {
            sum += tax.getSumHT();
        }
        return sum;
    }

    public String printSubTotal() {
        return Formats.CURRENCY.formatValue(getSubTotal());
    }

    /**
     * The tax of all rates summed.
     */
    private double getTax() {
        double sum = 0.0;
        for (TaxLineInfo tax : getTaxes()) {
            sum += tax.getAmount();
        }
        return sum;
    }

    public String printTax() {
        return Formats.CURRENCY.formatValue(getTax());
    }

    /**
     * The CSV header of the archived tickets, in the column order of toString.
     */
    public String getEntete() {
        // Keep this in step with toString: same columns, same order, same " , " separator.
        return "id , numero_order , date , type , status , total , discount , typeDiscount , user";
    }

    /**
     * The order as a row of the archived tickets file, with its stored total.
     */
    @Override
    public String toString() {
        // Writes the stored totalOrder, not getTotal, and null fields print as "null". A new
        // SimpleDateFormat is made on each call because one instance must not be shared across
        // threads.
        return id + " , " + numero_order + " , "
                + (date == null ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date)) + " , "
                + type + " , " + status + " , " + totalOrder + " , " + discount + " , " + typeDiscount + " , "
                + (user == null ? "" : user.getName());
    }
}
