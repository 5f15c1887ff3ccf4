package com.telvozo.pos.ticket;

import com.telvozo.basic.BasicException;
import com.telvozo.data.loader.DataRead;
import com.telvozo.data.loader.SerializerRead;
import com.telvozo.format.Formats;

import java.io.Serializable;

/**
 * A product chosen inside a menu line: the carte (dish group) it was chosen in, with the carte's
 * copy number index_carte, and the product with its count, its price and its kitchen printer. The
 * price is already counted in the menu line's price.
 */
public class ProductTicket implements Serializable {

    /**
     * Changing this value stops tickets serialized with the old one from being read back.
     */
    private static final long serialVersionUID = 7092615538013448209L;
    private int idCarte;
    private String nameCarte;
    private int idProduct;
    private String nameProduct;
    private int numberProduct;
    /**
     * Since the menu line's price already holds it, adding it to a ticket total as well would
     * count it twice.
     */
    private double priceProduct;
    private int printerID;
    /**
     * Tells apart two copies of the same carte in one menu line, whose idCarte is the same.
     */
    private int index_carte;

    public ProductTicket(int idCarte, String nameCarte, int idProduct, String nameProduct, int numberProduct, double priceProduct, int printerID, int index_carte) {
        this.idCarte = idCarte;
        this.nameCarte = nameCarte;
        this.idProduct = idProduct;
        this.nameProduct = nameProduct;
        this.numberProduct = numberProduct;
        this.priceProduct = priceProduct;
        this.printerID = printerID;
        this.index_carte = index_carte;
    }

    /**
     * The product's id, the same as getIdProduct; callers use it to load the product.
     */
    public int getId() {
        return idProduct;
    }

    public int getIdCarte() {
        return idCarte;
    }

    public int getIdProduct() {
        return idProduct;
    }

    public String getNameProduct() {
        return nameProduct;
    }

    public int getNumberProduct() {
        return numberProduct;
    }

    /**
     * Unit price of the product inside the menu.
     */
    public double getPriceProduct() {
        return priceProduct;
    }

    public int getPrinterID() {
        return printerID;
    }

    public int getIndex_carte() {
        return index_carte;
    }

    public String printPrice() {
        // Formats the unit price alone; it is not multiplied by numberProduct.
        return Formats.CURRENCY.formatValue(priceProduct);
    }

    /**
     * Columns 1 to 8 in the constructor's order: idCarte (int), nameCarte (string), idProduct
     * (int), nameProduct (string), numberProduct (int), priceProduct (double), printerID (int),
     * index_carte (int).
     */
    public static SerializerRead getSerializerRead() {
        return new SerializerRead() {
            @Override
            public Object readValues(DataRead dr) throws BasicException {
                // The column numbers must match the query's order, and the compiler cannot catch a
                // shift between them.
                return new ProductTicket(dr.getInt(1), dr.getString(2), dr.getInt(3), dr.getString(4), dr.getInt(5), dr.getDouble(6), dr.getInt(7), dr.getInt(8));
            }
        };
    }
}
