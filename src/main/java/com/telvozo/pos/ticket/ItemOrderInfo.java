package com.telvozo.pos.ticket;

import com.telvozo.basic.BasicException;
import com.telvozo.data.loader.DataRead;
import com.telvozo.data.loader.SerializerRead;

import java.io.Serializable;

/**
 * An ingredient removed from a ticket line ("sans ..."). idCarte and idProduct are -1 for an
 * ingredient of the line's own product; for a product chosen inside a menu they name the carte
 * (dish group), its copy number index_carte and the product.
 */
public class ItemOrderInfo implements Serializable {

    /**
     * The fixed id keeps serialized instances readable after compatible changes to the class.
     * Changing it makes instances stored earlier fail to deserialize.
     */
    private static final long serialVersionUID = 3180934861272040917L;
    private int idCarte;
    private int idProduct;
    private int supplement;
    private String nameSupplement;
    private String nameProduct;
    private String nameCarte;
    /**
     * Tells apart two copies of the same carte in one menu, so the removed ingredient goes to the
     * right copy.
     */
    private int index_carte;

    public ItemOrderInfo(int idCarte, int idProduct, int supplement, String nameSupplement, String nameProduct, String nameCarte, int index_carte) {
        this.idCarte = idCarte;
        this.idProduct = idProduct;
        this.supplement = supplement;
        this.nameSupplement = nameSupplement;
        this.nameProduct = nameProduct;
        this.nameCarte = nameCarte;
        this.index_carte = index_carte;
    }

    public int getIdCarte() {
        return idCarte;
    }

    public int getIdProduct() {
        return idProduct;
    }

    /**
     * The id of the ingredient (a supplement item).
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

    public int getIndex_carte() {
        return index_carte;
    }

    /**
     * Columns 1 to 7 in the constructor's order: idCarte (int), idProduct (int), supplement (int),
     * nameSupplement, nameProduct, nameCarte (strings), index_carte (int).
     */
    public static SerializerRead getSerializerRead() {
        return new SerializerRead() {
            @Override
            public Object readValues(DataRead dr) throws BasicException {
                // The argument order must match columns 1 to 7. Columns 4 to 6 are all strings, so
                // swapping two of them would still read without error.
                return new ItemOrderInfo(dr.getInt(1), dr.getInt(2), dr.getInt(3), dr.getString(4), dr.getString(5), dr.getString(6), dr.getInt(7));
            }
        };
    }
}
