package com.telvozo.controllers;

import com.telvozo.basic.BasicException;
import com.telvozo.components.HBoxCell;
import com.telvozo.format.Formats;
import com.telvozo.pos.forms.AppLocal;
import com.telvozo.pos.forms.AppView;
import com.telvozo.pos.forms.DataLogicSales;
import com.telvozo.pos.printer.DisplayCustomer;
import com.telvozo.pos.sales.JPanelTicket;
import com.telvozo.pos.ticket.CategoryInfo;
import com.telvozo.pos.ticket.ItemOrderInfo;
import com.telvozo.pos.ticket.OptionItemOrder;
import com.telvozo.pos.ticket.ProductInfoExt;
import com.telvozo.pos.ticket.ProductTicket;
import com.telvozo.pos.ticket.TaxInfo;
import com.telvozo.pos.ticket.TicketInfo;
import com.telvozo.pos.ticket.TicketLineInfo;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.input.MouseEvent;

public class Controller {

    private AppView m_App;
    private TicketInfo ticket;
    private DataLogicSales dlSales;
    protected List<CategoryInfo> categories;
    private List<ProductTicket> listProducts;
    private String typeOrder;

    @FXML
    ListView listView;

    @FXML
    Button label_qte;

    @FXML
    Label text_total;
    @FXML
    Button button_sp;
    @FXML
    Button button_emp;
    @FXML
    Button button_lv;
    @FXML
    Button button_bar;
    @FXML
    Button button_terasse;
    @FXML
    Button button_happy;
    @FXML
    Button button_plan;

    private ObservableList observableList;

    private List<HBoxCell> m_listItems;

    protected DisplayCustomer displyCustomer;

    public void initTicket() {
        ticket = new TicketInfo();
        ticket.setUser(m_App.getAppUserView().getUser().getUserInfo());
        ticket.setActiveCash(m_App.getActiveCashIndex());
        ticket.setDate(new Date());
        // new Ticket
        AppLocal.table = null;
        button_plan.setText("  Plan \n Table");

    }

