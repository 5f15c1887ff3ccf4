/*
 * Runs a self-order kiosk screen in JavaFX. It lists root categories and their products, then lets
 * the customer pick a product and step through option pages: ingredients to drop, one page per
 * supplement group and one per item group from getCartesByItem. The result is added to, or merged
 * into, the shared AppLocal.ticketBorne. productCurrent, currentLine, the update flag and three
 * selection lists are shared by these steps, and nextOption and cancelLine read update to choose
 * between adding a new line and rewriting the line being edited. pane_order holds one panel at a
 * time, swapped among the catalog, option, line-detail and extra-products panes. initialize must
 * run before anything else, since it fetches dlSales and creates the lists.
 */
package com.telvozo.controllers.borne;

import com.telvozo.basic.BasicException;
import com.telvozo.components.CatalogCatagory;
import com.telvozo.events.CustomCatalogCategories;
import com.telvozo.format.Formats;
import com.telvozo.pos.forms.AppLocal;
import com.telvozo.pos.forms.DataLogicSales;
import com.telvozo.pos.forms.JRootApp;
import com.telvozo.pos.ticket.CarteOrderInfo;
import com.telvozo.pos.ticket.CategoryInfo;
import com.telvozo.pos.ticket.ItemOrderInfo;
import com.telvozo.pos.ticket.OptionItemOrder;
import com.telvozo.pos.ticket.PhotoDispaly;
import com.telvozo.pos.ticket.ProductInfoExt;
import com.telvozo.pos.ticket.ProductTicket;
import com.telvozo.pos.ticket.SupplementItemInfo;
import com.telvozo.pos.ticket.SupplementProduct;
import com.telvozo.pos.ticket.TaxInfo;
import com.telvozo.pos.ticket.TicketLineInfo;
import com.telvozo.pos.util.AppVarUtils;
import com.telvozo.pos.util.FilerUtils;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Pos;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.ScrollPane;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.GridPane;
import javafx.util.Callback;

public class CatalogueController {

    /**
     * Set in initialize; used to look up the sales data bean and to put the payment and cancel
     * scenes on its FX panel.
     */
    private JRootApp m_App;
    /**
     * The scene given to initialize, passed on unchanged to the payment and cancel controllers.
     */
    private Scene scene;
    @FXML
    Label label_type_order;
    @FXML
    Label label_total_order;
    @FXML
    ListView listCategories;
    @FXML
    FlowPane button_products;
    @FXML
    GridPane pane_order;
    @FXML
    GridPane options_pane;
    @FXML
    GridPane catalog_pane;
    @FXML
    GridPane detail_line_pane;
    @FXML
    GridPane pane_grid_option;
    @FXML
    GridPane additionnal_pane;
    @FXML
    FlowPane button_additional;

    @FXML
    Label qtt;
    @FXML
    FlowPane detail_line;

    /**
     * Products fetched once in initialize and shown in the product area before any category is
     * picked.
     */
    private List<ProductInfoExt> momentProducts;
    /**
     * Running sum of the preferred heights that loadIngredientsLine, loadSupplementLine and
     * loadPlatLine add to detail_line; showDetailLine compares it with the box height to choose
     * the content width.
     */
    private double heightDetailLineReal;
    /**
     * The ticket line open in the detail view; set by showDetailLine and nulled by removeLine, and
     * increaseQtt, decreaseQtt and showUpdate dereference it without a check.
     */
    private TicketLineInfo currentLine;
    /**
     * One component per root category, in the order of categories; its position is passed to each
     * component.
     */
    private List<CatalogCatagory> listItemsCategories;
    /**
     * Backs listCategories; loadCategories fills it with setAll.
     */
    private ObservableList observableListCategories;
    private DataLogicSales dlSales;
    private List<CategoryInfo> categories;
    @FXML
    ImageView pic;
    @FXML
    ImageView pic_product;
    @FXML
    Label name_line_product;
    @FXML
    ImageView pic_line;
    @FXML
    Label name_category;
    /**
     * Product whose option pages are showing; null between selections, so showNameProduct and
     * addProduct_Options rely on chooseProduct having set it.
     */
    private ProductInfoExt productCurrent;
    /**
     * Extra products toggled on the additional page; paymentStep turns each into a ticket line and
     * then clears it.
     */
    private List<ProductInfoExt> listChoiceAdditionnals;
    /**
     * Result of getAdditionnalProducts, reloaded on every nextStep call.
     */
    private List<ProductInfoExt> itemsAdditionnals;
    /**
     * Supplement choices for the product or line being configured; existOption looks up entries by
     * supplement id, and priceWithChoices adds their prices.
     */
    private List<OptionItemOrder> listChoiceSupplement;
    /**
     * Ingredients the customer asked to leave out; these never change the price in
     * priceWithChoices.
     */
    private List<ItemOrderInfo> listChoiceIngredient;
    /**
     * Supplement groups of the product being configured; each one gets its own option page in
     * showGridOption.
     */
    private List<SupplementProduct> options;
    /**
     * Item groups of the product being configured; each one gets its own option page.
     */
    private List<CarteOrderInfo> plats;
    /**
     * Items picked inside item groups; each entry carries its group id and index_carte, and its
     * price is added by priceWithChoices.
     */
    private List<ProductTicket> listProducts;
    /**
     * Ingredients of the product being configured; all of them share one option page.
     */
    private List<SupplementItemInfo> ingredients;
    @FXML
    FlowPane button_products_panier;
    @FXML
    GridPane pane_line;
    /**
     * Page being filled while showGridOption builds the pages, then the page on screen while
     * nextOption pages through them.
     */
    private int indexPane;
    /**
     * Number of option pages: one for the ingredients when there are any, plus one per supplement
     * group and one per item group.
     */
    private int numberPage;
    /**
     * Option pages, rebuilt by each showGridOption call; only one is attached to pane_grid_option
     * at a time.
     */
    private GridPane[] panes;
    @FXML
    Label name_product;
    /**
     * Created only when photos exist; it rotates the top image every five seconds.
     */
    private Timer timer;
    private TimerTask task;
    /**
     * Photos from getPubPhoto, read under images/photosPub by SetImageSize.
     */
    private List<PhotoDispaly> listPhoto;
    /**
     * Index of the next photo to show; the timer task advances it and wraps it to 0.
     */
    private int x;
    @FXML
    GridPane center_pane;
    /**
     * Top image box is 15% of the screen height and the full screen width; on a 1920x1080 screen
     * that gives 1920 by 162.
     */
    private double heightPub;
    private double widthPub;
    /**
     * Screen size read when the controller is built; product tile widths are fractions of it.
     */
    Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
    /**
     * True while an existing line is shown or edited; nextOption then calls validateUpdate instead
     * of addProduct_Options, and cancelLine returns to the line detail.
     */
    private boolean update;
    /**
     * Resolves image file names relative to its base; set in initialize before any image is
     * loaded.
     */
    private FilerUtils m_FilerUtils = null;

