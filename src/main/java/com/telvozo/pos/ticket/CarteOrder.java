package com.telvozo.pos.ticket;

import java.util.List;

/**
 * One carte (dish group) of a menu line as the kitchen sees it: the products chosen in it, each
 * with its removed ingredients and added options. Built by TicketLineInfo.getSupplementsMenu.
 */
public class CarteOrder {

    private int id;
    private String name;
    private List<ProductOrder> listProducts;

    /**
     * The list passed in is kept, not copied, so the caller and getListProducts share it.
     */
    public CarteOrder(int id, String name, List<ProductOrder> listProducts) {
        this.id = id;
        this.name = name;
        this.listProducts = listProducts;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<ProductOrder> getListProducts() {
        return listProducts;
    }
}