    protected void buttonTransition(ProductInfoExt prod, double quantity, double price, List<ItemOrderInfo> listIngredients, List<OptionItemOrder> listSupplements, Boolean menu, List<ProductTicket> listProducts, String sizeProduct, int discount, String note, String labelDiscount) {

        /**
         * exist est utiliser pour determiner si dans le panier il y a deja un
         * produit index permet de connaitre la position du produit panier si
         * trouve
         *
         */
        int exist = 0;
        int index = -1;
        int j = 0;

        // si deactive quantity! valeur par defaut 1
        if ((m_App.getProperties().getProperty("deactive.quantity")) != null && ("yes").equals(m_App.getProperties().getProperty("deactive.quantity"))) {

            // Merge path when "deactive.quantity" is "yes": an existing line is reused only if it
            // has the same product and size and carries no ingredients, supplements or
            // sub-products, and the new item carries none either. Any line with options always
            // gets a fresh line here.
            for (TicketLineInfo line : ticket.getLines()) {
                // Product IDs are compared with ==, so a match depends on getID() and
                // getProductID() giving values that compare equal under ==.
                if (prod.getID() == line.getProductID()) {
                    // Once set, exist stays 1 for every later line in this loop, so a later line
                    // of a different product can still match if it has no options and the same
                    // size.
                    exist = 1;
                }

                if (exist == 1) {

                    /* first test if not ingredients */
                    if (line.getListIngredients().size() == 0 && line.getListIngredients().size() == listIngredients.size()) {
                        if (line.getListSupplements().size() == 0 && line.getListSupplements().size() == listSupplements.size()) {
                            if (line.getListProducts().size() == 0 && line.getListProducts().size() == listProducts.size()) {
                                if (Objects.equals(line.getSizeProduct(), sizeProduct)) {
                                    // j counts lines visited before the break, so index is the
                                    // position of the matched line in ticket.getLines().
                                    index = j;
                                    break;
                                }
                            }
                        }
                    }
                }
                j++;
            }

            // verification si doublon ajout de la quantité si non doublon ajout
            if (index == -1) {
                addTicketLine(prod, quantity, price, listIngredients, listSupplements, menu, listProducts, sizeProduct, discount, note, labelDiscount);
            } else {
                // On a match only the quantity grows. The price, discount, note and label passed
                // in for the new item are dropped, and the existing line's values are kept.
                ticket.getLine(index).setMultiply(ticket.getLine(index).getMultiply() + quantity);
            }

        } else {

            for (TicketLineInfo line : ticket.getLines()) {
                // Default merge path: a line of the same product is a candidate only if every
                // ingredient and supplement pairs up with one on the new item.
                if (prod.getID() == line.getProductID()) {

                    // These counters count matching pairs across both lists. They equal the list
                    // sizes only when each element matches exactly one element on the other side.
                    int same_option = 0;
                    int same_ingredient = 0;
                    exist = 1;

                    for (ItemOrderInfo ingredient_ticket : line.getListIngredients()) {
                        for (ItemOrderInfo ingredient_new : listIngredients) {
                            // Ingredients are equal when the carte ID, product ID and supplement
                            // flag all match under ==.
                            if ((ingredient_new.getIdCarte() == ingredient_ticket.getIdCarte()) && (ingredient_ticket.getIdProduct() == ingredient_new.getIdProduct()) && (ingredient_ticket.getSupplement() == ingredient_new.getSupplement())) {
                                same_ingredient++;
                            }
                        }
                    }
                    for (OptionItemOrder ingredient_ticket : line.getListSupplements()) {
                        for (OptionItemOrder ingredient_new : listSupplements) {
                            // Supplements also need the same option number, so the same supplement
                            // chosen under another option gives a separate line.
                            if ((ingredient_new.getIdCarte() == ingredient_ticket.getIdCarte()) && (ingredient_ticket.getIdProduct() == ingredient_new.getIdProduct()) && (ingredient_ticket.getSupplement() == ingredient_new.getSupplement()) && (ingredient_ticket.getNumberOption() == ingredient_new.getNumberOption())) {
                                same_option++;
                            }
                        }
                    }
                    // Counts must equal the sizes of both lists. For example, 2 existing
                    // ingredients and 2 new ones with 2 matching pairs merge, while 2 existing and
                    // 3 new do not.
                    if ((same_option == line.getListSupplements().size()) && (same_option == listSupplements.size())
                            && (same_ingredient == line.getListIngredients().size()) && (same_ingredient == listIngredients.size())) {
                        exist = 1;
                    } else {
                        exist = 0;
                    }
                }
                // Here too exist is never reset for a line of another product, so such a line can
                // be checked against a stale exist == 1 left from an earlier line.
                if (exist == 1) {
                    // Sub-products (listProducts) are not compared on this path, so two menus that
                    // differ only in sub-products can merge.
                    if (line.getListIngredients().size() == listIngredients.size()) {
                        if (line.getListSupplements().size() == listSupplements.size()) {
                            if (Objects.equals(line.getSizeProduct(), sizeProduct)) {
                                index = j;
                                break;
                            }
                        }
                    }
                }
                j++;
            }

            // verification si doublon ajout de la quantité si non doublon ajout
            if (index == -1) {
                addTicketLine(prod, quantity, price, listIngredients, listSupplements, menu, listProducts, sizeProduct, discount, note, labelDiscount);
            } else {
                // The existing line keeps its own price, discount and note. Only the quantity is
                // increased.
                ticket.getLine(index).setMultiply(ticket.getLine(index).getMultiply() + quantity);
            }
        }
        // reload order list
        loadPanier();
    }

