package com.telvozo.controllers;
import com.telvozo.basic.BasicException;
import com.telvozo.pos.forms.AppLocal;
import com.telvozo.pos.forms.AppView;
import com.telvozo.pos.forms.DataLogicSales;
import com.telvozo.pos.ticket.CategoryInfo;
import com.telvozo.pos.ticket.ProductInfoExt;
import com.telvozo.pos.util.AppVarUtils;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.IOException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.layout.GridPane;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.stage.WindowEvent;

public class Controller {

    private AppView m_App;
    private DataLogicSales dlSales;
    protected List<CategoryInfo> categories;
    /**
     * Current order type. Must be one of the strings in the price switches to get its own price.
     */
    private String typeOrder;
    private Scene scene;
    @FXML
    Button btn_attente;
    @FXML
    Label text_total;
    @FXML
    Button btn_suivi;
    @FXML
    Button btn_drawer;
    @FXML
    Button btn_rappel;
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
    @FXML
    GridPane button_caisse;
    @FXML
    GridPane gridTotal;
    @FXML
    Button btn_next;
    @FXML
    Button btn_encaisse;
    @FXML
    GridPane button_order;
    @FXML
    Button btn_discount;
    @FXML
    Button btn_invoice;
    @FXML
    Button btn_cb;
    @FXML
    Button btn_cash;
    @FXML
    GridPane pane_catalog;
    @FXML
    Button btn_new;
    @FXML
    ScrollPane scroll_categories;
    @FXML
    GridPane first_pane_catalog;
    /**
     * Width in pixels of the category area: 60% of the screen width under "venteDetail", 48% with
     * the order-type column.
     */
    private int lineCategory;
    private int heightType;
    /**
     * Full screen size, read once when the controller is created. All heights here assume the
     * window fills the screen.
     */
    private Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
    private List<Button> listButton;

    /**
     * Rebuilds the catalog area for the current licence. "venteDetail" shows only the category
     * scroll, set to take-away pricing. Other licences add a column of order-type buttons beside
     * the categories.
     */
    private void loadPaneCatalog() throws BasicException {

        //ini catalog pane
        first_pane_catalog.getChildren().clear();
        // Under this licence the order type is fixed to "A Emporter", and the order-type buttons
        // are never shown.
        if ("venteDetail".equals(AppLocal.licence)) {
            scroll_categories.setPrefWidth(pane_catalog.getPrefWidth());
            first_pane_catalog.add(scroll_categories, 0, 0);
            // ini gridpane des total
            gridTotal.setPrefHeight(((double) dim.getHeight() - 55) * 0.2);
            text_total.setPrefHeight(gridTotal.getPrefHeight() * 0.5);
            btn_encaisse.setPrefHeight(gridTotal.getPrefHeight() * 0.5);
            btn_encaisse.setPrefWidth(gridTotal.getPrefWidth());
            gridTotal.getChildren().clear();
            gridTotal.add(text_total, 0, 0);
            gridTotal.add(btn_encaisse, 0, 1);
            // This string must match a case in the price switches, or pricing falls back to "Sur
            // Place".
            typeOrder = "A Emporter";
            categories = dlSales.getRootCategoriesByType("sp");
            lineCategory = (int) (AppVarUtils.getScreenDimension().getWidth() * 0.6);

        } else {
            categories = dlSales.getRootCategoriesByType("emp");
            // With no mode chosen, defaults to "Sur Place", the same as the price fallback.
            typeOrder = AppLocal.modeOrder == null ? "Sur Place" : AppLocal.modeOrder;
            lineCategory = (int) (AppVarUtils.getScreenDimension().getWidth() * 0.48);
            button_order.setPrefWidth(pane_catalog.getPrefWidth() * 0.2);
            scroll_categories.setPrefWidth(pane_catalog.getPrefWidth() * 0.8);
            first_pane_catalog.add(button_order, 0, 0);
            first_pane_catalog.add(scroll_categories, 1, 0);
            // listButton for Grid Prefered

            listButton.add(button_sp);
            listButton.add(button_emp);

            if ("livraison".equals(AppLocal.licence)) {
                listButton.add(button_lv);
            }
            if (m_App.getProperties().getProperty("order.bar") != null && "yes".equals(m_App.getProperties().getProperty("order.bar"))) {
                listButton.add(button_bar);
            }
            if (m_App.getProperties().getProperty("order.terasse") != null && "yes".equals(m_App.getProperties().getProperty("order.terasse"))) {
                listButton.add(button_terasse);
            }
            if (m_App.getProperties().getProperty("order.happyHour") != null && "yes".equals(m_App.getProperties().getProperty("order.happyHour"))) {
                listButton.add(button_happy);
            }

            // Order-type column is 40% of the screen height less 55 px, shared equally. For
            // example, a 1080 px screen with 4 buttons gives (432 - 55) / 4 = 94.25 px per button.
            heightType = (int) (AppVarUtils.getScreenDimension().getHeight() * 0.4) - 55;
            // Cleared before refilling, so running this again does not stack buttons in the grid.
            button_order.getChildren().clear();
            int j = 0;
            // Buttons take rows in list order, from row 0 down.
            for (Button button : listButton) {
                double heightButton = (double) 1 / listButton.size();
                button.setPrefHeight(heightType * heightButton);
                button_order.add(button, 0, j);
                j++;
            }
            loadPaneGridTotal();
        }

    }

