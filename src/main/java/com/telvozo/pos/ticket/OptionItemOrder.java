package com.telvozo.pos.ticket;

import com.telvozo.basic.BasicException;
import com.telvozo.data.loader.DataRead;
import com.telvozo.data.loader.SerializerRead;
import com.telvozo.format.Formats;

import java.io.Serializable;

/**
 * An option (supplement) added to a ticket line. idCarte and idProduct are -1 for an option of the
 * line's own product; for a product chosen inside a menu they name the carte, its copy number
 * index_carte and the product. The price is the price of all numberOption units together, less the
 * number_free units given free; it is already counted in the line's price.
 */
public class OptionItemOrder implements Serializable {

    /**
     * The fixed id keeps serialized instances readable after compatible class changes. Changing it
     * breaks instances stored earlier.
     */
    private static final long serialVersionUID = 5521309981654820113L;
    private int idCarte;
    private int idProduct;
    private int supplement;
    private String nameSupplement;
    private String nameProduct;
    private String nameCarte;
    private int numberOption;
    /**
     * Boxed types, so isBold and price can hold null where primitives could not.
     */
    private Boolean isBold;
    private Double price;
    private int index_carte;
    private int number_free;
    private boolean separate;

    public OptionItemOrder(int idCarte, int idProduct, int supplement, String nameSupplement, String nameProduct, String nameCarte, int numberOption, Boolean isBold, Double price, int index_carte, int number_free, boolean separate) {
        this.idCarte = idCarte;
        this.idProduct = idProduct;
        this.supplement = supplement;
        this.nameSupplement = nameSupplement;
        this.nameProduct = nameProduct;
        this.nameCarte = nameCarte;
        this.numberOption = numberOption;
        this.isBold = isBold;
        this.price = price;
        this.index_carte = index_carte;
        this.number_free = number_free;
        this.separate = separate;
    }

    public int getIdCarte() {
        return idCarte;
    }

    public int getIdProduct() {
        return idProduct;
    }

    /**
     * The id of the option (a supplement item).
     */
    public int getSupplement() {
        return supplement;
    }

    public String getNameSupplement() {
        return nameSupplement;
    }

    public String getNameProduct() {
        return nameProduct;
    }

    public String getNameCarte() {
        return nameCarte;
    }

    public int getNumberOption() {
        return numberOption;
    }

    /**
     * The price is not recomputed here. After changing the count, setPrice must be called to keep
     * the total right.
     */
    public void setNumberOption(int numberOption) {
        this.numberOption = numberOption;
    }

    public Boolean getIsBold() {
        return isBold;
    }

    public Double getPrice() {
        return price;
    }

    /**
     * Takes the total for all units less the free ones: 3 units at 0.50 with 1 free give 1.00.
     */
    public void setPrice(double price) {
        this.price = price;
    }

    public int getIndex_carte() {
        return index_carte;
    }

    public int getNumber_free() {
        return number_free;
    }

    /**
     * As with setNumberOption, the price is left unchanged.
     */
    public void setNumber_free(int number_free) {
        this.number_free = number_free;
    }

    public boolean isSeparate() {
        return separate;
    }

    public String printPrice() {
        // Formats the stored total, not a per-unit price.
        return Formats.CURRENCY.formatValue(price);
    }

    /**
     * Columns 1 to 12 in the constructor's order: idCarte, idProduct, supplement (ints),
     * nameSupplement, nameProduct, nameCarte (strings), numberOption (int), isBold (boolean),
     * price (double), index_carte, number_free (ints), separate (boolean).
     */
    public static SerializerRead getSerializerRead() {
        return new SerializerRead() {
            @Override
            public Object readValues(DataRead dr) throws BasicException {
                // The argument order must match columns 1 to 12. The ints in columns 1 to 3 and 10
                // and 11 would swap without error.
                return new OptionItemOrder(dr.getInt(1), dr.getInt(2), dr.getInt(3), dr.getString(4), dr.getString(5), dr.getString(6), dr.getInt(7), dr.getBoolean(8), dr.getDouble(9), dr.getInt(10), dr.getInt(11), dr.getBoolean(12));
            }
        };
    }
}
