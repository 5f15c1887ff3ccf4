package com.telvozo.controllers;

import com.telvozo.basic.BasicException;
import com.telvozo.components.ButtonCategory;
import com.telvozo.components.HBoxCell;
import com.telvozo.format.Formats;
import com.telvozo.pos.config.JCaissePanel;
import com.telvozo.pos.forms.AppLocal;
import com.telvozo.pos.forms.AppView;
import com.telvozo.pos.forms.DataLogicSales;
import com.telvozo.pos.printer.DisplayCustomer;
import com.telvozo.pos.ticket.CarteOrderInfo;
import com.telvozo.pos.ticket.CategoryInfo;
import com.telvozo.pos.ticket.ItemOrderInfo;
import com.telvozo.pos.ticket.OptionItemOrder;
import com.telvozo.pos.ticket.ProductInfoExt;
import com.telvozo.pos.ticket.ProductTicket;
import com.telvozo.pos.ticket.SupplementItemInfo;
import com.telvozo.pos.ticket.SupplementProduct;
import com.telvozo.pos.ticket.TaxInfo;
import com.telvozo.pos.ticket.TicketInfo;
import com.telvozo.pos.ticket.TicketLineInfo;
import com.telvozo.pos.util.AppVarUtils;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.layout.FlowPane;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.stage.WindowEvent;

public class Controller {

    private AppView m_App;
    private int quantity;
    private TicketInfo ticket;

    private DataLogicSales dlSales;

    protected List<CategoryInfo> categories;

    private List<OptionItemOrder> listChoiceSupplement;
    private List<ItemOrderInfo> listChoiceIngredient;
    private List<ProductTicket> listProducts;
    private String typeOrder;
    private Scene scene;

    @FXML
    FlowPane button_categories;
    @FXML
    FlowPane button_products;

    protected String typeDisplay;
    protected DisplayCustomer displyCustomer;


    private int widthCat, heightCat, supportCategory, heightProduct, supportProduct;
    private int lineCategory, columnCategory;
    private int itemsSize;

    private CategoryInfo currentCategory;
    private HashMap<Integer, ButtonCategory> btnsCategory;