    public void initialize(JRootApp app, Scene scene) throws BasicException {
        m_App = app;
        m_FilerUtils = FilerUtils.getInstance();
        // Needs dim, which is set at construction, so the photo size is known before the first
        // image loads.
        heightPub = dim.getHeight() * 0.15;
        widthPub = dim.getWidth();
        this.scene = scene;

        // The bean is looked up by its class name string and cast; every later data call goes
        // through dlSales.
        dlSales = (DataLogicSales) m_App.getBean("com.telvozo.pos.forms.DataLogicSales");
        momentProducts = dlSales.getMomentProducts();

        x = 0;
        listPhoto = dlSales.getPubPhoto();
        // With photos, the last photo is shown at once; the timer's first run, with no delay, then
        // replaces it with photo 0.
        if (listPhoto.size() > 0) {
            SetImageSize(listPhoto.size() - 1);
            timer = new Timer();
            // x changes after each run, so its current value is copied into a final local before
            // being handed to runLater.
            task = new TimerTask() {
                @Override
                public void run() {
                    // This runs on the java.util.Timer thread; pic is changed on the JavaFX
                    // application thread.
                    final int photo = x;
                    Platform.runLater(() -> SetImageSize(photo));
                    // With three photos the order is 0, 1, 2, 0, and so on.
                    x = x + 1;
                    if (x >= listPhoto.size()) {
                        x = 0;
                    }
                }
            };
            // Fixed rate with no initial delay and a 5000 ms period.
            timer.scheduleAtFixedRate(task, 0L, 5000L);
        } else {
            try {
                // The bundled fallback is loaded at widthPub by heightPub; in this Image
                // constructor the two false flags turn off ratio keeping and smoothing during
                // loading, and the ImageView keeps the ratio instead.
                Image img_logo = new Image(getClass().getResource("/images/fast-food.png").toURI().toString(), widthPub, heightPub, false, false);
                pic.setSmooth(true);
                pic.setPreserveRatio(true);
                pic.setImage(img_logo);
            } catch (URISyntaxException ex) {
                Logger.getLogger(CatalogueController.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        // Puts the catalog panel into pane_order before the lists below are created.
        showCatalog();
        productCurrent = null;
        observableListCategories = FXCollections.observableArrayList();
        listItemsCategories = new ArrayList<>();
        listChoiceSupplement = new ArrayList<>();
        listChoiceIngredient = new ArrayList<>();
        listChoiceAdditionnals = new ArrayList<>();
        itemsAdditionnals = new ArrayList<>();
        categories = dlSales.getRootCategories();
        // Each cell is rendered by CustomCatalogCategories, which receives the CatalogCatagory
        // items built in loadCategories.
        listCategories.setCellFactory(new Callback<ListView<CatalogCatagory>, ListCell<CatalogCatagory>>() {
            @Override
            public CustomCatalogCategories call(ListView<CatalogCatagory> listView) {
                return new CustomCatalogCategories();
            }
        });
        // Has to run after getRootCategories, because loadCategories iterates categories.
        loadCategories();

        loadInfoOrder();
        // Fills the product area with the moment products until a category is chosen.
        loadMomentProduct();

    }

    /**
     * Rebuilds the category list from categories, giving each component its position and a click
     * handler that loads that category's products.
     */
    public void loadCategories() {
        if (listCategories.getItems().isEmpty()) {
            listCategories.getItems().clear();
        }
        if (!listItemsCategories.isEmpty()) {
            listItemsCategories.clear();
        }
        if (!observableListCategories.isEmpty()) {
            observableListCategories.clear();
        }
        int index = 0;
        for (CategoryInfo category : categories) {
            CatalogCatagory componentLine = new CatalogCatagory(category, index);
            // Each handler captures its own componentLine, so a click loads the category of the
            // row that was pressed.
            componentLine.getButton().setOnAction(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent event) {
                    try {
                        loadProductOfCategory(componentLine.getCategory());
                    } catch (BasicException ex) {
                        Logger.getLogger(CatalogueController.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            });
            listItemsCategories.add(componentLine);
            index++;
        }
        // setAll replaces the whole contents, so calling this again leaves no stale rows.
        observableListCategories.setAll(listItemsCategories);
        listCategories.setItems(observableListCategories);
    }

    /**
     * Sets the category heading, queries its products by category id and replaces the product
     * tiles with them.
     */
    public void loadProductOfCategory(CategoryInfo category) throws BasicException {
        name_category.setText(category.getName());
        List<ProductInfoExt> products = dlSales.getProductCatalog(category.getID());
        loadProducts(products);
    }

    /**
     * Replaces the product area with one tile per product; clicking a tile leads to chooseProduct.
     */
    public void loadProducts(List<ProductInfoExt> products) throws BasicException {
        button_products.getChildren().clear();
        // The product area is treated as 75% of the screen width less 40 and holds three tiles per
        // row; on a 1920 wide screen that is 1400, so each tile is 1400 / 3 - 4, about 462.7.
        double widthBtn = dim.getWidth() * 0.75 - 40;
        for (ProductInfoExt product : products) {

            GridPane paneProduct = new GridPane();
            Button btnProdcut = new Button();
            paneProduct.setPrefWidth((widthBtn / 3) - 4);
            paneProduct.setPrefHeight(100);
            btnProdcut.setStyle("-fx-background-color: #ffffff; -fx-text-fill: #000000;");
            boolean existImage = false;
            // The picture is used only when the product has a path and the file exists; otherwise
            // the name goes on the button as text.
            if (product.getPath() != null) {
                File image = m_FilerUtils.getFileFullPath("images/products/" + product.getPath());
                if (image.exists()) {
                    // Loaded at 150x120 without keeping the ratio.
                    Image imageFX = new Image(image.toURI().toString(), 150, 120, false, false);
                    btnProdcut.setGraphic(new ImageView(imageFX));
                    existImage = true;
                }
            }
            Label priceProduct = new Label(Formats.CURRENCY.formatValue(product.getPriceSell()));
            priceProduct.getStyleClass().add("text-e40489");
            priceProduct.setAlignment(Pos.TOP_RIGHT);
            priceProduct.setPrefWidth(paneProduct.getPrefWidth());
            priceProduct.setPrefHeight(paneProduct.getPrefHeight() * 0.05);
            // A 100 high tile is split as button 75, name 20 and price 5 with an image, or button
            // 95 and price 5 without one.
            if (existImage) {
                Label nameProduct = new Label(product.getName());
                nameProduct.setPrefWidth(paneProduct.getPrefWidth());
                btnProdcut.setPrefWidth(paneProduct.getPrefWidth());
                btnProdcut.setPrefHeight(paneProduct.getPrefHeight() * 0.75);
                nameProduct.setPrefHeight(paneProduct.getPrefHeight() * 0.2);
                nameProduct.setAlignment(Pos.CENTER);
                paneProduct.add(btnProdcut, 0, 0);
                paneProduct.add(nameProduct, 0, 1);
                paneProduct.add(priceProduct, 0, 2);
            } else {
                btnProdcut.setPrefWidth(paneProduct.getPrefWidth());
                btnProdcut.setPrefHeight(paneProduct.getPrefHeight() * 0.95);
                btnProdcut.setText(product.getName());
                paneProduct.add(btnProdcut, 0, 0);
                paneProduct.add(priceProduct, 0, 1);
            }
            btnProdcut.setOnAction(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent event) {
                    try {
                        chooseProduct(product);
                    } catch (BasicException ex) {
                        Logger.getLogger(CatalogueController.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            });
            button_products.getChildren().add(paneProduct);

        }
    }

    public void chooseProduct(ProductInfoExt product) throws BasicException {
        // Every selection starts empty, so choices from an earlier product never carry over.
        productCurrent = product;
        listChoiceSupplement = new ArrayList<>();
        listChoiceIngredient = new ArrayList<>();
        listProducts = new ArrayList<>();
        ingredients = dlSales.getIngredientsByProductsPop(product.getID());
        options = dlSales.getSupplementsByProduct(product.getID());
        plats = dlSales.getCartesByItem(product.getID());
        // A product with no ingredients, supplement groups or item groups goes straight onto the
        // ticket. Since the lists are empty, existProduct only matches a line of the same product
        // that has no choices either, and that line's quantity goes up by 1 instead of a new line
        // being added.
        if (ingredients.size() <= 0 && options.size() <= 0 && plats.size() <= 0) {
            int index = existProduct();
            if (index == -1) {
                addTicketLine(product, product.getM_dPriceSell(), listChoiceSupplement, listChoiceIngredient, listProducts);
            } else {
                AppLocal.ticketBorne.getLine(index).setMultiply(AppLocal.ticketBorne.getLine(index).getMultiply() + 1.0);
            }
            loadPanier();
        } else {
            // Otherwise the product header is shown and the option pages are built.
            showNameProduct();
            showGridOption();
        }
    }

    /**
     * Shows the order type and current total of the shared ticket in the header labels.
     */
    public void loadInfoOrder() {
        label_type_order.setText("Ma commande  : " + AppLocal.ticketBorne.getType());
        label_total_order.setText("Total : " + AppLocal.ticketBorne.printTotal());
    }

    /**
     * Builds a quantity 1.0 line at the given price and appends it to the shared ticket. The tax
     * is looked up from the product's tax category and its rate is passed along, and
     * product.isMenu() is passed on unchanged.
     */
    private void addTicketLine(ProductInfoExt product, double price, List<OptionItemOrder> listChoiceSupplement, List<ItemOrderInfo> listChoiceIngredient, List<ProductTicket> listProducts) throws BasicException {
        TaxInfo tax = dlSales.getTaxById(product.getTaxCategoryID());
        TicketLineInfo line = new TicketLineInfo(product, 1.0, price, tax, listChoiceIngredient, listChoiceSupplement, product.isMenu(), tax.getRate(), listProducts, null, 0.0, null, false, null);
        AppLocal.ticketBorne.addLine(line);
    }

    /**
     * Rebuilds the strip of ticket-line buttons from the shared ticket and refreshes the total;
     * clicking a button opens that line in the detail view.
     */
    private void loadPanier() {
        button_products_panier.getChildren().clear();
        button_products_panier.setVgap(2);
        button_products_panier.setHgap(2);
        double heightLine = button_products_panier.getPrefHeight();
        double widthLine = button_products_panier.getPrefWidth();
        // When there is at least one line, 30 is taken off the strip's preferred width before the
        // buttons are sized.
        if (AppLocal.ticketBorne.getLinesCount() > 0) {
            widthLine = widthLine - 30;
        }
        for (TicketLineInfo line : AppLocal.ticketBorne.getLines()) {
            Button btnLine = new Button();
            // Six buttons per row and two rows per preferred height; for example a 900 by 200
            // strip with lines gives buttons (870 / 6) - 2 = 143 wide and 98 high.
            btnLine.setPrefHeight((heightLine / 2) - 2);
            btnLine.setPrefWidth((widthLine / 6) - 2);
            btnLine.getStyleClass().add("btn_empty");
            btnLine.setWrapText(true);
            // Each button shows three lines of text: the product name, "X" followed by the
            // quantity, and the line value.
            btnLine.setText(line.getNameProduct() + "\nX" + line.printMultiply() + "\n" + line.printValue());
            btnLine.setOnAction(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent event) {
                    try {
                        showDetailLine(line);
                    } catch (BasicException ex) {
                        Logger.getLogger(CatalogueController.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            });
            button_products_panier.getChildren().add(btnLine);
        }
        label_total_order.setText("Total : " + AppLocal.ticketBorne.printTotal());
    }

    public void showDetailLine(TicketLineInfo line) throws BasicException {
        // Marks the view as editing, so nextOption finishing and cancelLine both come back to this
        // detail view.
        update = true;
        currentLine = line;
        // The product is re-read by the line's product id to get its current name and image path.
        ProductInfoExt produitLine = dlSales.getProductInfoById(line.getProductID());
        name_line_product.setText(produitLine.getName());
        if (produitLine.getPath() != null) {
            File image = m_FilerUtils.getFileFullPath("images/products/" + produitLine.getPath());
            if (image.exists()) {
                Image imageFX = new Image(image.toURI().toString(), 100, 100, false, false);
                pic_line.setSmooth(true);
                pic_line.setPreserveRatio(true);
                pic_line.setImage(imageFX);
            }
        }

        detail_line.getChildren().clear();
        // The running height is reset before the three loaders add to it again.
        heightDetailLineReal = 0.0;
        // The detail box is 72% of pane_line's preferred height (80% of 90%); for 500 that is 360.
        double heightDetail_line = pane_line.getPrefHeight() * 0.8 * 0.9;
        detail_line.setPrefHeight(heightDetail_line);
        if (line.getListIngredients().size() > 0) {
            loadIngredientsLine(line);
        }
        if (line.getListSupplements().size() > 0) {
            loadSupplementLine(line);
        }
        if (line.getListProducts().size() > 0) {
            loadPlatLine(line);
        }
        // This final width overrides the one the loaders set: 90 less than detail_line_pane when
        // the stacked content is taller than the box, 60 less otherwise.
        if (heightDetailLineReal > heightDetail_line) {
            detail_line.setPrefWidth(detail_line_pane.getPrefWidth() - 90);
        } else {
            detail_line.setPrefWidth(detail_line_pane.getPrefWidth() - 60);
        }
        pane_order.getChildren().clear();
        pane_order.add(detail_line_pane, 0, 0);
        qtt.setText(line.printMultiply());
    }

    /**
     * Drops the line shown in the detail view and goes back to the catalog; List.remove(Object)
     * removes the first element equal to currentLine.
     */
    public void removeLine() {
        update = false;
        AppLocal.ticketBorne.getLines().remove(currentLine);
        currentLine = null;
        loadPanier();
        pane_order.getChildren().clear();
        pane_order.add(catalog_pane, 0, 0);
    }

    /**
     * Leaves the detail view and keeps any quantity changes, which are already stored on the line;
     * loadPanier redraws the button text and the total.
     */
    public void Terminer() {
        update = false;
        loadPanier();
        pane_order.getChildren().clear();
        pane_order.add(catalog_pane, 0, 0);
    }

    /**
     * Changes the line directly; the strip and total show the new quantity only after loadPanier
     * runs from Terminer or removeLine.
     */
    public void increaseQtt() {
        currentLine.setMultiply(currentLine.getMultiply() + 1.0);
        qtt.setText(currentLine.printMultiply());
    }

    /**
     * Stops at 1; taking a line off the ticket goes through removeLine.
     */
    public void decreaseQtt() {
        if (currentLine.getMultiply() > 1.0) {
            currentLine.setMultiply(currentLine.getMultiply() - 1.0);
            qtt.setText(currentLine.printMultiply());
        }
    }

    public void showCatalog() {

        pane_order.getChildren().clear();
        pane_order.add(catalog_pane, 0, 0);
    }

    /**
     * Fills the option-page header with productCurrent's name and, when its image file exists, a
     * 100x100 picture.
     */
    public void showNameProduct() {
        name_product.setText(productCurrent.getName());
        if (productCurrent.getPath() != null) {
            File image = m_FilerUtils.getFileFullPath("images/products/" + productCurrent.getPath());
            if (image.exists()) {
                Image imageFX = new Image(image.toURI().toString(), 100, 100, false, false);
                pic_product.setSmooth(true);
                pic_product.setPreserveRatio(true);
                pic_product.setImage(imageFX);
            }
        }
    }

    /**
     * Same header as showNameProduct, but for an existing ticket line, with the product re-read by
     * id.
     */
    public void showNameLine(TicketLineInfo line) throws BasicException {
        ProductInfoExt produitLine = dlSales.getProductInfoById(line.getProductID());
        name_product.setText(produitLine.getName());
        if (produitLine.getPath() != null) {
            File image = m_FilerUtils.getFileFullPath("images/products/" + produitLine.getPath());
            if (image.exists()) {
                Image imageFX = new Image(image.toURI().toString(), 100, 100, false, false);
                pic_product.setSmooth(true);
                pic_product.setPreserveRatio(true);
                pic_product.setImage(imageFX);
            }
        }
    }

    /**
     * Builds every option page up front and then shows the first one. For example 4 ingredients, 2
     * supplement groups and 1 item group give 4 pages: page 0 for the ingredients, pages 1 and 2
     * for the groups, and page 3 for the item group.
     */
    private void showGridOption() throws BasicException {
        indexPane = 0;
        numberPage = 0;
        if (ingredients.size() > 0) {
            numberPage++;
        }
        numberPage = numberPage + options.size() + plats.size();
        panes = new GridPane[numberPage];
        for (int i = 0; i < numberPage; i++) {
            panes[i] = new GridPane();
            // Each page takes 70% of options_pane's preferred height and its full width.
            panes[i].setPrefHeight(options_pane.getPrefHeight() * 0.7);
            panes[i].setPrefWidth(options_pane.getPrefWidth());
        }

        // The loaders fill panes[indexPane] and then increment it, so this order (ingredients,
        // then supplements, then item groups) is the order in which nextOption shows the pages.
        if (ingredients.size() > 0) {
            loadIngredients();
        }
        if (options.size() > 0) {
            for (SupplementProduct option : options) {
                loadOptions(option);
            }
        }
        if (plats.size() > 0) {
            for (CarteOrderInfo plat : plats) {
                loadPlat(plat);
            }
        }
        indexPane = 0;
        // panes[0] exists here because both callers only get this far when at least one of the
        // three lists is non-empty.
        pane_grid_option.add(panes[0], 0, 0);
        pane_order.getChildren().clear();
        pane_order.add(options_pane, 0, 0);
    }

    /**
     * Fills the current page with a header row (20% of its height) and a grid of ingredient
     * buttons (80%), then moves indexPane on to the next page.
     */
    public void loadIngredients() {

        Label textIngredient = new Label("Enlever un ingredient");
        textIngredient.setPrefHeight(panes[indexPane].getPrefHeight() * 0.2);
        textIngredient.setPrefWidth(panes[indexPane].getPrefWidth());
        textIngredient.getStyleClass().add("bg-white");
        textIngredient.getStyleClass().add("text-size");
        textIngredient.getStyleClass().add("text-e40489");
        textIngredient.setAlignment(Pos.CENTER);

        FlowPane paneIngredient = new FlowPane();
        paneIngredient.setPrefWidth(panes[indexPane].getPrefWidth());
        paneIngredient.setPrefHeight(panes[indexPane].getPrefHeight() * 0.8);
        paneIngredient.setHgap(5);
        paneIngredient.setVgap(5);
        // Eight square buttons per row; an 800 wide page gives buttons 800 / 8 - 5 = 95 on a side.
        double sizeIngredient = (paneIngredient.getPrefWidth() / 8) - 5;
        for (SupplementItemInfo ingredient : ingredients) {
            Button btnIngredient = new Button();
            btnIngredient.setPrefHeight(sizeIngredient);
            btnIngredient.setPrefWidth(sizeIngredient);
            btnIngredient.setText(ingredient.getName());

            // An ingredient already in listChoiceIngredient starts out selected, which is how an
            // edited line's earlier choices appear.
            if (existIngredient(ingredient) != -1) {
                btnIngredient.getStyleClass().add("cell_borne_selected");
            } else {
                btnIngredient.getStyleClass().add("cell_borne");
            }
            btnIngredient.setOnAction(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent event) {
                    chooseIngredient(ingredient, btnIngredient);
                }
            });
            paneIngredient.getChildren().add(btnIngredient);
        }
        panes[indexPane].add(textIngredient, 0, 0);
        panes[indexPane].add(paneIngredient, 0, 1);
        indexPane++;
    }

    /**
     * Fills the current page with one supplement group: a header with its name and a scrolling
     * grid of its items, five per row, then moves indexPane on.
     */
    public void loadOptions(SupplementProduct option) throws BasicException {
        Label textOptions = new Label(option.getName());
        textOptions.setPrefHeight(panes[indexPane].getPrefHeight() * 0.2);
        textOptions.setPrefWidth(panes[indexPane].getPrefWidth());
        textOptions.getStyleClass().add("bg-white");
        textOptions.getStyleClass().add("text-size");
        textOptions.getStyleClass().add("text-e40489");
        textOptions.setAlignment(Pos.CENTER);

        ScrollPane scrollOption = new ScrollPane();
        scrollOption.setPrefHeight(panes[indexPane].getPrefHeight() * 0.8);
        scrollOption.setPrefWidth(panes[indexPane].getPrefWidth());

        FlowPane paneOptions = new FlowPane();
        paneOptions.setPrefWidth(panes[indexPane].getPrefWidth() - 2);
        paneOptions.setPrefHeight((panes[indexPane].getPrefHeight() * 0.8) - 2);
        paneOptions.setHgap(5);
        paneOptions.setVgap(5);
        paneOptions.setAlignment(Pos.CENTER);

        double sizeIngredient = (paneOptions.getPrefWidth() / 5) - 5;

        // The items of this group are fetched by the group id.
        List<SupplementItemInfo> optionsItem = dlSales.getSuppelementsItemOrderAlpha(option.getiD());
        for (SupplementItemInfo optionItem : optionsItem) {
            String nameOption = optionItem.getName();
            // A price is shown under the name only when it is not zero.
            if (optionItem.getPrice() != 0) {
                nameOption = nameOption + "\n" + Formats.CURRENCY.formatValue(optionItem.getPrice());
            }
            Button btnIngredient = new Button();
            btnIngredient.setPrefHeight(sizeIngredient);
            btnIngredient.setPrefWidth(sizeIngredient);
            // addImage puts either an image-and-name graphic or plain text on the button.
            addImage(btnIngredient, optionItem, nameOption);
            // When the button already has children, the last one receives the same style class as
            // the button.
            int size = btnIngredient.getChildrenUnmodifiable().size();
            if (existOption(optionItem) != -1) {
                btnIngredient.getStyleClass().add("cell_borne_selected");
                if (size > 0) {
                    btnIngredient.getChildrenUnmodifiable().get(btnIngredient.getChildrenUnmodifiable().size() - 1).getStyleClass().add("cell_borne_selected");
                }
            } else {
                btnIngredient.getStyleClass().add("cell_borne");
                if (size > 0) {
                    btnIngredient.getChildrenUnmodifiable().get(btnIngredient.getChildrenUnmodifiable().size() - 1).getStyleClass().add("cell_borne");
                }
            }
            btnIngredient.setOnAction(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent event) {
                    chooseOption(optionItem, btnIngredient, option);
                }
            });
            paneOptions.getChildren().add(btnIngredient);
        }
        scrollOption.setContent(paneOptions);
        panes[indexPane].add(textOptions, 0, 0);
        panes[indexPane].add(scrollOption, 0, 1);
        indexPane++;
    }

    /**
     * Toggles whether the ingredient is left out. Selecting stores an entry with its id and name
     * and relabels the button "Sans " plus the name; selecting again restores the label and
     * removes the entry by the index existIngredient returns.
     */
    public void chooseIngredient(SupplementItemInfo ingredient, Button btnIngredient) {
        if (existIngredient(ingredient) == -1) {
            listChoiceIngredient.add(new ItemOrderInfo(-1, -1, ingredient.getiD(), ingredient.getName(), null, null, -1));
            btnIngredient.setText("Sans " + ingredient.getName());
            btnIngredient.getStyleClass().remove("cell_borne");
            btnIngredient.getStyleClass().add("cell_borne_selected");
        } else {
            btnIngredient.setText(ingredient.getName());
            btnIngredient.getStyleClass().remove("cell_borne_selected");
            btnIngredient.getStyleClass().add("cell_borne");
            listChoiceIngredient.remove(existIngredient(ingredient));

        }
    }

    /**
     * Toggles a supplement item. A new entry stores quantity 1, the item's id, name and price, and
     * the group's isBold and isSeparate flags; selecting it again removes it by index.
     */
    public void chooseOption(SupplementItemInfo optionItem, Button btnOption, SupplementProduct option) {
        if (existOption(optionItem) == -1) {
            listChoiceSupplement.add(new OptionItemOrder(-1, -1, optionItem.getiD(), optionItem.getName(), null, null, 1, option.getIsBold(), optionItem.getPrice(), -1, 0, option.isSeparate()));
            btnOption.getStyleClass().remove("cell_borne");
            btnOption.getStyleClass().add("cell_borne_selected");
        } else {
            btnOption.getStyleClass().remove("cell_borne_selected");
            btnOption.getStyleClass().add("cell_borne");
            listChoiceSupplement.remove(existOption(optionItem));
        }
    }

    /**
     * Returns the index of the last choice with this ingredient's id, or -1 when there is none;
     * the loop has no break, so later matches overwrite earlier ones.
     */
    public int existIngredient(SupplementItemInfo ingredient) {
        int found = -1;
        int i = 0;
        for (ItemOrderInfo itemOrderInfo : listChoiceIngredient) {
            if (ingredient.getiD() == itemOrderInfo.getSupplement()) {
                found = i;
            }
            i++;
        }
        return found;
    }

    /**
     * Matches only on supplement id, the same way existIngredient does, so the group an item came
     * from plays no part.
     */
    public int existOption(SupplementItemInfo optionItem) {
        int found = -1;
        int i = 0;
        for (OptionItemOrder optionItemOrder : listChoiceSupplement) {
            if (optionItem.getiD() == optionItemOrder.getSupplement()) {
                found = i;
            }
            i++;
        }
        return found;
    }

    /**
     * Moves to the next page, or after the last page finishes. With 3 pages, calls on pages 0 and
     * 1 advance, and the call on page 2 either saves the edit or adds the product.
     */
    public void nextOption() throws BasicException {
        if (indexPane < numberPage - 1) {
            indexPane++;
            pane_grid_option.getChildren().clear();
            pane_grid_option.add(panes[indexPane], 0, 0);
        } else {
            // The last page is detached before finishing, so pane_grid_option is empty for the
            // next showGridOption.
            pane_grid_option.getChildren().clear();
            if (update) {
                validateUpdate();
            } else {
                addProduct_Options();
            }
        }
    }

    /**
     * Unit price: the base plus every chosen supplement's price plus every picked item's price.
     * For example 8.50 base, a 1.00 supplement and a 2.00 item give 11.50. Ingredient removals add
     * nothing.
     */
    private double priceWithChoices(double price) {
        for (OptionItemOrder optionItemOrder : listChoiceSupplement) {
            price = price + optionItemOrder.getPrice();
        }
        for (ProductTicket item : listProducts) {
            price = price + item.getPriceProduct();
        }
        return price;
    }

    public void addProduct_Options() throws BasicException {
        // existProduct compares against the current selection lists, so an existing line is only
        // reused when its choices are exactly the same.
        int index = existProduct();
        if (index == -1) {
            double price = priceWithChoices(productCurrent.getPriceSell());
            List<OptionItemOrder> listSupplement = new ArrayList<>();
            List<ItemOrderInfo> listIngredient = new ArrayList<>();
            List<ProductTicket> listPlat = new ArrayList<>();
            // The line gets its own copies of the selection lists, and the fields are then
            // replaced with new lists below.
            listSupplement.addAll(listChoiceSupplement);
            listIngredient.addAll(listChoiceIngredient);
            listPlat.addAll(listProducts);
            addTicketLine(productCurrent, price, listSupplement, listIngredient, listPlat);
        } else {
            // An identical line only has its quantity raised by 1; its price is not recomputed.
            AppLocal.ticketBorne.getLine(index).setMultiply(AppLocal.ticketBorne.getLine(index).getMultiply() + 1.0);
        }
        loadPanier();
        listChoiceSupplement = new ArrayList<>();
        listChoiceIngredient = new ArrayList<>();
        listProducts = new ArrayList<>();
        productCurrent = null;
        showCatalog();
    }

    /**
     * Shows the extra-products page only when the data layer returns some; otherwise it goes
     * straight to payment. A data error is logged and the screen stays as it is.
     */
    public void nextStep() {
        try {
            itemsAdditionnals = dlSales.getAdditionnalProducts();
            if (itemsAdditionnals.size() > 0) {
                showAdditionnals();
            } else {
                choosePayment();
            }
        } catch (BasicException ex) {
            Logger.getLogger(CatalogueController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public void choosePayment() {

        // The catalog is put back first, so the catalog is showing if this scene is returned to.
        showCatalog();
        try {

            FXMLLoader loader = new FXMLLoader();
            // The payment page is loaded from FXML and its controller taken from the loader;
            // initialize receives this controller's scene, which the new controller is handed.
            Parent rootNode = (Parent) loader.load(getClass().getResourceAsStream("/fx/templates/borne/typePayment_page.fxml"));
            PaymentOrdercontroller controller = (PaymentOrdercontroller) loader.getController();
            // The new scene is sized to the screen from AppVarUtils and uses the same two
            // stylesheets; an IO or data error is logged and the current scene stays.
            Scene paymentScene = new Scene(rootNode, AppVarUtils.getScreenDimension().getWidth(), AppVarUtils.getScreenDimension().getHeight());
            paymentScene.getStylesheets().add("/styles/styles.css");
            paymentScene.getStylesheets().add("/styles/app.css");
            controller.initialize(m_App, scene);
            m_App.getFxPanel().setScene(paymentScene);
        } catch (BasicException | IOException ex) {
            Logger.getLogger(MainController.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    /**
     * Puts the extra-products panel into pane_order and builds its tiles.
     */
    private void showAdditionnals() throws BasicException {
        pane_order.getChildren().clear();
        pane_order.add(additionnal_pane, 0, 0);
        loadAdditionnals();
    }

    /**
     * Builds the extra-product tiles the same way loadProducts does, but over the full screen
     * width less 40 and five per row; on a 1920 wide screen each is 1880 / 5 - 4 = 372 wide.
     * Clicking a tile toggles it instead of adding it.
     */
    public void loadAdditionnals() throws BasicException {
        button_additional.getChildren().clear();
        double widthBtn = dim.getWidth() - 40;
        for (ProductInfoExt product : itemsAdditionnals) {
            GridPane paneProduct = new GridPane();
            Button btnProdcut = new Button();
            paneProduct.setPrefWidth((widthBtn / 5) - 4);
            paneProduct.setPrefHeight(100);
            paneProduct.getStyleClass().add("cell_additionnal");
            btnProdcut.getStyleClass().add("cell_additionnal");
            boolean existImage = false;
            if (product.getPath() != null) {
                File image = m_FilerUtils.getFileFullPath("images/products/" + product.getPath());
                if (image.exists()) {
                    Image imageFX = new Image(image.toURI().toString(), 150, 120, false, false);
                    btnProdcut.setGraphic(new ImageView(imageFX));
                    existImage = true;
                }
            }
            Label priceProduct = new Label(Formats.CURRENCY.formatValue(product.getPriceSell()));
            priceProduct.getStyleClass().add("text-e40489");
            priceProduct.setAlignment(Pos.TOP_RIGHT);
            priceProduct.setPrefWidth(paneProduct.getPrefWidth());
            priceProduct.setPrefHeight(paneProduct.getPrefHeight() * 0.05);
            if (existImage) {
                Label nameProduct = new Label(product.getName());
                nameProduct.setPrefWidth(paneProduct.getPrefWidth());
                btnProdcut.setPrefWidth(paneProduct.getPrefWidth());
                btnProdcut.setPrefHeight(paneProduct.getPrefHeight() * 0.75);
                nameProduct.setPrefHeight(paneProduct.getPrefHeight() * 0.2);
                nameProduct.setAlignment(Pos.CENTER);
                paneProduct.add(btnProdcut, 0, 0);
                paneProduct.add(nameProduct, 0, 1);
                paneProduct.add(priceProduct, 0, 2);
            } else {
                btnProdcut.setPrefWidth(paneProduct.getPrefWidth());
                btnProdcut.setPrefHeight(paneProduct.getPrefHeight() * 0.95);
                btnProdcut.setText(product.getName());
                paneProduct.add(btnProdcut, 0, 0);
                paneProduct.add(priceProduct, 0, 1);
            }
            btnProdcut.setOnAction(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent event) {
                    chooseAdditionnal(product, paneProduct, btnProdcut);
                }
            });
            button_additional.getChildren().add(paneProduct);
        }
    }

    /**
     * Toggles the product in listChoiceAdditionnals and swaps the selected style class on both the
     * tile and its button; removal is by the index existAdditionnal returns.
     */
    public void chooseAdditionnal(ProductInfoExt product, GridPane paneProduct, Button btnProdcut) {
        if (existAdditionnal(product) == -1) {
            listChoiceAdditionnals.add(product);
            paneProduct.getStyleClass().remove("cell_additionnal");
            paneProduct.getStyleClass().add("cell_additionnal_selected");
            btnProdcut.getStyleClass().remove("cell_additionnal");
            btnProdcut.getStyleClass().add("cell_additionnal_selected");
        } else {
            paneProduct.getStyleClass().remove("cell_additionnal_selected");
            paneProduct.getStyleClass().add("cell_additionnal");
            btnProdcut.getStyleClass().remove("cell_additionnal_selected");
            btnProdcut.getStyleClass().add("cell_additionnal");
            listChoiceAdditionnals.remove(existAdditionnal(product));
        }
    }

    /**
     * Matches on product id and returns the last matching index, or -1 when there is none.
     */
    public int existAdditionnal(ProductInfoExt product) {
        int found = -1;
        int i = 0;
        for (ProductInfoExt item : listChoiceAdditionnals) {
            if (item.getID() == product.getID()) {
                found = i;
            }
            i++;
        }
        return found;
    }

    /**
     * Each extra product becomes its own new line with no choices; duplicates are never merged
     * here and a failed add is only logged. The chosen extras list is then cleared, so coming
     * back to this step does not add them again.
     */
    public void paymentStep() {
        if (listChoiceAdditionnals.size() > 0) {
            for (ProductInfoExt product : listChoiceAdditionnals) {
                // Each product gets new empty lists, so no two extra lines share a list object.
                listChoiceSupplement = new ArrayList<>();
                listChoiceIngredient = new ArrayList<>();
                listProducts = new ArrayList<>();
                try {
                    addTicketLine(product, product.getPriceSell(), listChoiceSupplement, listChoiceIngredient, listProducts);
                } catch (BasicException ex) {
                    Logger.getLogger(CatalogueController.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
            listChoiceAdditionnals.clear();
            loadPanier();
        }
        // Goes to payment whether or not any extras were chosen.
        choosePayment();
    }

    /**
     * Fills the current page with one item group: a header and a scrolling grid of its products,
     * eight per row, then moves indexPane on.
     */
    private void loadPlat(CarteOrderInfo plat) throws BasicException {
        Label textPlat = new Label(plat.getName());
        textPlat.setPrefHeight(panes[indexPane].getPrefHeight() * 0.2);
        textPlat.setPrefWidth(panes[indexPane].getPrefWidth());
        textPlat.getStyleClass().add("bg-white");
        textPlat.getStyleClass().add("text-size");
        textPlat.getStyleClass().add("text-e40489");
        textPlat.setAlignment(Pos.CENTER);

        ScrollPane scrollPlat = new ScrollPane();
        scrollPlat.setPrefHeight(panes[indexPane].getPrefHeight() * 0.8);
        scrollPlat.setPrefWidth(panes[indexPane].getPrefWidth());

        FlowPane panePlats = new FlowPane();
        panePlats.setPrefWidth(panes[indexPane].getPrefWidth() - 2);
        panePlats.setPrefHeight((panes[indexPane].getPrefHeight() * 0.8) - 2);
        panePlats.setHgap(5);
        panePlats.setVgap(5);
        double sizeIngredient = (panePlats.getPrefWidth() / 8) - 5;

        // The group's products come from the data layer by group id.
        List<ProductInfoExt> itemsPlat = dlSales.getProductsByPlat(plat.getId());
        for (ProductInfoExt item : itemsPlat) {
            GridPane paneItemPlat = new GridPane();
            String nameItem = item.getName();
            // A price is shown only when it is above zero.
            if (item.getPriceSell() > 0) {
                nameItem = nameItem + "\n" + Formats.CURRENCY.formatValue(item.getPriceSell());
            }
            Button btnItem = new Button();
            Label nameProduct = new Label(nameItem);
            paneItemPlat.setPrefHeight(sizeIngredient);
            paneItemPlat.setPrefWidth(sizeIngredient);
            boolean existImage = false;
            if (item.getPath() != null) {
                File image = m_FilerUtils.getFileFullPath("images/products/" + item.getPath());
                if (image.exists()) {
                    Image imageFX = new Image(image.toURI().toString(), 100, 100, false, false);
                    btnItem.setGraphic(new ImageView(imageFX));
                    existImage = true;
                }
            }

            // With an image, the button takes 70% of the tile and the name label 30%; without one,
            // the button takes the whole tile with the name as its text, and the label is created
            // but never added.
            if (existImage) {
                nameProduct.setPrefWidth(paneItemPlat.getPrefWidth());
                btnItem.setPrefWidth(paneItemPlat.getPrefWidth());
                btnItem.setPrefHeight(paneItemPlat.getPrefHeight() * 0.7);
                nameProduct.setPrefHeight(paneItemPlat.getPrefHeight() * 0.3);
                nameProduct.setAlignment(Pos.CENTER);
                paneItemPlat.add(btnItem, 0, 0);
                paneItemPlat.add(nameProduct, 0, 1);
            } else {
                btnItem.setPrefWidth(paneItemPlat.getPrefWidth());
                btnItem.setPrefHeight(paneItemPlat.getPrefHeight());
                btnItem.setText(nameItem);
                paneItemPlat.add(btnItem, 0, 0);
            }
            // Items already picked for this group and index_carte start out selected, so the
            // choices of an edited line show up.
            if (existItem(item, plat) != -1) {
                btnItem.getStyleClass().add("cell_borne_selected");
                paneItemPlat.getStyleClass().add("cell_borne_selected");
                nameProduct.getStyleClass().add("cell_borne_selected");
            } else {
                btnItem.getStyleClass().add("cell_borne");
                paneItemPlat.getStyleClass().add("cell_borne");
                nameProduct.getStyleClass().add("cell_borne");
            }
            btnItem.setOnAction(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent event) {
                    chooseItem(item, plat, paneItemPlat, btnItem, nameProduct);
                }
            });
            panePlats.getChildren().add(paneItemPlat);
        }
        scrollPlat.setContent(panePlats);
        panes[indexPane].add(textPlat, 0, 0);
        panes[indexPane].add(scrollPlat, 0, 1);
        indexPane++;

    }

    /**
     * Toggles an item within its group and swaps the style on the button, tile and label. A pick
     * stores group id and name, item id and name, quantity 1, price, printer id and the group's
     * index_carte. Nothing limits how many items one group can take.
     */
    public void chooseItem(ProductInfoExt item, CarteOrderInfo plat, GridPane paneItemPlat, Button btnItem, Label nameProduct) {
        if (existItem(item, plat) == -1) {
            btnItem.getStyleClass().remove("cell_borne");
            btnItem.getStyleClass().add("cell_borne_selected");
            paneItemPlat.getStyleClass().remove("cell_borne");
            paneItemPlat.getStyleClass().add("cell_borne_selected");
            nameProduct.getStyleClass().remove("cell_borne");
            nameProduct.getStyleClass().add("cell_borne_selected");
            listProducts.add(new ProductTicket(plat.getId(), plat.getName(), item.getID(), item.getName(), 1, item.getPriceSell(), item.getPrinterID(), plat.getIndex_carte()));
        } else {
            btnItem.getStyleClass().remove("cell_borne_selected");
            btnItem.getStyleClass().add("cell_borne");
            paneItemPlat.getStyleClass().remove("cell_borne_selected");
            paneItemPlat.getStyleClass().add("cell_borne");
            nameProduct.getStyleClass().remove("cell_borne_selected");
            nameProduct.getStyleClass().add("cell_borne");
            listProducts.remove(existItem(item, plat));
        }
    }

    /**
     * An item counts as picked only when the product id, group id and index_carte all match, so
     * the same product picked in two groups is tracked as two entries.
     */
    public int existItem(ProductInfoExt item, CarteOrderInfo plat) {
        int found = -1;
        int i = 0;
        for (ProductTicket itemPlat : listProducts) {
            if (itemPlat.getIdProduct() == item.getID() && itemPlat.getIdCarte() == plat.getId() && itemPlat.getIndex_carte() == plat.getIndex_carte()) {

                found = i;
            }
            i++;
        }
        return found;
    }

    /**
     * Adds an "Ingredients" header of height 40 and one 50 high button per left-out ingredient,
     * five per row, to the detail box. Every button adds 50 to the running height even when
     * several share a row, so 3 ingredients add 40 + 150 = 190.
     */
    private void loadIngredientsLine(TicketLineInfo line) throws BasicException {
        double width = detail_line_pane.getPrefWidth() - 90;
        detail_line.setPrefWidth(width);
        Label nameOption = new Label("Ingredients");
        nameOption.setPrefHeight(40);
        heightDetailLineReal = heightDetailLineReal + 40;
        nameOption.setPrefWidth(width);
        detail_line.getChildren().add(nameOption);
        for (ItemOrderInfo ingredient : line.getListIngredients()) {
            Button btnOption = new Button(ingredient.getNameSupplement());
            btnOption.setPrefHeight(50);
            btnOption.getStyleClass().add("bg_d8d8d8");
            heightDetailLineReal = heightDetailLineReal + 50;
            btnOption.setPrefWidth((width / 5) - 7);
            detail_line.getChildren().add(btnOption);
        }
    }

    /**
     * Groups the line's supplements under the product's current supplement groups. Each stored
     * supplement is re-read by id to find its group, so a supplement whose group is no longer
     * listed for the product is not shown.
     */
    private void loadSupplementLine(TicketLineInfo line) throws BasicException {
        List<SupplementProduct> optionsProduct = dlSales.getSupplementsByProduct(line.getProductID());
        for (SupplementProduct optionProduct : optionsProduct) {
            int found = -1;
            List<OptionItemOrder> optionsLine = new ArrayList<>();
            for (OptionItemOrder supplement : line.getListSupplements()) {
                SupplementItemInfo supplementDB = dlSales.getSuppelementById(supplement.getSupplement());
                if (optionProduct.getiD() == supplementDB.getId_supplement()) {
                    // found only marks that the group has at least one chosen supplement; groups
                    // with none get no header.
                    found = 1;
                    optionsLine.add(supplement);
                }
            }
            if (found != -1) {
                double width = detail_line_pane.getPrefWidth() - 90;
                detail_line.setPrefWidth(width);
                Label nameOption = new Label(optionProduct.getName());
                nameOption.setPrefHeight(40);
                heightDetailLineReal = heightDetailLineReal + 40;
                nameOption.setPrefWidth(width);
                detail_line.getChildren().add(nameOption);
                for (OptionItemOrder option : optionsLine) {
                    Button btnOption = new Button(option.getNameSupplement());
                    btnOption.setPrefHeight(50);
                    btnOption.getStyleClass().add("bg_d8d8d8");
                    heightDetailLineReal = heightDetailLineReal + 50;
                    btnOption.setPrefWidth((width / 5) - 7);
                    detail_line.getChildren().add(btnOption);
                }
            }
        }
    }

    /**
     * Groups the line's picked items under the product's item groups by group id alone, not
     * index_carte, and adds one header and one button per item, with heights counted the same way
     * as the ingredients.
     */
    private void loadPlatLine(TicketLineInfo line) throws BasicException {
        List<CarteOrderInfo> platsProduct = dlSales.getCartesByItem(line.getProductID());
        for (CarteOrderInfo platProduct : platsProduct) {
            int found = -1;
            List<ProductTicket> platLine = new ArrayList<>();
            for (ProductTicket item : line.getListProducts()) {
                if (platProduct.getId() == item.getIdCarte()) {
                    found = 1;
                    platLine.add(item);
                }
            }
            if (found != -1) {
                double width = detail_line_pane.getPrefWidth() - 90;
                Label namePlat = new Label(platProduct.getName());
                namePlat.setPrefHeight(40);
                heightDetailLineReal = heightDetailLineReal + 40;
                namePlat.setPrefWidth(width);
                detail_line.getChildren().add(namePlat);
                for (ProductTicket itemPlat : platLine) {
                    Button btnPlat = new Button(itemPlat.getNameProduct());
                    btnPlat.setPrefHeight(50);
                    btnPlat.getStyleClass().add("bg_d8d8d8");
                    heightDetailLineReal = heightDetailLineReal + 50;
                    btnPlat.setPrefWidth((width / 5) - 5);
                    detail_line.getChildren().add(btnPlat);
                }
            }
        }
    }

    /**
     * Shows photo i at widthPub by heightPub; if the file is missing, the image already in pic
     * stays. The timer calls this through Platform.runLater.
     */
    private void SetImageSize(int i) {
        File image = m_FilerUtils.getFileFullPath("images/photosPub/" + listPhoto.get(i).getPath());
        if (image.exists()) {
            Image imageFX = new Image(image.toURI().toString(), widthPub, heightPub, false, false);
            pic.setSmooth(true);
            pic.setPreserveRatio(true);
            pic.setImage(imageFX);

        }

    }

    /**
     * Editing assigns the selection lists (copies that showUpdate made of the line's lists) to the
     * line, and its price becomes the product's own price plus the chosen supplements and menu
     * items, as addProduct_Options computes it.
     */
    private void validateUpdate() throws BasicException {
        //update ticket line info
        currentLine.setPrice(priceWithChoices(currentLine.getPriceProduct()));
        // The selection lists are the copies showUpdate made, as changed on the option pages.
        currentLine.setListIngredients(listChoiceIngredient);
        currentLine.setListProducts(listProducts);
        currentLine.setListSupplements(listChoiceSupplement);
        //show detail line
        showDetailLine(currentLine);
    }

    /**
     * Copies of the line's lists become the selection lists, so chooseIngredient, chooseOption and
     * chooseItem change the line only once validateUpdate takes them. The option pages are those
     * of the line's product; a product without any shows none.
     */
    public void showUpdate() {
        //get lists
        listChoiceIngredient = new ArrayList<>(currentLine.getListIngredients());
        listChoiceSupplement = new ArrayList<>(currentLine.getListSupplements());
        listProducts = new ArrayList<>(currentLine.getListProducts());

        // show grid options
        try {
            ingredients = dlSales.getIngredientsByProductsPop(currentLine.getProductID());
            options = dlSales.getSupplementsByProduct(currentLine.getProductID());
            plats = dlSales.getCartesByItem(currentLine.getProductID());
            if (ingredients.isEmpty() && options.isEmpty() && plats.isEmpty()) {
                return;
            }
            showNameLine(currentLine);
            showGridOption();
        } catch (BasicException ex) {
            Logger.getLogger(CatalogueController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Same scene switch as choosePayment, but to the cancel page and its controller.
     */
    public void cancelOrder() {
        showCatalog();
        try {

            FXMLLoader loader = new FXMLLoader();
            Parent rootNode = (Parent) loader.load(getClass().getResourceAsStream("/fx/templates/borne/cancelOrder_page.fxml"));
            CancelOrdercontroller controller = (CancelOrdercontroller) loader.getController();
            Scene cancelScene = new Scene(rootNode, AppVarUtils.getScreenDimension().getWidth(), AppVarUtils.getScreenDimension().getHeight());
            cancelScene.getStylesheets().add("/styles/styles.css");
            cancelScene.getStylesheets().add("/styles/app.css");
            controller.initialize(m_App, scene);
            m_App.getFxPanel().setScene(cancelScene);
        } catch (BasicException | IOException ex) {
            Logger.getLogger(MainController.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    /**
     * When editing, fresh empty lists are set and the line keeps the choices it had.
     */
    public void cancelLine() {
        try {
            if (update) {
                // The edit is dropped by discarding the selection lists; the line itself was never
                // given them, because only validateUpdate assigns them.
                listChoiceSupplement = new ArrayList<>();
                listChoiceIngredient = new ArrayList<>();
                listProducts = new ArrayList<>();
                showDetailLine(currentLine);
            } else {
                // A new product is abandoned without touching the ticket, since lines are only
                // added in addProduct_Options; the strip is still redrawn before returning to the
                // catalog.
                loadPanier();
                listChoiceSupplement = new ArrayList<>();
                listChoiceIngredient = new ArrayList<>();
                listProducts = new ArrayList<>();
                productCurrent = null;
                showCatalog();
            }
        } catch (BasicException ex) {
            Logger.getLogger(CatalogueController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    // index of a ticket line with the current product and the same choices, or -1
    private int existProduct() {
        // Matches on product id plus identical ingredient, option and menu item choices; each
        // count must equal both list sizes, so a line holding a subset or superset of the new
        // choices does not match.
        int exist = 0;
        int index = -1;
        int j = 0;
        for (TicketLineInfo line : AppLocal.ticketBorne.getLines()) {
            // Only lines of the current product are checked; for any other product exist is not
            // recomputed in that pass.
            if (productCurrent.getID() == line.getProductID()) {
                int sameOption = 0;
                int sameIngredient = 0;
                int sameItem = 0;
                exist = 1;
                for (ItemOrderInfo ingredientTicket : line.getListIngredients()) {
                    for (ItemOrderInfo ingredientNew : listChoiceIngredient) {
                        if (ingredientNew.getIdCarte() == ingredientTicket.getIdCarte() && ingredientTicket.getIdProduct() == ingredientNew.getIdProduct() && ingredientTicket.getSupplement() == ingredientNew.getSupplement()) {
                            sameIngredient++;
                        }
                    }
                }
                for (OptionItemOrder ingredientTicket : line.getListSupplements()) {
                    for (OptionItemOrder ingredientNew : listChoiceSupplement) {
                        if (ingredientNew.getIdCarte() == ingredientTicket.getIdCarte() && ingredientTicket.getIdProduct() == ingredientNew.getIdProduct() && ingredientTicket.getSupplement() == ingredientNew.getSupplement() && ingredientTicket.getNumberOption() == ingredientNew.getNumberOption()) {
                            sameOption++;
                        }
                    }
                }
                for (ProductTicket itemTicket : line.getListProducts()) {
                    for (ProductTicket itemNew : listProducts) {
                        if (itemNew.getIdCarte() == itemTicket.getIdCarte() && itemTicket.getIdProduct() == itemNew.getIdProduct() && itemTicket.getIndex_carte() == itemNew.getIndex_carte()) {
                            sameItem++;
                        }
                    }
                }
                // For example, a line holding supplements {A, B} and a new choice of {A, B} give
                // sameOption = 2, which equals both sizes, so the line matches and its quantity is
                // raised instead of a new line being added.
                if (sameOption == line.getListSupplements().size() && sameOption == listChoiceSupplement.size() && sameIngredient == line.getListIngredients().size() && sameIngredient == listChoiceIngredient.size()
                        && sameItem == line.getListProducts().size() && sameItem == listProducts.size()) {
                    exist = 1;
                } else {
                    exist = 0;
                }
            }
            // Extra size checks on ingredients and supplements; when a line matches, the loop
            // stops, so the first matching line in ticket order is returned.
            if (exist == 1 && line.getListIngredients().size() == listChoiceIngredient.size() && line.getListSupplements().size() == listChoiceSupplement.size()) {
                index = j;
                break;
            }
            j++;
        }
        return index;
    }

    /**
     * Fills the product area with the moment products fetched in initialize.
     */
    private void loadMomentProduct() throws BasicException {
        loadProducts(momentProducts);
    }

    /**
     * Puts an image above the name when the supplement's image file exists, otherwise only the
     * name as text. The image box is 80% of the width and 80% of the upper 70% of the height, so a
     * 150 square button gets a 120 wide by 84 high image. The graphic grid splits the height 70/30
     * between image and name, and the name wraps.
     */
    private void addImage(Button btnIngredient, SupplementItemInfo optionItem, String nameOption) {
        boolean existImage = false;
        double heightImage = (btnIngredient.getPrefHeight() * 0.7) * 0.80;
        double widthImage = (btnIngredient.getPrefWidth() * 0.80);
        if (optionItem.getPath() != null) {
            File image = m_FilerUtils.getFileFullPath("images/supplements/" + optionItem.getPath());
            if (image.exists()) {
                Image imageFX = new Image(image.toURI().toString(), widthImage, heightImage, false, false);
                GridPane paneName = new GridPane();
                paneName.setPrefHeight(btnIngredient.getPrefHeight());
                paneName.setPrefWidth(btnIngredient.getPrefWidth());
                ImageView icon = new ImageView(imageFX);
                Label nameCategory = new Label(nameOption);
                nameCategory.setAlignment(Pos.CENTER);
                nameCategory.setWrapText(true);
                Label labelImage = new Label();
                labelImage.setAlignment(Pos.CENTER);
                labelImage.setGraphic(icon);
                nameCategory.setPrefHeight(paneName.getPrefHeight() * 0.30);
                nameCategory.setPrefWidth(paneName.getPrefWidth());
                labelImage.setPrefHeight(paneName.getPrefHeight() * 0.70);
                labelImage.setPrefWidth(paneName.getPrefWidth());
                paneName.add(labelImage, 0, 0);
                paneName.add(nameCategory, 0, 1);
                btnIngredient.setGraphic(paneName);
                existImage = true;
            }
        }
        if (!existImage) {
            btnIngredient.setText(nameOption);
        }
    }

}