    /**
     * Total block for the order-type layout: 30% of the screen height less 55 px. It holds a
     * "next" row (30%), the total (30%), and the hold and pay buttons sharing the last row (40%).
     * Pay takes 70% of the width less 5 px.
     */
    private void loadPaneGridTotal() {
        gridTotal.setPrefHeight(((double) dim.getHeight() - 55) * 0.3);
        btn_next.setPrefHeight(gridTotal.getPrefHeight() * 0.3);
        text_total.setPrefHeight(gridTotal.getPrefHeight() * 0.3);
        btn_encaisse.setPrefHeight(gridTotal.getPrefHeight() * 0.4);
        btn_encaisse.setPrefWidth((gridTotal.getPrefWidth() * 0.7) - 5);
        gridTotal.getChildren().clear();
        // The first two rows span both columns so they sit over the hold and pay pair.
        gridTotal.add(btn_next, 0, 0, 2, 1);
        gridTotal.add(text_total, 0, 1, 2, 1);
        gridTotal.add(btn_attente, 0, 2);
        gridTotal.add(btn_encaisse, 1, 2);
    }

    /**
     * Shorter total block, 18% of the usable height rounded to whole pixels, with only the "next"
     * button and the total, each half high. The pay button is sized but not placed.
     */
    private void loadPaneGridTotalLVMAJ() {
        gridTotal.setPrefHeight(Math.round(((double) dim.getHeight() - 55) * 0.18));
        btn_next.setPrefHeight(gridTotal.getPrefHeight() * 0.5);
        text_total.setPrefHeight(gridTotal.getPrefHeight() * 0.5);
        btn_encaisse.setPrefWidth(gridTotal.getPrefWidth());
        gridTotal.getChildren().clear();
        gridTotal.add(btn_next, 0, 0);
        gridTotal.add(text_total, 0, 1);
    }

