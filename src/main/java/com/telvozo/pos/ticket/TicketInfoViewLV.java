package com.telvozo.pos.ticket;

/**
 * One row of a delivery or call-centre order table: the ticket's values already formatted as
 * text, with the planned delivery time (prevueOrder) and "true" or "false" for an accepted order.
 * The getters are read by the table columns through their property names.
 */
public class TicketInfoViewLV {

    private String numOrder;
    private String hourOrder;
    private String prevueOrder;
    private String customerOrder;
    private String cityOrder;
    private String paymentOrder;
    private String totalOrder;
    private String serveurOrder;
    private String livreurOrder;
    /**
     * Kept as the text "true" or "false", not a boolean, so compare it with "true".equals(...).
     */
    private String orderAccepted;

    /**
     * Every argument is a String, so two swapped arguments still compile. The order must follow
     * the field list, number first and acceptance last.
     */
    public TicketInfoViewLV(String numOrder, String hourOrder, String prevueOrder, String customerOrder, String cityOrder, String paymentOrder, String totalOrder, String serveurOrder, String livreurOrder, String orderAccepted) {
        this.numOrder = numOrder;
        this.hourOrder = hourOrder;
        this.prevueOrder = prevueOrder;
        this.customerOrder = customerOrder;
        this.cityOrder = cityOrder;
        this.paymentOrder = paymentOrder;
        this.totalOrder = totalOrder;
        this.serveurOrder = serveurOrder;
        this.livreurOrder = livreurOrder;
        this.orderAccepted = orderAccepted;
    }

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
     * Renaming any getter breaks the table column bound to its property name.
     */
    public String getOrderAccepted() {
        return orderAccepted;
    }
}