    /**
     * Affiche sur l'interface la liste de nos produits
     *
     */
    public void loadPanier() {

        // Clearing an already empty list has no effect. Stale rows are replaced by setAll/setItems
        // further down.
        if (listView.getItems().isEmpty()) {
            listView.getItems().clear();
        }
        if (!m_listItems.isEmpty()) {
            m_listItems.clear();
        }
        if (!observableList.isEmpty()) {
            observableList.clear();
        }
        // index is the position of each line in ticket.getLines(). Discount rows use it to write
        // the line back with setLine.
        int index = 0;
        boolean displayQuantity = true;
        // With "deactive.quantity" set to "yes", cells are built without showing the quantity.
        if ((m_App.getProperties().getProperty("deactive.quantity")) != null && ("yes").equals(m_App.getProperties().getProperty("deactive.quantity"))) {
            displayQuantity = false;
        }
        for (final TicketLineInfo line : ticket.getLines()) {
            // A cell holds the TicketLineInfo itself, so edits made through the cell change the
            // ticket line directly.
            final HBoxCell componentLine = new HBoxCell(line, index, displayQuantity);
            componentLine.getButton().setOnAction(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent event) {
                    // The line is removed from the ticket first. The full reload then rebuilds
                    // every cell, and the indexes of the lines that follow are recomputed.
                    ticket.getLines().remove(line);
                    m_listItems.remove(componentLine);
                    observableList.remove(componentLine);
                    listView.getItems().remove(componentLine);
                    loadPanier();
                }
            });
            componentLine.setOnMouseClicked(new EventHandler<MouseEvent>() {
                @Override
                public void handle(MouseEvent event) {
                    // Only a double-click opens the edit modal. A single click does nothing.
                    if (event.getClickCount() == 2) {
                        openModalEdition(componentLine);

                    }
                }
            });
            m_listItems.add(componentLine);
            // A line with a discount gets an extra row right below it, so the discount can be
            // removed without removing the line.
            if (line.getValueDiscount() > 0.0) {
                final HBoxCell componentLineDiscount = new HBoxCell(line, index);
                componentLineDiscount.getButton().setOnAction(new EventHandler<ActionEvent>() {
                    @Override
                    public void handle(ActionEvent event) {
                        componentLineDiscount.getLine().setDiscount(0.0);
                        // This uses the index captured when the cell was built. It stays valid
                        // because every removal triggers a full reload before another click can
                        // happen.
                        ticket.setLine(componentLineDiscount.getIndex(), componentLineDiscount.getLine());
                        m_listItems.remove(componentLineDiscount);
                        observableList.remove(componentLineDiscount);
                        listView.getItems().remove(componentLineDiscount);
                        loadPanier();
                    }
                });
                m_listItems.add(componentLineDiscount);
            }
            index++;
        }
        if (ticket.getDiscount() > 0.0) {
            // Only a "pourcentage" discount shows its value, cast to int. For example, 12.5
            // displays as "Promotion globale 12%".
            String text = ("pourcentage".equals(ticket.getTypeDiscount())) ? "Promotion globale " + (int) ticket.getDiscount() + "%" : "Promotion globale";
            final HBoxCell componentOrderDiscount = new HBoxCell(text, ticket.printDiscount());
            componentOrderDiscount.getButton().setOnAction(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent event) {
                    ticket.setDiscount(0.0);
                    m_listItems.remove(componentOrderDiscount);
                    observableList.remove(componentOrderDiscount);
                    listView.getItems().remove(componentOrderDiscount);
                    loadPanier();
                }
            });
            m_listItems.add(componentOrderDiscount);
        }
        // place all components in the list
        observableList.setAll(m_listItems);
        listView.setItems(observableList);
        text_total.setText("Total : " + ticket.printTotal());
        // The customer display is refreshed each time with the same total shown on screen.
        displyCustomer.display("Total : " + ticket.printTotal(), "Merci", ticket, null);
        // The typed quantity is cleared, so it only applies to the next item added.
        label_qte.setText("");
    }

    /**
     * Whole values print without decimals: 3.0 gives the INT format and 2.5 gives the DOUBLE
     * format.
     */
    public String printMultiply(double dValue) {
        if (dValue == Math.round(dValue)) {
            return Formats.INT.formatValue(dValue);
        } else {
            return Formats.DOUBLE.formatValue(dValue);
        }
    }

    /**
     * Add detail Supplement in TicketLineInfo
     */
    private void addTicketLine(ProductInfoExt oProduct, double dMul, double dPrice, List<ItemOrderInfo> listIngredients, List<OptionItemOrder> listSupplements, Boolean menu, List<ProductTicket> listProducts, String sizeProduct, double discount, String note, String labelDiscount) {
        try {
            TaxInfo tax = dlSales.getTaxById(oProduct.getTaxCategoryID());
            // deactive quantity si deactive quantity est égale à yes
            if ((m_App.getProperties().getProperty("deactive.quantity")) != null && ("yes").equals(m_App.getProperties().getProperty("deactive.quantity"))) {
                // ajout les produits sans engredient et suppléments
                if ((listIngredients.size() == 0) && (listSupplements.size() == 0) && (listProducts.size() == 0)) {
                    TicketLineInfo line = new TicketLineInfo(oProduct, dMul, dPrice, tax, listIngredients, listSupplements, menu, (double) tax.getRate(), listProducts, sizeProduct, discount, note, false, labelDiscount);
                    ticket.addLine(line);
                } else {
                    // ajout un à un avec ingredient et suppléments
                    for (int i = 0; i < dMul; i++) {
                        List<ItemOrderInfo> ingredientsNew = new ArrayList();
                        List<OptionItemOrder> supplementsNew = new ArrayList();
                        List<ProductTicket> productsNew = new ArrayList();
                        // assignation ingredient
                        ingredientsNew.addAll(listIngredients);
                        // assignation supplements
                        for (OptionItemOrder supplement : listSupplements) {
                            // Each supplement is rebuilt as a new object per line, so a change to
                            // one line's supplement does not reach the other lines.
                            OptionItemOrder supplementTmp = new OptionItemOrder(
                                    supplement.getIdCarte(),
                                    supplement.getIdProduct(),
                                    supplement.getSupplement(),
                                    supplement.getNameSupplement(),
                                    supplement.getNameProduct(),
                                    supplement.getNameCarte(),
                                    supplement.getNumberOption(),
                                    supplement.getIsBold(),
                                    supplement.getPrice(),
                                    supplement.getIndex_carte(),
                                    supplement.getNumber_free(),
                                    supplement.isSeparate()
                            );
                            supplementsNew.add(supplementTmp);
                        }
                        // assignation product
                        productsNew.addAll(listProducts);

                        TicketLineInfo line = new TicketLineInfo(oProduct, 1, dPrice, tax, ingredientsNew, supplementsNew, menu, (double) tax.getRate(), productsNew, sizeProduct, discount, note, false, labelDiscount);
                        ticket.addLine(line);
                    }
                }

            } else {
                TicketLineInfo line = new TicketLineInfo(oProduct, dMul, dPrice, tax, listIngredients, listSupplements, menu, (double) tax.getRate(), listProducts, sizeProduct, discount, note, false, labelDiscount);
                // Stockage produit dans panier
                ticket.addLine(line);
            }
        } catch (BasicException ex) {
            Logger.getLogger(JPanelTicket.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    // recupere quantité de produit 
    private double getPorValue() {
        // An empty quantity field means 1. Text that is not a number throws NumberFormatException
        // here.
        double Qtt = Double.parseDouble((label_qte.getText().isEmpty()) ? "1.0" : label_qte.getText());
        // A quantity of 0 is turned into 1, so an item is never added with zero quantity. A
        // negative quantity passes through as is.
        return Qtt == 0.0 ? 1.0 : Qtt;
    }

    /**
     * Charge la liste des types de boutons Sur place (SP)
     */
    public void loadSP() {

        try {
            // If the query fails, the error is logged and the previous categories are kept, but
            // the buttons and typeOrder still switch to the new order type.
            categories = dlSales.getRootCategoriesByType("sp");

        } catch (BasicException ex) {
            Logger.getLogger(Controller.class.getName()).log(Level.SEVERE, null, ex);
        }
        // Each button carries exactly one of "type_order" or "type_order_selected". The contains
        // checks stop a class from being added twice.
        if (button_sp.getStyleClass().contains("type_order")) {
            button_sp.getStyleClass().remove("type_order");
        }
        if (!button_sp.getStyleClass().contains("type_order_selected")) {
            button_sp.getStyleClass().add("type_order_selected");
        }

        if (button_emp.getStyleClass().contains("type_order_selected")) {
            button_emp.getStyleClass().remove("type_order_selected");
        }
        if (!button_emp.getStyleClass().contains("type_order")) {
            button_emp.getStyleClass().add("type_order");
        }
        if (button_bar.getStyleClass().contains("type_order_selected")) {
            button_bar.getStyleClass().remove("type_order_selected");
        }

        if (!button_bar.getStyleClass().contains("type_order")) {
            button_bar.getStyleClass().add("type_order");
        }
        if (button_terasse.getStyleClass().contains("type_order_selected")) {
            button_terasse.getStyleClass().remove("type_order_selected");
        }

        if (!button_terasse.getStyleClass().contains("type_order")) {
            button_terasse.getStyleClass().add("type_order");
        }

        if (button_happy.getStyleClass().contains("type_order_selected")) {
            button_happy.getStyleClass().remove("type_order_selected");
        }
        if (!button_happy.getStyleClass().contains("type_order")) {
            button_happy.getStyleClass().add("type_order");
        }
        // cancelOrderLV runs before typeOrder changes and before categories reload.
        cancelOrderLV();
        // typeOrder holds a display label, not the key used in the category query.
        typeOrder = "Sur Place";
        loadCategories();
    }

    /**
     *
     * Charge la liste des types de boutons A Emporter (EMP)
     */
    public void loadEMP() {
        try {
            categories = dlSales.getRootCategoriesByType("emp");
        } catch (BasicException ex) {
            Logger.getLogger(Controller.class.getName()).log(Level.SEVERE, null, ex);
        }

        if (button_sp.getStyleClass().contains("type_order_selected")) {
            button_sp.getStyleClass().remove("type_order_selected");
        }
        if (!button_sp.getStyleClass().contains("type_order")) {
            button_sp.getStyleClass().add("type_order");
        }
        if (button_emp.getStyleClass().contains("type_order")) {
            button_emp.getStyleClass().remove("type_order");
        }
        if (!button_emp.getStyleClass().contains("type_order_selected")) {
            button_emp.getStyleClass().add("type_order_selected");
        }

        if (button_bar.getStyleClass().contains("type_order_selected")) {
            button_bar.getStyleClass().remove("type_order_selected");
        }

        if (!button_bar.getStyleClass().contains("type_order")) {
            button_bar.getStyleClass().add("type_order");
        }
        if (button_terasse.getStyleClass().contains("type_order_selected")) {
            button_terasse.getStyleClass().remove("type_order_selected");
        }

        if (!button_terasse.getStyleClass().contains("type_order")) {
            button_terasse.getStyleClass().add("type_order");
        }

        if (button_happy.getStyleClass().contains("type_order_selected")) {
            button_happy.getStyleClass().remove("type_order_selected");
        }
        if (!button_happy.getStyleClass().contains("type_order")) {
            button_happy.getStyleClass().add("type_order");
        }

        cancelOrderLV();
        typeOrder = "A Emporter";
        loadCategories();

    }

    /**
     *
     * Charge la liste des types de boutons BAR
     */
    public void loadBar() {
        try {
            categories = dlSales.getRootCategoriesByType("bar");
        } catch (BasicException ex) {
            Logger.getLogger(Controller.class.getName()).log(Level.SEVERE, null, ex);
        }

        if (button_sp.getStyleClass().contains("type_order_selected")) {
            button_sp.getStyleClass().remove("type_order_selected");
        }
        if (!button_sp.getStyleClass().contains("type_order")) {
            button_sp.getStyleClass().add("type_order");
        }
        if (button_emp.getStyleClass().contains("type_order_selected")) {
            button_emp.getStyleClass().remove("type_order_selected");
        }
        if (!button_emp.getStyleClass().contains("type_order")) {
            button_emp.getStyleClass().add("type_order");
        }

        if (button_terasse.getStyleClass().contains("type_order_selected")) {
            button_terasse.getStyleClass().remove("type_order_selected");
        }

        if (!button_terasse.getStyleClass().contains("type_order")) {
            button_terasse.getStyleClass().add("type_order");
        }

        if (button_happy.getStyleClass().contains("type_order_selected")) {
            button_happy.getStyleClass().remove("type_order_selected");
        }
        if (!button_happy.getStyleClass().contains("type_order")) {
            button_happy.getStyleClass().add("type_order");
        }
        // Only loadBar, loadTerasse and loadHappyHour reset button_lv. loadSP and loadEMP leave
        // its style as it is.
        if (button_lv.getStyleClass().contains("type_order_selected")) {
            button_lv.getStyleClass().remove("type_order_selected");
        }

        if (!button_lv.getStyleClass().contains("type_order")) {
            button_lv.getStyleClass().add("type_order");
        }
        if (button_bar.getStyleClass().contains("type_order")) {
            button_bar.getStyleClass().remove("type_order");
        }
        if (!button_bar.getStyleClass().contains("type_order_selected")) {
            button_bar.getStyleClass().add("type_order_selected");
        }
        cancelOrderLV();
        typeOrder = "BAR";
        loadCategories();

    }

    /**
     *
     * Charge la liste des types de boutons Terasse
     */
    public void loadTerasse() {
        try {
            categories = dlSales.getRootCategoriesByType("terasse");
        } catch (BasicException ex) {
            Logger.getLogger(Controller.class.getName()).log(Level.SEVERE, null, ex);
        }

        if (button_sp.getStyleClass().contains("type_order_selected")) {
            button_sp.getStyleClass().remove("type_order_selected");
        }
        if (!button_sp.getStyleClass().contains("type_order")) {
            button_sp.getStyleClass().add("type_order");
        }
        if (button_emp.getStyleClass().contains("type_order_selected")) {
            button_emp.getStyleClass().remove("type_order_selected");
        }
        if (!button_emp.getStyleClass().contains("type_order")) {
            button_emp.getStyleClass().add("type_order");
        }
        if (button_bar.getStyleClass().contains("type_order_selected")) {
            button_bar.getStyleClass().remove("type_order_selected");
        }
        if (!button_bar.getStyleClass().contains("type_order")) {
            button_bar.getStyleClass().add("type_order");
        }
        if (button_happy.getStyleClass().contains("type_order_selected")) {
            button_happy.getStyleClass().remove("type_order_selected");
        }
        if (!button_happy.getStyleClass().contains("type_order")) {
            button_happy.getStyleClass().add("type_order");
        }
        if (button_lv.getStyleClass().contains("type_order_selected")) {
            button_lv.getStyleClass().remove("type_order_selected");
        }

        if (!button_lv.getStyleClass().contains("type_order")) {
            button_lv.getStyleClass().add("type_order");
        }

        if (button_terasse.getStyleClass().contains("type_order")) {
            button_terasse.getStyleClass().remove("type_order");
        }
        if (!button_terasse.getStyleClass().contains("type_order_selected")) {
            button_terasse.getStyleClass().add("type_order_selected");
        }
        cancelOrderLV();
        typeOrder = "Terasse";
        loadCategories();
    }

    /**
     *
     * Charge la liste des types de boutons Happy Hour
     */
    public void loadHappyHour() {
        try {
            categories = dlSales.getRootCategoriesByType("happy_hour");
        } catch (BasicException ex) {
            Logger.getLogger(Controller.class.getName()).log(Level.SEVERE, null, ex);
        }

        if (button_sp.getStyleClass().contains("type_order_selected")) {
            button_sp.getStyleClass().remove("type_order_selected");
        }
        if (!button_sp.getStyleClass().contains("type_order")) {
            button_sp.getStyleClass().add("type_order");
        }
        if (button_emp.getStyleClass().contains("type_order_selected")) {
            button_emp.getStyleClass().remove("type_order_selected");
        }
        if (!button_emp.getStyleClass().contains("type_order")) {
            button_emp.getStyleClass().add("type_order");
        }
        if (button_terasse.getStyleClass().contains("type_order_selected")) {
            button_terasse.getStyleClass().remove("type_order_selected");
        }
        if (!button_terasse.getStyleClass().contains("type_order")) {
            button_terasse.getStyleClass().add("type_order");
        }
        if (button_bar.getStyleClass().contains("type_order_selected")) {
            button_bar.getStyleClass().remove("type_order_selected");
        }
        if (!button_bar.getStyleClass().contains("type_order")) {
            button_bar.getStyleClass().add("type_order");
        }
        if (button_lv.getStyleClass().contains("type_order_selected")) {
            button_lv.getStyleClass().remove("type_order_selected");
        }

        if (!button_lv.getStyleClass().contains("type_order")) {
            button_lv.getStyleClass().add("type_order");
        }

        if (button_happy.getStyleClass().contains("type_order")) {
            button_happy.getStyleClass().remove("type_order");
        }
        if (!button_happy.getStyleClass().contains("type_order_selected")) {
            button_happy.getStyleClass().add("type_order_selected");
        }
        cancelOrderLV();
        typeOrder = "Happy Hour";
        loadCategories();
    }

    public void next() {
        // The "next" marker is an empty TicketLineInfo flagged with setNext(true). It separates
        // items sent now from items sent later.
        TicketLineInfo ticketNext = new TicketLineInfo();
        ticketNext.setNext(true);
        // With "commande.plustard" set to "yes", the separator text marks a later takeaway.
        // Otherwise it marks a follow-on order.
        if ((m_App.getProperties().getProperty("commande.plustard")) != null && ("yes").equals(m_App.getProperties().getProperty("commande.plustard"))) {
            ticketNext.setNextRetourn("-------Plus tard à emporter-------");
        } else {
            ticketNext.setNextRetourn("---------Faire Suivre-------------");
        }
        ticket.addLine(ticketNext);
        loadPanier();
    }
}
