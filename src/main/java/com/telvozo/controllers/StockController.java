/*
 * Adjusts product stock from a touch grid. Category buttons fill a fixed panel of 16 slots, and
 * clicking one lists its products with their current stock. Picking a product opens the edit
 * block, where changeQuantity books an exit or an entry on the chosen date. The handlers share
 * currentCategory, currentProduct and supportProduct. Products can only be picked after a category
 * load, and after each change the list and the product are reloaded to show the new stock.
 */
package com.telvozo.controllers;

import com.telvozo.basic.BasicException;
import com.telvozo.components.ButtonCategory;
import com.telvozo.format.Formats;
import com.telvozo.pos.forms.AppView;
import com.telvozo.pos.forms.DataLogicSales;
import com.telvozo.pos.notify.NPosition;
import com.telvozo.pos.notify.NotifyType;
import com.telvozo.pos.notify.NotifyWindow;
import com.telvozo.pos.ticket.CategoryInfo;
import com.telvozo.pos.ticket.ProductInfoExt;
import com.telvozo.pos.util.AppVarUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.GridPane;

import javax.swing.JFrame;

public class StockController {

    private AppView m_App;
    private DataLogicSales dlSales;
    protected List<CategoryInfo> categories;
    private List<ButtonCategory> btnsCategory;
    @FXML
    FlowPane button_categories;
    @FXML
    FlowPane button_products;
    @FXML
    Label name_product;
    @FXML
    ComboBox typeOperation;
    @FXML
    Label stock;
    @FXML
    TextField quantity;
    @FXML
    DatePicker datepicker;
    @FXML
    GridPane bloc_variable;
    /**
     * Number of category slots shown. Empty placeholder buttons fill the panel up to this count.
     */
    private int supportCategory;
    private int heightProduct;
    /**
     * Number of product slots, recomputed by each loadProduct call from the screen height.
     */
    private int supportProduct;
    private int lineCategory;
    private int columnCategory;
    private int heightType;
    private ProductInfoExt currentProduct;
    private CategoryInfo currentCategory;

    Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
    private static final SimpleDateFormat dateFormatter = new SimpleDateFormat("dd-MM-yyyy");

    /**
     * Call once after FXML loading. It sets the date to today, fetches the root categories once
     * and builds the category panel from that list.
     */
    public void initialize(AppView app, Scene scene) throws BasicException {
        m_App = app;

        currentProduct = null;
        datepicker.setValue(LocalDate.now());

        currentCategory = null;
        btnsCategory = new ArrayList<>();
        heightType = (int) (AppVarUtils.getScreenDimension().getHeight() * 0.4) - 55;

        dlSales = (DataLogicSales) m_App.getBean("com.telvozo.pos.forms.DataLogicSales");
        categories = dlSales.getRootCategories();

        loadCategories();

    }