    /**
     * Ouvrir Page Modifier Line d'un ticket
     * 
     * @param newValue
     */
    public void openModalEdition(HBoxCell newValue) {
        double qtt = 0.0;
        try {
            listChoiceSupplement = new ArrayList<>();
            listChoiceIngredient = new ArrayList<>();

            String fxmlFile = "/fxml/popUp_options.fxml";
            FXMLLoader loader = new FXMLLoader();
            Parent rootNode = (Parent) loader.load(getClass().getResourceAsStream(fxmlFile));

            popUpOptionController controller = (popUpOptionController) loader.getController();

            Scene scenePop = new Scene(rootNode, AppVarUtils.getScreenDimension().getWidth() * 0.9, AppVarUtils.getScreenDimension().getHeight() - 100);
            scenePop.getStylesheets().add("/styles/styles.css");

            final Stage modalStage = new Stage();
            modalStage.setX(AppVarUtils.getScreenDimension().getWidth() * 0.05);
            modalStage.setY(70);
            modalStage.setScene(scenePop);
            modalStage.initOwner(scene.getWindow());
            modalStage.initModality(Modality.APPLICATION_MODAL);
            modalStage.initStyle(StageStyle.UTILITY);
            modalStage.setAlwaysOnTop(true);


            // inti variebles;
            List<ItemOrderInfo> ingredientsOld = new ArrayList<>();
            ingredientsOld.addAll(newValue.getLine().getListIngredients());

            List<OptionItemOrder> optionsOld = new ArrayList<>();
            optionsOld.addAll(newValue.getLine().getListSupplements());

            List<ProductTicket> productsOld = new ArrayList<>();
            productsOld.addAll(newValue.getLine().getListProducts());

            List<TicketLineInfo> listToSend = new ArrayList<>();
            listToSend.addAll(ticket.getLines());


            // The line's own lists are passed to the pop-up, so it may change them in place before
            // the result is read. The copy of the ticket lines and the line index let the pop-up
            // work out totals without changing the ticket.
            controller.init(newValue.getLine().getMultiply(), newValue.getLine().getProductID(), newValue.getLine().getPrice(), newValue.getLine().getNameProduct(), modalStage, m_App,
                    AppVarUtils.getScreenDimension().getWidth() * 0.9, newValue.getLine().getListSupplements(), newValue.getLine().getListIngredients(), newValue.getLine().getListProducts(), newValue.getLine().getValueDiscount(), newValue.getLine().getNote(), newValue.getLine().getLabelDiscount(), newValue.getLine().getSizeProduct(), listToSend, ticket.getDiscount(), ticket.getTypeDiscount(), displyCustomer, typeDisplay, newValue.getIndex());


            modalStage.show();
            AppLocal.listPopUp.add(modalStage);


            // The result is only read once the window is hidden. The stage is removed from
            // AppLocal.listPopUp first, so the list keeps only the pop-ups that are still open.
            modalStage.setOnHidden(new EventHandler<WindowEvent>() {
                @Override
                public void handle(WindowEvent event) {
                    AppLocal.listPopUp.remove(modalStage);
                    Object[] result = controller.getResult();
                    // result[7] is the confirm flag from the option pop-up; when it is false the
                    // line is left untouched, so closing the window without confirming discards
                    // every edit made in it.
                    if ((boolean) result[7]) {
                        listChoiceIngredient = (List<ItemOrderInfo>) result[0];
                        listChoiceSupplement = (List<OptionItemOrder>) result[1];
                        double quantity = (double) result[2];
                        double price = (double) result[3];
                        listProducts = (List<ProductTicket>) result[4];
                        double discount = (double) result[5];
                        String note = (String) result[6];
                        String labelDiscount = (String) result[8];

                        // Set Information Ticket Line;
                        newValue.getLine().setPrice(price);
                        newValue.getLine().setNote(note);
                        newValue.getLine().setDiscount(discount);
                        newValue.getLine().setLabelDiscount(labelDiscount);

                        // With deactive.quantity set to "yes", a line that carries ingredients,
                        // supplements or menu products never keeps a quantity above one. It is
                        // reset to 1 and the other units are added as a separate line, so the
                        // edited options stay on a single unit.
                        if (m_App.getProperties().getProperty("deactive.quantity") != null && "yes".equals(m_App.getProperties().getProperty("deactive.quantity"))) {
                            if (listChoiceIngredient.size() == 0 && listChoiceSupplement.size() == 0 && listProducts.size() == 0 ) {
                                newValue.getLine().setMultiply(quantity);
                            } else {
                                newValue.getLine().setMultiply(1.0);


                                try {
                                    ProductInfoExt prod = dlSales.getProductInfoById(newValue.getLine().getProductID());
                                    // The extra line gets quantity - 1 and the options from before
                                    // the edit. For example, a quantity of 3 leaves this line at 1
                                    // with the new options and adds a line of 2 with the old ones.
                                    // If the product lookup fails, only the log records it and the
                                    // extra units are lost.
                                    addTicketLine(prod, quantity - 1, price, ingredientsOld, optionsOld, newValue.getLine().isMenu(), productsOld, newValue.getLine().getSizeProduct(), discount, note, labelDiscount);
                                } catch (BasicException ex) {
                                    Logger.getLogger(Controller.class.getName()).log(Level.SEVERE, null, ex);
                                }
                            }
                        } else {
                            newValue.getLine().setMultiply(quantity);
                        }

                        newValue.getLine().setListSupplements(listChoiceSupplement);
                        newValue.getLine().setListIngredients(listChoiceIngredient);
                        newValue.getLine().setListProducts(listProducts);

                        // The edited line is written back at the index of its cell, so the cell
                        // index must still match its position in ticket.getLines() when the pop-up
                        // closes.
                        ticket.setLine(newValue.getIndex(), newValue.getLine());
                        loadPanier();
                    }

                }
            });


        } catch (IOException ex) {
            Logger.getLogger(JCaissePanel.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Fonction Charger les Categories de produits
     */
    public void loadCategories() {
        button_categories.getChildren().clear();
        button_products.getChildren().clear();
        // btnsCategory must be cleared with the buttons so the highlight reset further down only
        // touches buttons that are currently shown.
        btnsCategory.clear();

        columnCategory = (int) (AppVarUtils.getScreenDimension().getHeight() * 0.4) - 55;
        supportCategory = 16;
        // The +1 counts the "Produit Divers" button. Once more than 16 buttons are needed, 30 is
        // taken off the width, which leaves room for a scrollbar.
        if ((categories.size() + 1) > supportCategory) {
            lineCategory = lineCategory - 30;
        }
        // Button sizes give a 4 by 4 grid with 6 of spacing. For example, a height of 1000 gives
        // columnCategory 345 and heightCat 80.
        widthCat = (lineCategory / 4) - 6;
        heightCat = (columnCategory / 4) - 6;

        for (CategoryInfo category : categories) {
            Button btnCategory = new Button(category.getName());
            btnCategory.setPrefWidth(widthCat);
            btnCategory.setPrefHeight(heightCat);
            button_categories.getChildren().add(btnCategory);

            String color_hex = "#f5a623";
            if (category.getColor() != null) {
                color_hex = getColor(category.getColor());
            }

            btnCategory.setStyle("-fx-background-color: " + color_hex + ";");

            btnsCategory.put(category.getID(), new ButtonCategory(btnCategory, color_hex));

            btnCategory.setOnAction(new EventHandler<ActionEvent>() {

                @Override
                public void handle(ActionEvent e) {
                    try {

                        currentCategory = category;
                        loadProduct(category.getID());


                        // Every category button goes back to its own colour before the clicked one
                        // is highlighted, so only one category looks selected at a time.
                        for (ButtonCategory btn : btnsCategory.values()) {
                            btn.getBouton().setStyle("-fx-background-color: " + btn.getColor() + ";");
                        }
                        btnCategory.setStyle("-fx-background-color: #6597d1;");

                    } catch (BasicException ex) {
                        Logger.getLogger(Controller.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            });
        }

        // On ajoute le bouton Produit Divers
        Button btnDivers = new Button("Produit Divers");
        btnDivers.setPrefWidth(widthCat);
        btnDivers.setPrefHeight(heightCat);
        btnDivers.getStyleClass().add("btn-divers");
        button_categories.getChildren().add(btnDivers);
        btnDivers.setOnAction(new EventHandler<ActionEvent>() {

            @Override
            public void handle(ActionEvent e) {
                try {


                    String fxmlFile = "/fxml/popUp_Divers.fxml";
                    FXMLLoader loader = new FXMLLoader();
                    Parent rootNode = (Parent) loader.load(getClass().getResourceAsStream(fxmlFile));

                    diversController controller = (diversController) loader.getController();

                    Scene scenePop = new Scene(rootNode, 500, 350);
                    scenePop.getStylesheets().add("/styles/styles.css");

                    final Stage modalStage = new Stage();

                    modalStage.setScene(scenePop);
                    modalStage.initOwner(scene.getWindow());
                    modalStage.initModality(Modality.APPLICATION_MODAL);
                    modalStage.initStyle(StageStyle.UTILITY);
                    modalStage.setAlwaysOnTop(true);

                    List<TaxInfo> taxes = dlSales.getTax();
                    controller.init(modalStage, taxes, categories);


                    AppLocal.listPopUp.add(modalStage);
                    modalStage.show();

                    modalStage.setOnHidden(new EventHandler<WindowEvent>() {
                        @Override
                        public void handle(WindowEvent event) {
                            AppLocal.listPopUp.remove(modalStage);
                            Object[] result = controller.getResult();
                            TaxInfo taxe = (TaxInfo) result[0];
                            double priceProduct = (double) result[1];
                            double quantity = (double) result[3];
                            String nameProdut = (String) result[2];
                            // result[4] is the confirm flag. The free product line is built with
                            // empty option lists so the line never holds null lists.
                            if ((boolean) result[4]) {

                                listChoiceSupplement = new ArrayList<>();
                                listChoiceIngredient = new ArrayList<>();
                                listProducts = new ArrayList<>();


                                TicketLineInfo line = new TicketLineInfo(nameProdut, quantity, priceProduct, taxe, taxe.getRate(), true, listChoiceIngredient, listChoiceSupplement, listProducts);
                                ticket.addLine(line);

                                loadPanier();
                            }
                        }
                    });

                } catch (IOException | BasicException ex) {
                    Logger.getLogger(Controller.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        });

        // Filler buttons keep the grid at 16 slots. For example, 10 categories plus the divers
        // button leave 5 empty buttons.
        if (supportCategory > (categories.size() + 1)) {
            int nbCategory = supportCategory - categories.size() - 1;
            for (int i = 0; i < nbCategory; i++) {
                Button btnCategory = new Button();
                btnCategory.setPrefWidth(widthCat);
                btnCategory.setPrefHeight(heightCat);
                button_categories.getChildren().add(btnCategory);
                btnCategory.getStyleClass().add("btn_category_empty");
            }
        }
    }

    /**
     * Fonction Charger les produits d'une categorie
     * 
     * @param idCategory
     * @throws BasicException
     */
    public void loadProduct(int idCategory) throws BasicException {
        System.out.println("+++++++++++++++++++++++++++++++ typeOrder : " + typeOrder);
        // Five columns, with as many rows as 60-pixel steps fit into 40% of the screen height. For
        // example, a height of 1080 gives 7 rows, so supportProduct is 35.
        heightProduct = (int) (AppVarUtils.getScreenDimension().getHeight() * 0.4) / 60;
        supportProduct = 5 * heightProduct;
        button_products.getChildren().clear();


        List<ProductInfoExt> products = new ArrayList<>();
        // Each order type maps to a catalogue key. An unknown or new type falls back to the "sp"
        // catalogue, and the same default applies to the price below.
        switch (typeOrder) {
            case "Sur Place":
                products = dlSales.getProductCatalogType(idCategory, "sp");
                break;

            case "A Emporter":
                products = dlSales.getProductCatalogType(idCategory, "emp");
                break;

            case "En Livraison":
                products = dlSales.getProductCatalogType(idCategory, "lv");
                break;
            case "BAR":
                products = dlSales.getProductCatalogType(idCategory, "bar");
                break;
            case "Terasse":
                products = dlSales.getProductCatalogType(idCategory, "terasse");
                break;
            case "Happy Hour":
                products = dlSales.getProductCatalogType(idCategory, "happy_hour");
                break;
            default:
                products = dlSales.getProductCatalogType(idCategory, "sp");
                break;
        }
        int sizeProducts = products.size();
        // itemsSize holds the real product count; it becomes the order_item of a product created
        // from the "Nouveau Produit" button.
        itemsSize = products.size();


        // With the venteDetail licence the extra "Nouveau Produit" button takes a slot, so it is
        // counted in both the scrollbar test and the filler count.
        if ("venteDetail".equals(AppLocal.licence)) {
            sizeProducts++;
        }
        int lineProduct;
        if (sizeProducts > supportProduct) {
            lineProduct = (int) (AppVarUtils.getScreenDimension().getWidth() * 0.6) - 30;
        } else {
            lineProduct = (int) (AppVarUtils.getScreenDimension().getWidth() * 0.6);
        }


        for (ProductInfoExt product : products) {
            Button btnProduct = new Button();

            // When a product has different prices, the sell price is overwritten on the product
            // object for the current order type before it is shown. A click then uses the price
            // that was displayed.
            if (product.isDifferent_price()) {
                switch (typeOrder) {
                    case "Sur Place":
                        product.setPriceSell(product.getPrice_sp());
                        break;

                    case "A Emporter":
                        product.setPriceSell(product.getPrice_emp());
                        break;

                    case "En Livraison":
                        product.setPriceSell(product.getPrice_lv());
                        break;
                    case "BAR":
                        product.setPriceSell(product.getPrice_bar());
                        break;
                    case "Terasse":
                        product.setPriceSell(product.getPrice_terasse());
                        break;
                    case "Happy Hour":
                        product.setPriceSell(product.getPrice_happy_hour());
                        break;
                    default:
                        product.setPriceSell(product.getPrice_sp());
                        break;
                }
            }
            String name = product.getName() + "\n" + Formats.CURRENCY.formatValue(product.getPriceSell());


            if ("venteDetail".equals(AppLocal.licence)) {
                name += "\nStock(" + Formats.INT.formatValue(product.getQuantity()) + ")";
            }


            // On ajoute le text et respect le saut de text dans le bouton
            btnProduct.setWrapText(true);
            btnProduct.setText(name);

            button_products.getChildren().add(btnProduct);
            // lineProduct / 5 - 7 is integer division into five columns. For example, a width of
            // 1920 gives 1152, so each button is 223 wide.
            btnProduct.setPrefWidth(lineProduct / 5 - 7);
            btnProduct.getStyleClass().add("btn_product");

            String color = "#f5a623";
            if (product.getColor() != null) {
                color = getColor(product.getColor());
            }

            btnProduct.setStyle("-fx-background-color: " + color + ";");

            btnProduct.setOnAction(new EventHandler<ActionEvent>() {

                @Override
                public void handle(ActionEvent e) {

                    // With the venteDetail licence a click adds the product straight away with
                    // empty options; otherwise the size pop-up opens first.
                    if (("venteDetail".equals(AppLocal.licence))) {
                        listChoiceIngredient = new ArrayList<>();
                        listChoiceSupplement = new ArrayList<>();
                        listProducts = new ArrayList<>();

                        buttonTransition(product, getPorValue(), product.getM_dPriceSell(), listChoiceIngredient, listChoiceSupplement, false, listProducts, null, 0, null, null);
                    } else {

                        laodPopUpSizeProduct(product);

                    }
                }
            });
        }
        if ("venteDetail".equals(AppLocal.licence)) {
            Button newProduct = new Button();
            newProduct.setWrapText(true);
            newProduct.setText("Nouveau Produit");

            button_products.getChildren().add(newProduct);
            newProduct.setPrefWidth(lineProduct / 5 - 7);
            newProduct.getStyleClass().add("btn_product");
            newProduct.getStyleClass().add("bg-2eb37f");

            newProduct.setOnAction(new EventHandler<ActionEvent>() {

                @Override
                public void handle(ActionEvent e) {
                    try {

                        //popup
                        String fxmlFile = "/fxml/popUp_newProduct.fxml";
                        FXMLLoader loader = new FXMLLoader();
                        Parent rootNode = (Parent) loader.load(getClass().getResourceAsStream(fxmlFile));

                        newProductController controller = (newProductController) loader.getController();

                        Scene scenePop = new Scene(rootNode, 600, 350);
                        scenePop.getStylesheets().add("/styles/styles.css");


                        final Stage modalStage = new Stage();

                        modalStage.setScene(scenePop);
                        modalStage.initOwner(scene.getWindow());
                        modalStage.initModality(Modality.APPLICATION_MODAL);
                        modalStage.initStyle(StageStyle.UTILITY);
                        modalStage.setAlwaysOnTop(true);

                        List<TaxInfo> taxes = dlSales.getTax();
                        controller.init(modalStage, taxes);

                        modalStage.show();
                        modalStage.setOnHidden(new EventHandler<WindowEvent>() {
                            @Override
                            public void handle(WindowEvent event) {
                                Object[] result = controller.getResult();
                                String nameProdut = (String) result[0];
                                double priceProduct = (double) result[1];
                                double quantity = (double) result[2];
                                // A quantity of zero from the pop-up is treated as 1.
                                if (quantity == 0) {
                                    quantity = 1;
                                }
                                TaxInfo taxe = (TaxInfo) result[3];
                                if ((boolean) result[4]) {

                                    try {

                                        // Creer un product et le retourné pour l'ajouter dans le ticket
                                        if (currentCategory != null) {

                                            ProductInfoExt productToAdd = new ProductInfoExt();
                                            productToAdd.setName(nameProdut);
                                            productToAdd.setEmp(true);
                                            productToAdd.setTaxCategoryID(taxe.getId());
                                            productToAdd.setCategoryid(currentCategory.getID());
                                            productToAdd.setPriceSell(priceProduct);
                                            productToAdd.setOrder_item(itemsSize);
                                            productToAdd.setQuantity(quantity);


                                            ProductInfoExt productResult = dlSales.addProduct(productToAdd);


                                            listChoiceIngredient = new ArrayList<>();
                                            listChoiceSupplement = new ArrayList<>();
                                            listProducts = new ArrayList<>();

                                            buttonTransition(productResult, 1.0, productResult.getM_dPriceSell(), listChoiceIngredient, listChoiceSupplement, false, listProducts, null, 0, null, null);
                                            // The grid is reloaded so the new product appears and
                                            // the next order_item is taken from the new count.
                                            loadProduct(currentCategory.getID());
                                        }


                                    } catch (BasicException | SQLException ex) {
                                        Logger.getLogger(Controller.class.getName()).log(Level.SEVERE, null, ex);
                                    }
                                }
                            }
                        });

                    } catch (IOException | BasicException ex) {
                        Logger.getLogger(Controller.class.getName()).log(Level.SEVERE, null, ex);
                    }


                }
            });
        }



        if (supportProduct > sizeProducts) {
            int nbProduct = supportProduct - sizeProducts;
            for (int i = 0; i < nbProduct; i++) {
                Button btnProduct = new Button();
                button_products.getChildren().add(btnProduct);
                btnProduct.setPrefWidth(lineProduct / 5 - 7);
                btnProduct.getStyleClass().add("btn_product_empty");
            }
        }
    }

    /**
     * Fonction Charger la popup des supplements
     * 
     * @param product
     * @param priceProduct
     * @param sizeProduct
     * @throws BasicException
     * @throws IOException
     */
    public void loadPopOptions(ProductInfoExt product, double priceProduct, String sizeProduct) throws BasicException, IOException {

        listChoiceSupplement = new ArrayList<>();
        listChoiceIngredient = new ArrayList<>();
        listProducts = new ArrayList<>();

        List<SupplementProduct> options = dlSales.getSupplementsByProduct(product.getID());
        List<SupplementItemInfo> ingredients = dlSales.getIngredientsByProducts(product.getID());
        List<CarteOrderInfo> plats = dlSales.getCartesByItem(product.getID());

        if (options.size() <= 0 && ingredients.size() <= 0 && plats.size() <= 0) {
            buttonTransition(product, getPorValue(), priceProduct, listChoiceIngredient, listChoiceSupplement, product.isMenu(), listProducts, sizeProduct, 0, null, null);
        } else {


            String fxmlFile = "/fxml/popUp_options.fxml";
            FXMLLoader loader = new FXMLLoader();
            Parent rootNode = (Parent) loader.load(getClass().getResourceAsStream(fxmlFile));

            popUpOptionController controller = (popUpOptionController) loader.getController();

            Scene scenePop = new Scene(rootNode, AppVarUtils.getScreenDimension().getWidth() * 0.9, AppVarUtils.getScreenDimension().getHeight() - 100);
            scenePop.getStylesheets().add("/styles/styles.css");


            final Stage modalStage = new Stage();

            modalStage.setScene(scenePop);
            modalStage.setX(AppVarUtils.getScreenDimension().getWidth() * 0.05);
            modalStage.setY(70);
            modalStage.initOwner(scene.getWindow());
            modalStage.initModality(Modality.APPLICATION_MODAL);
            modalStage.initStyle(StageStyle.UTILITY);
            modalStage.setAlwaysOnTop(true);


            List<TicketLineInfo> listToSend = new ArrayList<>();
            listToSend.addAll(ticket.getLines());

            // The line count is passed as the index, because a confirmed line will be appended at
            // the end of the ticket.
            controller.init(getPorValue(), product.getID(), priceProduct, product.getName(), modalStage, m_App,
                    AppVarUtils.getScreenDimension().getWidth() * 0.9, listChoiceSupplement, listChoiceIngredient, listProducts, 0.0, null, null, sizeProduct, listToSend, ticket.getDiscount(), ticket.getTypeDiscount(), displyCustomer, typeDisplay, ticket.getLines().size());

            AppLocal.listPopUp.add(modalStage);
            modalStage.show();


            modalStage.setOnHidden(new EventHandler<WindowEvent>() {
                @Override
                public void handle(WindowEvent event) {
                    AppLocal.listPopUp.remove(modalStage);
                    Object[] result = controller.getResult();
                    if ((boolean) result[7]) {
                        listChoiceIngredient = (List<ItemOrderInfo>) result[0];
                        listChoiceSupplement = (List<OptionItemOrder>) result[1];
                        double quantity = (double) result[2];
                        double price = (double) result[3];
                        listProducts = (List<ProductTicket>) result[4];
                        double discountVal = (double) result[5];
                        String note = (String) result[6];
                        String labelDiscount = (String) result[8];


                        // The discount is cast to int here, so any fraction is cut off. For
                        // example, 12.5 becomes 12.
                        buttonTransition(product, quantity, price, listChoiceIngredient, listChoiceSupplement, product.isMenu(), listProducts, sizeProduct, (int) discountVal, note, labelDiscount);


                    }
                }
            });

        }
    }
}
