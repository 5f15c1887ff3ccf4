package com.telvozo.pos.ticket;

import com.telvozo.basic.BasicException;
import com.telvozo.data.loader.DataRead;
import com.telvozo.data.loader.SerializerRead;

/**
 * A carte (dish group) of a menu product: its order on screen and how many dishes of it the menu
 * holds (number_carte). The option pop-up makes one copy per dish, numbered by index_carte from 1.
 */
public class CarteOrderInfo {

    private int id;
    private String name;
    private int orderCarte;
    private int number_carte;
    private int index_carte;

    /**
     * index_carte stays 0 until setIndex_carte is called.
     */
    public CarteOrderInfo(int id, String name, int orderCarte, int number_carte) {
        this.id = id;
        this.name = name;
        this.orderCarte = orderCarte;
        this.number_carte = number_carte;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Only the name can change; id, orderCarte and number_carte are fixed once built.
     */
    public void setName(String name) {
        this.name = name;
    }

    public int getOrderCarte() {
        return orderCarte;
    }

    public int getNumber_carte() {
        return number_carte;
    }

    /**
     * This is 0 on a row read from the database. The pop-up's copies run from 1 to number_carte,
     * e.g. 1, 2 and 3 when number_carte is 3.
     */
    public int getIndex_carte() {
        return index_carte;
    }

    public void setIndex_carte(int index_carte) {
        this.index_carte = index_carte;
    }

    /**
     * Columns 1 to 4 in the constructor's order: id (int), name (string), orderCarte (int),
     * number_carte (int).
     */
    public static SerializerRead getSerializerRead() {
        return new SerializerRead() {
            @Override
            public Object readValues(DataRead dr) throws BasicException {
                return new CarteOrderInfo(dr.getInt(1), dr.getString(2), dr.getInt(3), dr.getInt(4));
            }
        };
    }
}