    public void loadCategories() {
        bloc_variable.setVisible(false);
        currentCategory = null;
        button_categories.getChildren().clear();
        button_products.getChildren().clear();
        btnsCategory.clear();

        // Sizes come from the screen: 60% of the width and 40% of the height minus 55. For a
        // 1920x1080 screen that gives 1152 and 377, so each button is 1152/4-6 = 282 wide and
        // 377/4-6 = 88 high with integer division.
        lineCategory = (int) (AppVarUtils.getScreenDimension().getWidth() * 0.6);
        columnCategory = (int) (AppVarUtils.getScreenDimension().getHeight() * 0.4) - 55;

        supportCategory = 16;

        if (categories.size() > supportProduct) {
            lineCategory = lineCategory - 30;
        }
        for (final CategoryInfo category : categories) {
            Button btnCategory = new Button(category.getName());

            btnCategory.setPrefWidth(lineCategory / 4 - 6);
            btnCategory.setPrefHeight(columnCategory / 4 - 6);

            button_categories.getChildren().add(btnCategory);

            // Uses orange unless the category carries an "r,g,b" colour string. The chosen colour
            // is kept in ButtonCategory so the highlight can be undone later.
            String color_hex = "#f5a623";
            if (category.getColor() != null) {
                color_hex = getColor(category.getColor());

            }
            btnCategory.setStyle("-fx-background-color: " + color_hex + ";");

            btnsCategory.add(new ButtonCategory(btnCategory, color_hex));

            btnCategory.setOnAction(new EventHandler<ActionEvent>() {
                @Override

                public void handle(ActionEvent e) {
                    try {
                        // Stores the category first, because changeQuantity reloads this same
                        // category after a stock change.
                        currentCategory = category;
                        loadProduct(category.getID());

                        // Every button gets its own stored colour back, then the clicked one is
                        // set to blue, so exactly one category looks selected.
                        for (ButtonCategory btn : btnsCategory) {

                            btn.getBouton().setStyle("-fx-background-color: " + btn.getColor() + ";");
                        }

                        btnCategory.setStyle("-fx-background-color: #6597d1;");
                    } catch (BasicException ex) {
                        Logger.getLogger(StockController.class.getName()).log(Level.SEVERE, null, ex);
                    }

                }
            });
        }

        // Pads the panel to 16 buttons. For example, 10 categories add 6 empty styled buttons,
        // while 16 or more add none.
        if (supportCategory > categories.size()) {
            int nbCategory = supportCategory - categories.size();

            for (int i = 0; i < nbCategory; i++) {

                Button btnCategory = new Button();

                btnCategory.setPrefWidth(lineCategory / 4 - 6);
                btnCategory.setPrefHeight(columnCategory / 4 - 6);

                button_categories.getChildren().add(btnCategory);
                btnCategory.getStyleClass().add("btn_category_empty");

            }
        }

    }

    /**
     * Turns an "r,g,b" string into a #rrggbb hex string. Non-numeric parts throw
     * NumberFormatException, fewer than three parts throw ArrayIndexOutOfBoundsException, and AWT
     * Color rejects values outside 0 to 255.
     */
    public String getColor(String valColor) {
        String[] tabColor = valColor.split(",");
        Color color = new Color(Integer.parseInt(tabColor[0]), Integer.parseInt(tabColor[1]), Integer.parseInt(tabColor[2]));
        // The mask drops the alpha byte that getRGB includes. toHexString omits leading zeros, so
        // for "0,0,255" it yields "ff", which the loop pads to "0000ff" and the method returns as
        // "#0000ff".
        String hex = Integer.toHexString(color.getRGB() & 0xffffff);
        if (hex.length() < 6) {
            // Pad with leading zeros to six hex digits
            int length = 6 - hex.length();
            for (int h = 0; h < length; h++) {
                hex = "0" + hex;
            }

        }
        hex = '#' + hex;
        return hex;

    }