    /**
     * Builds the cashier column, one button per row. "venteDetail" leaves out the table plan and
     * order-tracking buttons and gives card and cash a double height, 20% rather than 10% of the
     * screen height less 55 px.
     */
    private void loadButtonCaisse() {
        if ("venteDetail".equals(AppLocal.licence)) {
            btn_cb.setPrefHeight(((double) dim.getHeight() - 55) * 0.2);
            btn_cash.setPrefHeight(((double) dim.getHeight() - 55) * 0.2);
            // Cleared first because the same buttons are re-added. Without it they would be added
            // twice.
            button_caisse.getChildren().clear();
            button_caisse.add(btn_new, 0, 0);
            button_caisse.add(btn_discount, 0, 1);
            button_caisse.add(btn_drawer, 0, 2);
            button_caisse.add(btn_rappel, 0, 3);
            button_caisse.add(btn_invoice, 0, 4);
            button_caisse.add(btn_cb, 0, 5);
            button_caisse.add(btn_cash, 0, 6);
        } else {
            btn_cb.setPrefHeight(((double) dim.getHeight() - 55) * 0.1);
            btn_cash.setPrefHeight(((double) dim.getHeight() - 55) * 0.1);
            button_caisse.getChildren().clear();
            button_caisse.add(btn_new, 0, 0);
            button_caisse.add(button_plan, 0, 1);
            button_caisse.add(btn_suivi, 0, 2);
            button_caisse.add(btn_discount, 0, 3);
            button_caisse.add(btn_drawer, 0, 4);
            button_caisse.add(btn_rappel, 0, 5);
            button_caisse.add(btn_invoice, 0, 6);
            button_caisse.add(btn_cb, 0, 7);
            button_caisse.add(btn_cash, 0, 8);

        }

    }

