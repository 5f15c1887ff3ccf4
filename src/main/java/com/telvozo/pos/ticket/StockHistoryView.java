/*
 * Wraps five display strings (product, commande, sortie, entree, stock) in JavaFX string
 * properties and exposes them only through plain getters, so callers must format numbers as text
 * before building one.
 */
package com.telvozo.pos.ticket;

import javafx.beans.property.SimpleStringProperty;

public class StockHistoryView {
    private final SimpleStringProperty product;
    private final SimpleStringProperty commande;
    private final SimpleStringProperty sortie;
    private final SimpleStringProperty entree;
    private final SimpleStringProperty stock;
    
    
    /**
     * Each argument is stored as given, null included; with private final fields and no setters or
     * property accessors, the values cannot change after construction.
     */
    public StockHistoryView(String product,String commande, String sortie, String entree,String stock) {
       
       this.product=new SimpleStringProperty(product);
       this.commande=new SimpleStringProperty(commande);
       this.sortie=new SimpleStringProperty(sortie);
       this.entree=new SimpleStringProperty(entree);
       this.stock=new SimpleStringProperty(stock);
       
    }

    public String getProduct() {
        return product.get();
    }

    public String getCommande() {
        return commande.get();
    }

    public String getSortie() {
        return sortie.get();
    }

    public String getEntree() {
        return entree.get();
    }

    public String getStock() {
        return stock.get();
    }
    

   
}