    public void loadProduct(final int idCategory) throws BasicException {
        // Clears the product details and hides the edit block. Switching category therefore drops
        // any previously chosen product.
        init();
        bloc_variable.setVisible(false);
        currentProduct = null;
        // Rows of products that fit, at 60 pixels each in 40% of the height. For 1080 that is
        // (int)(432/60) = 7 rows, so supportProduct is 35 slots.
        heightProduct = (int) ((AppVarUtils.getScreenDimension().getHeight() * 0.4) / 60);

        supportProduct = 5 * heightProduct;

        button_products.getChildren().clear();
        List<ProductInfoExt> products = new ArrayList<>();
        products = dlSales.getProductCatalog(idCategory);
        int lineProduct;
        // When the products overflow the slots, the row width shrinks by 30 pixels. At a width of
        // 1920 each button is then (1152-30)/5-7 = 217 wide instead of 223.
        if (products.size() > supportProduct) {
            lineProduct = (int) (AppVarUtils.getScreenDimension().getWidth() * 0.6) - 30;

        } else {
            lineProduct = (int) (AppVarUtils.getScreenDimension().getWidth() * 0.6);
        }

        for (final ProductInfoExt product : products) {
            Button btnProduct = new Button();
            // The label puts the stock on a second line, formatted as an integer.
            String name = product.getName() + "\nStock(" + Formats.INT.formatValue(product.getQuantity()) + ")";

            btnProduct.setWrapText(true);
            btnProduct.setText(name);
            button_products.getChildren().add(btnProduct);
            btnProduct.setPrefWidth(lineProduct / 5 - 7);
            btnProduct.getStyleClass().add("btn_product");
            String color = "#f5a623";
            if (product.getColor() != null) {
                color = getColor(product.getColor());
            }
            btnProduct.setStyle("-fx-background-color: " + color + ";");
            btnProduct.setOnAction(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent event) {
                    // Remembers the product so changeQuantity knows what to book.
                    currentProduct = product;
                    loadItem(product);

                }
            });
        }

        // Pads with empty buttons up to supportProduct, as for categories, so the grid keeps its
        // shape.
        if (supportProduct > products.size()) {
            int nbProduct = supportProduct - products.size();

            for (int i = 0; i < nbProduct; i++) {

                Button btnProduct = new Button();

                button_products.getChildren().add(btnProduct);
                btnProduct.setPrefWidth(lineProduct / 5 - 7);
                btnProduct.getStyleClass().add("btn_product_empty");
            }
        }

    }

    private void loadItem(ProductInfoExt product) {
        bloc_variable.setVisible(true);
        name_product.setText(product.getName());
        stock.setText(String.valueOf(product.getQuantity()));
        quantity.setText("");
    }

    private void init() {
        name_product.setText("");
        stock.setText("");
        quantity.setText("");
    }

    public void changeQuantity() {
        String operation = (String) typeOperation.getSelectionModel().getSelectedItem();
        if (currentProduct != null && operation != null) {
            // An empty field counts as 0.0. Text that is not a number makes parseDouble throw
            // NumberFormatException, which is not caught here.
            double valQuanity = Double.parseDouble((quantity.getText().isEmpty()) ? "0.0" : quantity.getText());

            Date dateOperation = getDateRepair(datepicker.getValue());
            try {
                // Only the "Sortie" entry decreases the stock, tagged "sortie". Any other selected
                // operation increases it.
                if ("Sortie".equals(operation)) {
                    dlSales.decreaseStock(currentProduct.getID(), valQuanity, "sortie", dateOperation);
                } else {
                    dlSales.increaseStock(currentProduct.getID(), valQuanity, dateOperation);
                }
                // loadProduct resets currentProduct to null, so the product is saved first and
                // then fetched again by ID to get the updated quantity.
                ProductInfoExt itemTmp = currentProduct;
                loadProduct(currentCategory.getID());
                currentProduct = dlSales.getProductInfoById(itemTmp.getID());
                loadItem(currentProduct);

                new NotifyWindow(new JFrame(), NotifyType.SUCCESS_NOTIFICATION, "Stock modifié.", 1500, NPosition.BOTTOM_RIGHT);
            } catch (BasicException ex) {
                new NotifyWindow(new JFrame(), NotifyType.ERROR_NOTIFICATION, "Une erreur est servenu.", 1500, NPosition.BOTTOM_RIGHT);
            }

        } else {
            new NotifyWindow(new JFrame(), NotifyType.WARNING_NOTIFICATION, "Merci de préciser le produit et le type d'opération.", 1500, NPosition.BOTTOM_RIGHT);

        }
    }

    /**
     * Returns midnight at the start of the given day in the system time zone. The Calendar round
     * trip keeps the same instant.
     */
    public Date getDateRepair(LocalDate localDate) {
        Instant instant = Instant.from(localDate.atStartOfDay(ZoneId.systemDefault()));
        Date date = Date.from(instant);
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        return cal.getTime();
    }
}
