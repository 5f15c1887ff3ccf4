/*
 * Holds one row of stock history: a product name and four double quantities, filled through the
 * constructor or from a database row by the reader that getSerializerRead returns. The reader maps
 * result columns by position, so the query that feeds it must select name, commande, sortie,
 * entree and stock in that order.
 */
package com.telvozo.pos.ticket;

import com.telvozo.basic.BasicException;
import com.telvozo.data.loader.DataRead;
import com.telvozo.data.loader.SerializerRead;

public class StockHistoryInfo {
    private String nameProduct;
    private double quantityCommande;
    private double quantitySortie;
    private double quantityEntree;
    private double stock;
    
    public StockHistoryInfo(String nameProduct, double quantityCommande, double quantitySortie, double quantityEntree, double stock) {
        this.nameProduct = nameProduct;
        this.quantityCommande = quantityCommande;
        this.quantitySortie = quantitySortie;
        this.quantityEntree = quantityEntree;
        this.stock = stock;
    }

    public String getNameProduct() {
        return nameProduct;
    }

    public void setNameProduct(String nameProduct) {
        this.nameProduct = nameProduct;
    }

    public double getQuantityCommande() {
        return quantityCommande;
    }

    public void setQuantityCommande(double quantityCommande) {
        this.quantityCommande = quantityCommande;
    }

    public double getQuantitySortie() {
        return quantitySortie;
    }

    public void setQuantitySortie(double quantitySortie) {
        this.quantitySortie = quantitySortie;
    }

    public double getQuantityEntree() {
        return quantityEntree;
    }

    public void setQuantityEntree(double quantityEntree) {
        this.quantityEntree = quantityEntree;
    }

    public double getStock() {
        return stock;
    }

    public void setStock(double stock) {
        this.stock = stock;
    }
    
    /**
     * Returns a new anonymous reader on each call; the reader keeps no state between rows.
     */
    public static SerializerRead getSerializerRead(){
        return new SerializerRead () {
            @Override
            public Object readValues(DataRead dr) throws BasicException {
                // DataRead columns are 1-based here: column 1 is the product name and columns 2 to
                // 5 fill commande, sortie, entree and stock in that order, so adding or reordering
                // a selected column shifts every value after it.
                StockHistoryInfo stockHistory = new StockHistoryInfo(dr.getString(1), dr.getDouble(2), dr.getDouble(3), dr.getDouble(4), dr.getDouble(5));
                return stockHistory;
            }
        };
    }

}
