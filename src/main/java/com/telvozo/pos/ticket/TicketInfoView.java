package com.telvozo.pos.ticket;

/**
 * One row of an order table (order tracking, reprint, invoice): the ticket's values already
 * formatted as text. The getters are read by the table columns through their property names.
 */
public class TicketInfoView {

    /**
     * The order number is kept as an int here, while the delivery views keep it as text.
     */
    private int numOrder;
    private String tableOrder;
    private String dateOrder;
    private String hourOrder;
    private String typeOrder;
    private String etatOrder;
    private String totalOrder;
    private String serveurOrder;

    public TicketInfoView(int numOrder, String tableOrder, String dateOrder, String hourOrder, String typeOrder, String etatOrder, String totalOrder, String serveurOrder) {
        this.numOrder = numOrder;
        this.tableOrder = tableOrder;
        this.dateOrder = dateOrder;
        this.hourOrder = hourOrder;
        this.typeOrder = typeOrder;
        this.etatOrder = etatOrder;
        this.totalOrder = totalOrder;
        this.serveurOrder = serveurOrder;
    }

    /**
     * The table binds each column to a property name, so renaming a getter such as getTotalOrder
     * empties the column that reads "totalOrder".
     */
    public int getNumOrder() {
        return numOrder;
    }

    public String getTableOrder() {
        return tableOrder;
    }

    public String getDateOrder() {
        return dateOrder;
    }

    public String getHourOrder() {
        return hourOrder;
    }

    public String getTypeOrder() {
        return typeOrder;
    }

    public String getEtatOrder() {
        return etatOrder;
    }

    public String getTotalOrder() {
        return totalOrder;
    }

    public String getServeurOrder() {
        return serveurOrder;
    }
}
