package com.telvozo.pos.ticket;

/**
 * One row of the delivered-orders table: the ticket's values already formatted as text, and
 * whether the row is ticked for cash-out. The getters are read by the table columns through their
 * property names.
 */
public class TicketInfoViewLivre {

    /**
     * Unlike TicketInfoViewLV, this row has no acceptance flag; it carries the tick box instead.
     */
    private String numOrder;
    private String hourOrder;
    private String prevueOrder;
    private String customerOrder;
    private String cityOrder;
    private String paymentOrder;
    private String totalOrder;
    private String serveurOrder;
    private String livreurOrder;
    private boolean selected;

    /**
     * A new row starts unticked.
     */
    public TicketInfoViewLivre(String numOrder, String hourOrder, String prevueOrder, String customerOrder, String cityOrder, String paymentOrder, String totalOrder, String serveurOrder, String livreurOrder) {
        this.numOrder = numOrder;
        this.hourOrder = hourOrder;
        this.prevueOrder = prevueOrder;
        this.customerOrder = customerOrder;
        this.cityOrder = cityOrder;
        this.paymentOrder = paymentOrder;
        this.totalOrder = totalOrder;
        this.serveurOrder = serveurOrder;
        this.livreurOrder = livreurOrder;
    }

    /**
     * Renaming a getter breaks the table column bound to its property name.
     */
    public String getNumOrder() {
        return numOrder;
    }

    public String getHourOrder() {
        return hourOrder;
    }

    public String getPrevueOrder() {
        return prevueOrder;
    }

    public String getCustomerOrder() {
        return customerOrder;
    }

    public String getCityOrder() {
        return cityOrder;
    }

    public String getPaymentOrder() {
        return paymentOrder;
    }

    public String getTotalOrder() {
        return totalOrder;
    }

    public String getServeurOrder() {
        return serveurOrder;
    }

    public String getLivreurOrder() {
        return livreurOrder;
    }

    /**
     * The tick is the only value that changes after construction; the text values are fixed.
     */
    public boolean isSelected() {
        return selected;
    }

    /**
     * Takes a boxed Boolean, so passing null throws NullPointerException when it is unboxed into
     * the field.
     */
    public void setSelectd(Boolean selected) {
        this.selected = selected;
    }
}