    /**
     * Prices the product for the current order type, then opens the options popup with that price.
     * Multi-size products first ask for a size in a modal popup, and pricing happens only after
     * that popup closes.
     */
    private void laodPopUpSizeProduct(ProductInfoExt product) {
        if (product.isMany_size()) {
            try {
                String fxmlFile = "/fxml/popUp_size.fxml";
                FXMLLoader loader = new FXMLLoader();
                Parent rootNode = (Parent) loader.load(getClass().getResourceAsStream(fxmlFile));
                sizeProductController controller = loader.getController();
                Scene scenePop = new Scene(rootNode, 500, 200);
                scenePop.getStylesheets().add("/styles/styles.css");
                final Stage modalStage = new Stage();
                modalStage.setTitle("choisir la taille produit");
                modalStage.setScene(scenePop);
                // Owned by the main window and application-modal, so the cashier must answer the
                // size popup before touching the main screen.
                modalStage.initOwner(scene.getWindow());
                modalStage.initModality(Modality.APPLICATION_MODAL);
                modalStage.initStyle(StageStyle.UTILITY);
                modalStage.setAlwaysOnTop(true);
                controller.init(modalStage);
                modalStage.show();
                // Every open popup is tracked in the shared list until its hidden handler removes
                // it.
                AppLocal.listPopUp.add(modalStage);
                // Everything after the size choice runs in this handler, so the price is set only
                // once the size popup is hidden, however it was closed.
                modalStage.setOnHidden(new EventHandler<WindowEvent>() {
                    @Override
                    public void handle(WindowEvent event) {
                        // Removes the stage from the shared popup list on every close, before the
                        // result is read, so the list never keeps a closed popup even if pricing
                        // throws.
                        AppLocal.listPopUp.remove(modalStage);
                        try {
                            // The result holds the chosen size name in slot 0 and a confirmation
                            // flag in slot 1. When the flag is false, the close counts as a cancel
                            // and no price is set.
                            Object[] result = controller.getResult();

                            if ((boolean) result[1]) {
                                String sizeProduct = (String) result[0];
                                // With per-order-type pricing, the price is the size price for the
                                // current order type. An order type not listed here falls back to
                                // the "Sur Place" price of that size.
                                if (product.isDifferent_price()) {
                                    // Only "junior", "senior" and "mega" are priced; any other
                                    // size name leaves the product unchanged and opens no options
                                    // popup.
                                    switch (sizeProduct) {
                                        case "junior":
                                            switch (typeOrder) {
                                                case "Sur Place":
                                                    product.setPriceSell(product.getPrice_sp_junior());
                                                    break;
                                                case "A Emporter":
                                                    product.setPriceSell(product.getPrice_emp_junior());
                                                    break;
                                                case "En Livraison":
                                                    product.setPriceSell(product.getPrice_lv_junior());
                                                    break;
                                                case "BAR":
                                                    product.setPriceSell(product.getPrice_bar_junior());
                                                    break;
                                                case "Terasse":
                                                    product.setPriceSell(product.getPrice_terasse_junior());
                                                    break;
                                                case "Happy Hour": 
                                                    product.setPriceSell(product.getPrice_happy_junior());
                                                    break;
                                                default:
                                                    product.setPriceSell(product.getPrice_sp_junior());
                                                    break;
                                            }
                                            // Reads the price back from the product after setting
                                            // it, so the options popup gets the price for this
                                            // order type and size.
                                            loadPopOptions(product, product.getM_dPriceSell(), "junior");
                                            break;
                                        case "senior":
                                            switch (typeOrder) {
                                                case "Sur Place":
                                                    product.setPriceSell(product.getPrice_sp_senior());
                                                    break;
                                                case "A Emporter":
                                                    product.setPriceSell(product.getPrice_emp_senior());
                                                    break;
                                                case "En Livraison":
                                                    product.setPriceSell(product.getPrice_lv_senior());
                                                    break;
                                                case "BAR":
                                                    product.setPriceSell(product.getPrice_bar_senior());
                                                    break;
                                                case "Terasse":
                                                    product.setPriceSell(product.getPrice_terasse_senior());
                                                    break;
                                                case "Happy Hour": 
                                                    product.setPriceSell(product.getPrice_happy_senior());
                                                    break;
                                                default:
                                                    product.setPriceSell(product.getPrice_sp_senior());
                                                    break;
                                            }
                                            loadPopOptions(product, product.getM_dPriceSell(), "senior");
                                            break;
                                        case "mega":
                                            switch (typeOrder) {
                                                case "Sur Place":
                                                    product.setPriceSell(product.getPrice_sp_mega());
                                                    break;
                                                case "A Emporter":
                                                    product.setPriceSell(product.getPrice_emp_mega());
                                                    break;
                                                case "En Livraison":
                                                    product.setPriceSell(product.getPrice_lv_mega());
                                                    break;
                                                case "BAR":
                                                    product.setPriceSell(product.getPrice_bar_mega());
                                                    break;
                                                case "Terasse":
                                                    product.setPriceSell(product.getPrice_terasse_mega());
                                                    break;
                                                case "Happy Hour": 
                                                    product.setPriceSell(product.getPrice_happy_mega());
                                                    break;
                                                default:
                                                    product.setPriceSell(product.getPrice_sp_mega());
                                                    break;
                                            }
                                            loadPopOptions(product, product.getM_dPriceSell(), "mega");
                                            break;
                                        default:
                                            break;
                                    }
                                } else {
                                    // Without per-order-type pricing, the size price is passed
                                    // straight to the options popup, and the product's sell price
                                    // is not changed.
                                    switch (sizeProduct) {
                                        case "junior":
                                            loadPopOptions(product, product.getPrice_junior(), "junior");
                                            break;
                                        case "senior":
                                            loadPopOptions(product, product.getPrice_senior(), "senior");
                                            break;
                                        case "mega":
                                            loadPopOptions(product, product.getPrice_mega(), "mega");
                                            break;
                                        default:
                                            break;
                                    }
                                }

                            }
                        } catch (BasicException | IOException ex) {
                            Logger.getLogger(Controller.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                });

            } catch (IOException ex) {
                Logger.getLogger(Controller.class.getName()).log(Level.SEVERE, null, ex);
            }

        } else {
            try {
                // Single-size products are priced right away, with the same order-type lookup and
                // the same "Sur Place" fallback as the sized prices.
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
                    loadPopOptions(product, product.getM_dPriceSell(), null);
                } else {
                    // Without per-order-type pricing, the product keeps the sell price it already
                    // has.
                    loadPopOptions(product, product.getM_dPriceSell(), null);
                }
            } catch (IOException | BasicException ex) {
                Logger.getLogger(Controller.class.getName()).log(Level.SEVERE, null, ex);
            }
        }

    }

}
