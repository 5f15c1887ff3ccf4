/*
 * Links a carte id and an item id to a price, read from a three-column row by getSerializerRead.
 */
package com.telvozo.pos.ticket;

import com.telvozo.basic.BasicException;
import com.telvozo.data.loader.DataRead;
import com.telvozo.data.loader.IKeyed;
import com.telvozo.data.loader.SerializerRead;

public class CarteItemInfo implements IKeyed {

    private int id_carte;

    private int id_item;

    private double price;

    public CarteItemInfo(
            int id_carte,
            int id_item,
            double price
    ) {
        this.id_carte = id_carte;
        this.id_item = id_item;
        this.price = price;
    }

    public int getId_carte() {
        return id_carte;
    }

    public void setId_carte(int id_carte) {
        this.id_carte = id_carte;
    }

    public int getId_item() {
        return id_item;
    }

    public void setId_item(int id_item) {
        this.id_item = id_item;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    @Override
    public Object getKey() {
        // The key is id_carte alone, not the pair, so every item row of the same carte yields the
        // same key.
        return this.id_carte;
    }

    @Override
    public String toString() {
        // Shows only the two ids; the price is left out.
        return this.id_carte + " " + this.id_item;
    }

    /**
     * The price is read with getDouble, so any fractional price in the column is kept.
     */
    public static SerializerRead getSerializerRead() {
        return new SerializerRead() {
            public Object readValues(DataRead dr) throws BasicException {
                // Columns are id_carte, id_item and price, in that order.
                return new CarteItemInfo(
                        dr.getInt(1),
                        dr.getInt(2),
                        dr.getDouble(3)
                );
            }
        };
    }

}
