/*
 * Drives a JavaFX pop-up in which one sales line is set up before it reaches the ticket:
 * ingredients to leave out, supplement options with counts and a per-product free allowance,
 * products picked for each menu course (carte copy), a discount, a note and the quantity. init
 * reads the product data through DataLogicSales, builds option pages plus one page per carte copy
 * into panes, and swaps them, the discount panel and the comment panel in and out of grid_main.
 * Click handlers edit the caller's choice lists and the unit price priceSell; printName then
 * refreshes the summary label and, when typeDisplay is "window", the customer display through
 * prepareLines and getTotal. Terminer checks group minimums and maximums and carte product counts
 * before closing the stage, and getResult returns nine values in a fixed slot order. init has to
 * run first, since the other methods rely on the lists, stage and page arrays it sets.
 */
package com.telvozo.controllers;

import com.telvozo.basic.BasicException;
import com.telvozo.format.Formats;
import com.telvozo.pos.forms.AppLocal;
import com.telvozo.pos.forms.AppView;
import com.telvozo.pos.forms.DataLogicSales;
import com.telvozo.pos.notify.NPosition;
import com.telvozo.pos.notify.NotifyType;
import com.telvozo.pos.notify.NotifyWindow;
import com.telvozo.pos.printer.DisplayCustomer;
import com.telvozo.pos.ticket.CarteOrderInfo;
import com.telvozo.pos.ticket.ItemOrderInfo;
import com.telvozo.pos.ticket.OptionItemOrder;
import com.telvozo.pos.ticket.ProductInfoExt;
import com.telvozo.pos.ticket.ProductTicket;
import com.telvozo.pos.ticket.SupplementInfo;
import com.telvozo.pos.ticket.SupplementItemInfo;
import com.telvozo.pos.ticket.SupplementProduct;
import com.telvozo.pos.ticket.TicketLineInfo;
import com.telvozo.pos.util.AppVarUtils;
import com.telvozo.pos.util.FilerUtils;

import java.awt.Color;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.GridPane;
import javafx.stage.Stage;

import javax.swing.JFrame;

/**
 * The grid builders share the cursor fields row, column, index and firstPart and reset them on
 * entry, so a builder called later from a click handler (loadOption, loadGridOption,
 * loadGridIngredients) leaves them pointing into its own grid; init depends on index carrying over
 * from the option builder to loadPlat.
 */
public class popUpOptionController {
    
    @FXML
    Label label_Pro;

    @FXML
    Label label_price;

    @FXML
    Label quantity_label;

    @FXML
    GridPane pane_option;
    
    /**
     * Single-cell host: init and the view toggles clear it and add one of an options page from
     * panes, grid_discount or grid_comment at (0,0), and lastView records which one is showing.
     */
    @FXML
    GridPane grid_main;
    
    /**
     * Discount panel with the percentage and offered buttons; loadPromo swaps it into grid_main.
     */
    @FXML
    GridPane grid_discount;
    
    /**
     * Comment panel holding the note area; it is the only view when the product has no
     * ingredients, groups or cartes, and under the venteDetail licence.
     */
    @FXML
    GridPane grid_comment;
    
    /**
     * Free text for the line; its content is copied into noteValue only when Terminer runs, so
     * getResult before that returns the note passed to init.
     */
    @FXML
    TextArea note;
    
    @FXML
    Button discount5;
    
    @FXML
    Button discount10;
    
    @FXML
    Button discount15;
    
    @FXML
    Button discount20;
    
    @FXML
    Button discount50;
    
    @FXML
    Button offert;
    
    @FXML
    Button offert_youfid;
    
    @FXML
    Button offert_employe;
    
    /**
     * Add button; its caption is rebuilt from printPriceSell() after each change to priceSell or
     * quantity, so it shows the line total rather than the unit price.
     */
    @FXML
    Button button_close;
    
    /**
     * Moves back one page in panes; its caption is taken from namePrevious for the page reached,
     * once next or previous has been used.
     */
    @FXML
    Button btn_previous;
    
    /**
     * Moves forward one page in panes, with its caption from nameNext; init disables it when there
     * is a single page.
     */
    @FXML
    Button next_btn;

    /**
     * Summary of the current choices, rebuilt in full by printName.
     */
    @FXML
    Label label_option;
    
    /**
     * init disables this button when getProductInfoById returns null for the product id.
     */
    @FXML
    Button btn_discount;
    
    /**
     * Footer pane; under the venteDetail licence init replaces its children with close_popUp
     * alone.
     */
    @FXML
    GridPane pane_btn_free;
    
    @FXML
    Button btn_free;
    
    @FXML
    Button close_popUp;

    /**
     * Nine-slot array created once in init and refilled by each getResult call; callers read it by
     * position, so the slot order must stay as getResult writes it.
     */
    private Object[] result;
    /**
     * Group buttons of the group-mode strip in placement order, the ingredient button first when
     * the product has ingredients; click handlers repaint every entry black before highlighting
     * the clicked one, and loadPageOption highlights entry 0 at start.
     */
    private List<Button> btnsOptions;
    /**
     * Supplement choices, the caller's list kept by reference and edited in place. An entry with
     * carte id and product id -1 belongs to the line itself; any other entry belongs to a product
     * chosen inside a carte copy and is matched by carte id, product id, supplement id and
     * index_carte. The click handlers read its stored price back when they remove or offer the
     * choice.
     */
    private List<OptionItemOrder> listChoiceSupplement;
    /**
     * Left-out ingredients, the caller's list kept by reference and keyed like
     * listChoiceSupplement: -1 ids for the line itself, or carte id, product id and index_carte
     * for a product inside a carte copy.
     */
    private List<ItemOrderInfo> listChoiceIngredient;
    /**
     * Products chosen in carte copies, the caller's list kept by reference; loadPlat adds an entry
     * only when none matches product, carte id and index_carte, and Terminer compares their number
     * per carte with number_carte.
     */
    private List<ProductTicket> listProducts;
    private AppView m_App;
    private DataLogicSales dlSales;

    /**
     * Line multiplier; decreaseQuantity stops at 1 and increaseQuantity has no upper bound, while
     * priceSell stays a per-unit price.
     */
    private double quantity;
    private Stage stage;
    /**
     * Supplement groups of the product that have at least one item, built by init from optionsDB;
     * the line-level option views, Terminer's limit check and isFree iterate only these.
     */
    private List<SupplementProduct> options;
    /**
     * Set by forceFree; the next item click in loadGridOption or loadOptionProduct either uses the
     * free allowance through simpleClickOption, when the group allows it, or offers the item
     * through chooseFreeOption, and the flag ends up false in both cases.
     */
    private boolean force_free;
    private List<SupplementProduct> optionsDB;
    private ProductInfoExt product;
    /**
     * Free units left for line-level options: the product's option_free minus the number_free of
     * line-level choices passed in, lowered by one each time simpleClickOption or
     * calculFreeAfterDelete grants a free unit and raised by a removed choice's number_free.
     */
    private int optionFree;
    private List<SupplementItemInfo> ingredients;
    /**
     * Carte rows read for the product; plats is derived from them.
     */
    private List<CarteOrderInfo> platsDB;
    /**
     * One entry per carte copy: a carte with number_carte 3 gives entries with the suffixes 1 to 3
     * and index_carte 1 to 3, each kept only when the carte has products; carte pages and their
     * captions follow this list's order.
     */
    private List<CarteOrderInfo> plats;
    /**
     * Per-unit line price: the price passed to init plus each chosen carte product and each paid
     * supplement unit, less what removals and offers take back; the shown total is this times
     * quantity.
     */
    private double priceSell;
    /**
     * Discount returned in slot 5. The buttons set 5, 10, 15, 20 or 50, or 100 for each of the
     * three offered buttons, which differ only by labelDiscount; pressing a button whose value is
     * already set brings it back to 0.
     */
    private double discountValue;
    private String labelDiscount;
    private String noteValue;
    /**
     * Outcome of the last Terminer check; getResult returns it in slot 7 and close sets it to
     * false.
     */
    private boolean valid;
    /**
     * Terminer's detail flags: validMax falls when a group exceeds its maximum, validMin when one
     * is under its minimum, validMaxPlat when a carte holds too many products; together they
     * choose the error messages.
     */
    private boolean validMax;
    private boolean validMin;
    private boolean validMaxPlat;
    /**
     * Which panel grid_main shows: "options", "promo" or "comments"; next and previous act only
     * while it is "options", and loadPromo and loadComment read it to toggle back.
     */
    private String lastView;
    /**
     * True once init has built option or carte pages; without them panes is never allocated, so
     * the view toggles only show panes[page] while this is set.
     */
    private boolean callOptions;
        // l'heure au momment de clique
    private Date pressedTime;

    // la durer du clique
    private long timeClicked;
    /**
     * Rows of each page's first fill region; equal to numberRows except in special mode, where the
     * rows below it form a second region filled separately.
     */
    private int[] maxLigne;
    private double widthPopUp;
    private double heightPopUp;
    /**
     * Option area width, 85% of the pop-up width, itself 90% of the screen width; heightOption is
     * 90% of the pop-up height.
     */
    private double widthOptions;
    private double heightOption;
    private int column;
    /**
     * Shared cursor: row and column of the next free cell and index of the page in panes being
     * filled; loadOptionProduct leaves index on its last page and init steps past it, so loadPlat
     * starts on the first carte page.
     */
    private int row;
    private int index;
    /**
     * Current page within loadOption's local page array while it is being filled.
     */
    private int indexFamille;
    private int indexItemOption;
    /**
     * Cells grid mode needs: each ingredient, one header for them when present, one header per
     * group and each group's items.
     */
    private int NumberTotalOption;
    /**
     * Total pages in panes: the option pages first, then one per entry of plats.
     */
    private int numberPage;
    private int numberPageFamille;
    private double numberColumnFamille;
    private double numberRowFamille;
    private double widthButtonFamille;
    private double heightButtonFamille;
    private int numberPageItemOption;
    private double numberColumnItemOption;
    private double numberRowItemOption;
    private double widthButtonItemOption;
    private double heightButtonItemOption;
    /**
     * Per-page captions for btn_previous and next_btn; option pages hold the default words, and
     * around carte pages they hold the name of the page the button leads to.
     */
    private String[] namePrevious;
    private String[] nameNext;
    /**
     * Index in panes of the page shown in grid_main, moved only by next and previous.
     */
    private int page;
    /**
     * Shown page of loadOption's paging; reset to 0 on each loadOption call.
     */
    private int pageFamille;
    /**
     * Page containers for grid_main: option pages first, then carte pages in plats order.
     */
    private GridPane[] panes;
    private double[] widthBtns;
    private double[] heightBtns;
    private int[] numberColumns;
    private int[] numberRows;
    /**
     * In special mode, true while the cursor is in rows 0 to maxLigne-1; nextStep_GridOption
     * switches it off when that region is full, and each new page sets it back.
     */
    private boolean firstPart;
    /**
     * Per carte copy, the index of the product strip page on display; the paging handlers keep it
     * within 0 to pagesItems-1.
     */
    private int[] indexProducts;
    /**
     * Per carte copy, the number of product strip pages computed in loadPlat.
     */
    private int[] pagesItems;
    /**
     * Pages of the group-button strip in group mode.
     */
    private int pagesGOptions;
    /**
     * Shown page of the item grid built by loadGridOption or loadGridIngredients; shared by both
     * and reset on each build.
     */
    private int pagesOptions;
    /**
     * Carte copy being built by loadPlat; each iteration copies it into indexC so its handlers
     * keep their own slot in indexProducts and pagesItems.
     */
    private int indexJ;
    /**
     * Shown page of the group-button strip; loadPageOption sets it to 0 after building.
     */
    private int indexG;
    /**
     * Grid-mode layout switch taken from the product's special_option flag: it uses the product's
     * own rows and columns with two fill regions, and hides the price on unselected item buttons.
     */
    private boolean popUpSpecial;
    private int testColumn;
    
    /**
     * Special-mode rows, columns and first-region rows, after initGridOption applies its defaults
     * and lower limits.
     */
    private int valLine;
    private int valColumn;
    private int maxLigneSprecial;
    private Image imageNext;
    private Image imagebPrevious;
    /**
     * Label above the group-mode item area; a group button click writes its group name into it.
     */
    private Label titleGridOption;
    /**
     * Product size: "junior", "senior" or "mega" replace a multi-size item's price with the
     * matching size price before it is shown or added; any other value, or null, keeps the item
     * price.
     */
    private String sizeProduct;
    /**
     * The caller's ticket lines, kept by reference; prepareLines writes this line at indexLine so
     * getTotal and the customer display see the edited state.
     */
    private List<TicketLineInfo> listLinesTmp;
    /**
     * Line object for this pop-up; prepareLines copies the current choices into it.
     */
    private TicketLineInfo lineTmp;
    /**
     * Position of this line in listLinesTmp; a value equal to the list size marks a new line,
     * which init appends.
     */
    private int indexLine;
    /**
     * Order-wide discount applied by getTotal after the line sum: a percentage when
     * typeDiscountOrder is "pourcentage", otherwise an amount.
     */
    private double discountOrder;
    private String typeDiscountOrder;
    private DisplayCustomer displayCustomer;
    /**
     * Only the value "window" makes displayScreen update the customer display.
     */
    private String typeDisplay;
    
    /**
     * Set in init; turns the relative image paths of option and product pictures into files.
     */
    private FilerUtils m_FilerUtils = null;
    
    
    /**
     * Prepares the pop-up for one line and must be called once, after FXML injection and before
     * any handler runs. price becomes the per-unit priceSell; listOptions, listIngredients,
     * listItems and lines are kept by reference and edited by later clicks. It loads the product's
     * ingredients, groups and cartes, builds the pages and leaves grid_main on the first options
     * page, or on the comment panel when there is nothing to choose or under the venteDetail
     * licence. A BasicException is logged and the pop-up stays as far as it got.
     */
    public void init(double quantity, int productID, double price, String nameProduct, Stage stage,
            AppView m_App, double width, 
            List<OptionItemOrder> listOptions, List<ItemOrderInfo> listIngredients, 
            List<ProductTicket> listItems, double discountVal, String noteVal, String labelDiscount , String sizeProduct, 
            List<TicketLineInfo> lines, double discountOrder, String typeDiscount, DisplayCustomer displyCustomer, String typeDisplay, int indexLine) {
        
        try {
            m_FilerUtils = FilerUtils.getInstance();
            
            listLinesTmp = lines;
            lineTmp = new TicketLineInfo();
            lineTmp.setNameProduct(nameProduct);
            this.indexLine = indexLine;
            // A line index equal to the list size means a new line: the placeholder is appended
            // now so that prepareLines can later replace it with set(); an existing line is only
            // overwritten when prepareLines runs.
            if (this.indexLine == listLinesTmp.size()) {
                listLinesTmp.add(lineTmp);
            }
            this.discountOrder = discountOrder;
            this.typeDiscountOrder = typeDiscount;
            this.displayCustomer = displyCustomer;
            this.typeDisplay = typeDisplay;
            grid_comment.requestFocus();
            force_free = false;
            // The first fill region is where every grid-mode page starts.
            firstPart = true;
            /**  *****************************************POP UP WIDTH **************************/
            widthPopUp = AppVarUtils.getScreenDimension().getWidth() * 0.90;
            /**  *****************************************POP UP HEIGTH **************************/
            heightPopUp = AppVarUtils.getScreenDimension().getHeight() - 100;
            btnsOptions = new ArrayList<>();
            imageNext = new Image(getClass().getResourceAsStream("/com/telvozo/images/1rightarrow.png"));
            next_btn.setGraphic(new ImageView(imageNext));
            imagebPrevious = new Image(getClass().getResourceAsStream("/com/telvozo/images/1leftarrow.png"));
            btn_previous.setGraphic(new ImageView(imagebPrevious));
            /**  *****************************************OPTION GRID WIDTH AND HEIGTH **************************/
            widthOptions = widthPopUp * 0.85;
            // Worked numbers: on a 1920×1080 screen the pop-up is 1728 by 980, so the option area
            // is 1468.8 wide and 882 high; the grid button sizes below divide these.
            heightOption = heightPopUp * 0.9;
            result = new Object[9];
            discountValue = discountVal;
            this.sizeProduct = sizeProduct;
            this.labelDiscount = labelDiscount;
            // initPromo reads discountValue and labelDiscount, so both are set just above it.
            initPromo();
            noteValue = noteVal;
            if (noteValue != null) {
                note.setText(noteValue);
            }
            // The lists are stored, not copied, so each later add, remove or clear changes the
            // caller's lists as well.
            listChoiceSupplement = listOptions;

            listChoiceIngredient = listIngredients;
            listProducts = listItems;
            this.quantity = quantity;
            this.m_App = m_App;
            priceSell = price;

            label_Pro.setText(nameProduct);
            button_close.setWrapText(true);
            // priceSell and quantity are already set here, so the caption shows price times
            // quantity.
            button_close.setText("Ajouter \n   " + printPriceSell());
            printMultiply();

            this.stage = stage;
            // Later data queries go through this bean; a BasicException from any of them ends init
            // in the catch below.
            dlSales = (DataLogicSales) this.m_App.getBean("com.telvozo.pos.forms.DataLogicSales");
            ingredients = dlSales.getIngredientsByProductsPop(productID);
            optionsDB = dlSales.getSupplementsByProduct(productID);
            product = dlSales.getProductInfoById(productID);
            // The free allowance starts from the product's option_free minus units already free in
            // line-level choices passed in. Example: option_free 3 and one earlier choice with
            // number_free 2 leave optionFree at 1.
            if (product != null) {
                optionFree = product.getOption_free();
                for (OptionItemOrder optionItemOrder : listChoiceSupplement) {
                    if (optionItemOrder.getIdProduct() == -1) {
                        optionFree = optionFree - optionItemOrder.getNumber_free();
                    }
                }
                
            }else{
                // Without a product row the discount button is turned off and optionFree keeps the
                // int default 0.
                btn_discount.setDisable(true);
            }

            // Groups without items are dropped here, so they get no header and count neither in
            // page sizes nor in Terminer's min/max check.
            options = new ArrayList<>();
            for (SupplementProduct option : optionsDB) {
                List<SupplementItemInfo> optionsItem = dlSales.getSuppelementsItem(option.getiD());
                if (optionsItem.size() > 0) {
                    options.add(option);
                }
            }
            
            

            platsDB = dlSales.getCartesByItem(productID);
            plats = new ArrayList<>();

            // Each carte is expanded into number_carte copies. Example: number_carte 2 gives two
            // entries with index_carte 1 and 2 and the copy number appended to the name, while
            // number_carte 1 keeps the plain name. A copy is kept only when getProductsByPlat
            // returns products.
            for (CarteOrderInfo carteDB : platsDB) {
                for (int i = 0; i < carteDB.getNumber_carte(); i++) {
                    CarteOrderInfo carte = new CarteOrderInfo(carteDB.getId(), carteDB.getName(), carteDB.getOrderCarte(), carteDB.getNumber_carte());
                    carte.setIndex_carte(i + 1);
                    if (carteDB.getNumber_carte() > 1) {
                        carte.setName(carteDB.getName() + " " + (i + 1));
                    }
                    List<ProductInfoExt> itemsPlat = dlSales.getProductsByPlat(carteDB.getId());
                    if (itemsPlat.size() > 0) {
                        plats.add(carte);
                    }
                }
            }
            // Resets the shared cursor before the option builders, which fill panes from page 0.
            column = 0;
            row = 0;
            index = 0;
// Under the venteDetail licence no option or carte page is built: only the comment panel shows and
// the footer keeps close_popUp alone.
if(!"venteDetail".equals(AppLocal.licence)){
            if (ingredients.size() > 0 || options.size() > 0 || plats.size() > 0) {
                // Group mode is chosen when option.groupe is present and not "no"; it shows one
                // page with a strip of group buttons instead of every item at once.
                if (m_App.getProperties().getProperty("option.groupe") != null && !"no".equals(m_App.getProperties().getProperty("option.groupe"))) {
                    initPageOption();
                    if (ingredients.size() > 0 || options.size() > 0) {
                        loadPageOption();
                        // index moves past the options page so loadPlat puts the first carte on
                        // the next page; with only cartes it stays 0 and they start at page 0.
                        index++;
                    }

                } else {
                    // Grid mode: initGridOption sizes the pages, loadOptionProduct fills them and
                    // leaves index on the last options page.
                    initGridOption();
                    if (ingredients.size() > 0 || options.size() > 0) {
                        // This total is only printed; page sizing uses initGridOption's own count.
                        int size = options.size();
                        for (SupplementProduct option : options) {
                            List<SupplementItemInfo> optionsItem = dlSales.getSuppelementsItem(option.getiD());
                            size = size + optionsItem.size();
                        }
                        System.out.println("++++++++++++++++++ options size : " + size);
                        loadOptionProduct();
                        index++;
                    }
                }
            }

            if (plats.size() > 0) {
                loadPlat();
            }
            // Nothing to choose: panes was never allocated, so callOptions stays false and the
            // toggles keep to the comment and discount panels.
            if ((ingredients.size() == 0) && (options.size() == 0) && (plats.size() == 0)) {
                lastView = "comments";
                callOptions = false;
                grid_main.getChildren().clear();
                grid_main.add(grid_comment, 0, 0);

            } else {
                lastView = "options";
                callOptions = true;

                grid_main.getChildren().clear();
                page = 0;
                // Shows page 0; previous is disabled there and next only when there is a single
                // page.
                grid_main.add(panes[page], 0, 0);
                btn_previous.setDisable(true);

                if (numberPage == 1) {
                    next_btn.setDisable(true);
                }
                // Fills the summary from the choices passed in, which also pushes the line to the
                // customer display in window mode.
                printName();
            }
         } else {
                lastView = "comments";
                callOptions = false;
                grid_main.getChildren().clear();
                grid_main.add(grid_comment, 0, 0);
                pane_btn_free.getChildren().clear();
                pane_btn_free.add(close_popUp, 0, 0);

            }
        } catch (BasicException ex) {
            // A failing query is only logged; fields set after it keep their defaults.
            Logger.getLogger(popUpOptionController.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    /**
     * Builds, in the lower area of a carte page, the option grid of one product chosen in that
     * carte copy: an ingredient header and buttons, then each group's header and items, 30 cells
     * per page in 6 columns by 5 rows, filled top to bottom and then left to right. loadPlat calls
     * it on each single click of a product, so it rebuilds from the choice lists every time.
     * Choices recorded here are keyed by famille id, product id and famille index_carte, and
     * adding one needs the product selected in that copy. It resets the shared row, column and
     * firstPart.
     */
    public void loadOption(GridPane paneParent, ProductInfoExt product, CarteOrderInfo famille) throws BasicException {
        paneParent.getChildren().clear();
        GridPane paneParentOptions = new GridPane();
        FlowPane paneSouth = new FlowPane();
        paneSouth.setAlignment(Pos.CENTER_RIGHT);
        paneParentOptions.setPrefWidth(paneParent.getPrefWidth());
        paneParentOptions.setPrefHeight(paneParent.getPrefHeight() * 0.9);
        List<SupplementProduct> optionsProduct = dlSales.getSupplementsByProduct(product.getID());
        List<SupplementItemInfo> ingredientsItem = dlSales.getIngredientsByProducts(product.getID());
        // Cells needed: one per group header, one per ingredient, one for the ingredient header
        // when there are ingredients, and one per group item. Example: 4 ingredients and two
        // groups of 10 and 25 items give 2 + 4 + 1 + 35 = 42 cells.
        int sizeTotal = optionsProduct.size() + ingredientsItem.size();
        if (ingredientsItem.size() > 0) {
            sizeTotal = sizeTotal + 1;
        }
        for (SupplementProduct supplement : optionsProduct) {
            List<SupplementItemInfo> optionsItem = dlSales.getSuppelementsItem(supplement.getiD());
            sizeTotal = sizeTotal + optionsItem.size();
        }
        if (sizeTotal > 0) {
            // 30 is 6 columns times 5 rows; the example's 42 cells need ceil(42 / 30.0) = 2 pages.
            numberPageFamille = (int) Math.ceil(sizeTotal / 30.0);
            GridPane[] paneOptionFamille = new GridPane[numberPageFamille];
            numberColumnFamille = 6;
            numberRowFamille = 5;
            widthButtonFamille = widthOptions / numberColumnFamille;
            // Buttons split the full option width over 6 columns and this grid's share of the
            // parent height, 90%, over 5 rows.
            heightButtonFamille = paneParentOptions.getPrefHeight() / numberRowFamille;
            for (int i = 0; i < numberPageFamille; i++) {
                paneOptionFamille[i] = new GridPane();
                paneOptionFamille[i].setHgap(5);
                paneOptionFamille[i].setVgap(5);
            }
            column = 0;
            row = 0;
            indexFamille = 0;
            firstPart = true;
            if (ingredientsItem.size() > 0) {
                Label labelTitle = new Label("Ingredients");
                labelTitle.setAlignment(Pos.CENTER);
                labelTitle.getStyleClass().add("ingredient_cell");
                // Every cell follows one rule: at the last cell (row 4, column 5) the item is
                // placed and the cursor jumps to (0,0) of the next page; elsewhere it moves down a
                // row, or to the top of the next column after the bottom row.
                if (row == numberRowFamille - 1 && column == numberColumnFamille - 1) {
                    labelTitle.setPrefHeight(heightButtonFamille);
                    labelTitle.setPrefWidth(widthButtonFamille);
                    paneOptionFamille[indexFamille].add(labelTitle, column, row);
                    indexFamille++;
                    column = 0;
                    row = 0;
                } else {
                    labelTitle.setPrefHeight(heightButtonFamille);
                    labelTitle.setPrefWidth(widthButtonFamille);
                    paneOptionFamille[indexFamille].add(labelTitle, column, row);
                    if (row < numberRowFamille - 1) {
                        row = row + 1;
                    } else if (column < numberColumnFamille - 1) {
                        row = 0;
                        column = column + 1;
                    }
                }
                for (SupplementItemInfo ingredient : ingredientsItem) {
                    Button btnIngredient = new Button(ingredient.getName());

                    if (row == numberRowFamille - 1 && column == numberColumnFamille - 1) {
                        btnIngredient.setPrefHeight(heightButtonFamille);
                        btnIngredient.setPrefWidth(widthButtonFamille);
                        paneOptionFamille[indexFamille].add(btnIngredient, column, row);
                        indexFamille++;
                        column = 0;
                        row = 0;
                    } else {
                        btnIngredient.setPrefHeight(heightButtonFamille);
                        btnIngredient.setPrefWidth(widthButtonFamille);
                        paneOptionFamille[indexFamille].add(btnIngredient, column, row);
                        if (row < numberRowFamille - 1) {
                            row = row + 1;
                        } else if (column < numberColumnFamille - 1) {
                            row = 0;
                            column = column + 1;
                        }
                    }
                    // Checks whether this ingredient is already left out for this product and
                    // carte copy; if several entries match, the last one wins.
                    int found = -1;
                    for (int i = 0; i < listChoiceIngredient.size(); i++) {
                        if (listChoiceIngredient.get(i).getIdCarte() == famille.getId() && listChoiceIngredient.get(i).getIdProduct() == product.getID() && listChoiceIngredient.get(i).getSupplement() == ingredient.getiD() && listChoiceIngredient.get(i).getIndex_carte() == famille.getIndex_carte()) {
                            found = i;
                        }
                    }
                    if (found != -1) {
                        btnIngredient.getStyleClass().add("option_cell_selectionned");
                        btnIngredient.setText("Sans " + ingredient.getName());
                    } else {
                        btnIngredient.getStyleClass().add("option_cell");
                    }
                    // Toggle: the lookups are redone at click time because the lists change after
                    // the grid is built.
                    btnIngredient.setOnAction(new EventHandler<ActionEvent>() {
                        @Override
                        public void handle(ActionEvent event) {

                            int found = -1;
                            for (int i = 0; i < listChoiceIngredient.size(); i++) {
                                if (listChoiceIngredient.get(i).getIdCarte() == famille.getId() && listChoiceIngredient.get(i).getIdProduct() == product.getID() && listChoiceIngredient.get(i).getSupplement() == ingredient.getiD() && listChoiceIngredient.get(i).getIndex_carte() == famille.getIndex_carte()) {
                                    found = i;
                                }
                            }
                            
                            // Position of the product in listProducts for this carte copy, or -1
                            // when it is not selected.
                            int foundProduct = -1;
                            for (int i = 0; i < listProducts.size(); i++) {
                                if (listProducts.get(i).getIdProduct() == product.getID() && listProducts.get(i).getIdCarte() == famille.getId() && listProducts.get(i).getIndex_carte() == famille.getIndex_carte()) 
                                    foundProduct = i;
                            
                            }
                            
                            
                                    // Leaving an ingredient out is only recorded while the product
                                    // is selected in this carte copy; removing an existing entry
                                    // needs no such check.
                                    if (found == -1) {
                                        if (foundProduct != -1 ) {
                                        listChoiceIngredient.add(new ItemOrderInfo(famille.getId(), product.getID(), ingredient.getiD(), ingredient.getName(), product.getName(), famille.getName(), famille.getIndex_carte()));
                                        btnIngredient.setText("Sans " + ingredient.getName());
                                        btnIngredient.getStyleClass().remove("option_cell");
                                        btnIngredient.getStyleClass().add("option_cell_selectionned");
                                    }
                                
                            } else {
                                btnIngredient.setText(ingredient.getName());
                                btnIngredient.getStyleClass().remove("option_cell_selectionned");
                                btnIngredient.getStyleClass().add("option_cell");
                                listChoiceIngredient.remove(found);
                            }
                            printName();
                        }
                    });
                }
            }

            if (optionsProduct.size() > 0) {
                for (SupplementProduct option : optionsProduct) {
                    List<SupplementItemInfo> optionsItem = dlSales.getSuppelementsItem(option.getiD());
                    Label labelTitleOption = new Label(option.getName());
                    labelTitleOption.getStyleClass().add("label_title_option");
                    labelTitleOption.getStyleClass().add("text-size-14");
                    // Group picture: drawn at 50×50 from the options image folder, and only when
                    // the file exists.
                    if(option.getPath() != null) {
                        File image = m_FilerUtils.getFileFullPath("images/options/"+ option.getPath());
                        if(image.exists()){
                            Image imageFX = new Image(image.toURI().toString(), 50.0, 50.0, false, false);
                            labelTitleOption.setGraphic(new ImageView(imageFX));
                        
                        }
                                
                    }
                    // A group colour stored as "r,g,b" becomes a hex background through getColor,
                    // and the label gets the text-white class.
                    if (option.getColor() != null) {
                        String color_hex = getColor(option.getColor());
                        labelTitleOption.setStyle("-fx-background-color: " + color_hex + ";");
                        labelTitleOption.getStyleClass().add("text-white");
                    } else {
                        labelTitleOption.getStyleClass().add("title_supplements");

                    }

                    labelTitleOption.setAlignment(Pos.CENTER);
                    if (row == numberRowFamille - 1 && column == numberColumnFamille - 1) {
                        labelTitleOption.setPrefHeight(heightButtonFamille);
                        labelTitleOption.setPrefWidth(widthButtonFamille);
                        paneOptionFamille[indexFamille].add(labelTitleOption, column, row);
                        indexFamille++;
                        column = 0;
                        row = 0;
                    } else {
                        labelTitleOption.setPrefHeight(heightButtonFamille);
                        labelTitleOption.setPrefWidth(widthButtonFamille);
                        paneOptionFamille[indexFamille].add(labelTitleOption, column, row);
                        if (row < numberRowFamille - 1) {
                            row = row + 1;
                        } else if (column < numberColumnFamille - 1) {
                            row = 0;
                            column = column + 1;
                        }
                    }
                    for (SupplementItemInfo optionItem : optionsItem) {
                        Button btnSupplement = new Button();
                        btnSupplement.setWrapText(true);
                        // Current state of this item for this product and carte copy: found is the
                        // matching choice index and number its unit count.
                        int found = -1;
                        int number = 0;
                        for (int i = 0; i < listChoiceSupplement.size(); i++) {
                            if (listChoiceSupplement.get(i).getIdCarte() == famille.getId() && listChoiceSupplement.get(i).getIdProduct() == product.getID() && listChoiceSupplement.get(i).getSupplement() == optionItem.getiD() && listChoiceSupplement.get(i).getIndex_carte() == famille.getIndex_carte()) {
                                found = i;
                                number = listChoiceSupplement.get(i).getNumberOption();
                            }
                        }
                        String name = "";
                        if (found == -1) {
                            if (option.getColor() != null) {
                                String color_hex = getColor(option.getColor());
                                btnSupplement.setStyle("-fx-background-color: " + color_hex + ";");
                                btnSupplement.getStyleClass().add("option_cell_base");
                            } else {
                                btnSupplement.getStyleClass().add("option_cell");
                            }
                            name = name + optionItem.getName() + "\n" + Formats.CURRENCY.formatValue(optionItem.getPrice());
                            btnSupplement.setText(name);
                        } else {
                            btnSupplement.getStyleClass().add("option_cell_selectionned");
                            if (number > 1) {
                                name = name + number + " ";
                            }
                            // A selected item shows its count when above 1 and the item price
                            // times that count.
                            name = name + optionItem.getName() + "\n" + Formats.CURRENCY.formatValue(optionItem.getPrice() * number);
                            btnSupplement.setText(name);
                        }
                        // Press and release are timed separately rather than handled as one click,
                        // so the same button can tell a long press from a short one.
                        btnSupplement.setOnMousePressed(new EventHandler<MouseEvent>() {
                                    @Override
                                    public void handle(MouseEvent event) {
                                        pressedTime = new Date();
                                    }
                                });

                                // a press of one second or more offers the option, a shorter one adds it
                                btnSupplement.setOnMouseReleased(new EventHandler<MouseEvent>() {
                                    @Override
                                    public void handle(MouseEvent event) {
                                        // Milliseconds between press and release; pressedTime is
                                        // one shared field, set by whichever supplement button was
                                        // pressed last.
                                        timeClicked = new Date().getTime() - pressedTime.getTime();
                                        
                                        if (timeClicked >= 1000) {
                                            longClickProduct_Option(btnSupplement, optionItem, option, product, famille);
                                            
                                        } else {
                                            SimpleClickProduct_Option(btnSupplement, optionItem, option, product, famille);
                                            
                                        }
                                        printName();
                                    }
                                });

                        // Same page-advance rule as the headers; firstPart is set back because the
                        // next page starts over.
                        if (row == numberRowFamille - 1 && column == numberColumnFamille - 1) {
                            btnSupplement.setPrefHeight(heightButtonFamille);
                            btnSupplement.setPrefWidth(widthButtonFamille);
                            paneOptionFamille[indexFamille].add(btnSupplement, column, row);
                            indexFamille++;
                            column = 0;
                            row = 0;
                            firstPart = true;
                        } else {
                            btnSupplement.setPrefHeight(heightButtonFamille);
                            btnSupplement.setPrefWidth(widthButtonFamille);
                            paneOptionFamille[indexFamille].add(btnSupplement, column, row);
                            if (row < numberRowFamille - 1) {
                                row = row + 1;
                            } else if (column < numberColumnFamille - 1) {
                                row = 0;
                                column = column + 1;
                            }
                        }
                    }
                }
            }
            // When the last page is not full, its remaining cells get blank buttons, top to bottom
            // then left to right, stopping after the last cell, so each page shows the full 6 by 5
            // grid.
            if (indexFamille < numberPageFamille) {
                while (((row + 1) <= numberRowFamille) && ((column + 1) <= numberColumnFamille)) {
                    Button btn = new Button();
                    btn.getStyleClass().add("option_cell");
                    btn.setPrefHeight(heightButtonFamille);
                    btn.setPrefWidth(widthButtonFamille);
                    paneOptionFamille[indexFamille].add(btn, column, row);
                    if (row < numberRowFamille - 1) {
                        row = row + 1;

                    } else if (column < numberColumnFamille - 1) {
                        row = 0;
                        column = column + 1;

                    } else {
                        break;
                    }
                }
            }

            pageFamille = 0;
            // The first page is shown; only the paging buttons replace it later.
            paneParentOptions.add(paneOptionFamille[pageFamille], 0, 0);
            paneSouth.setPrefWidth(paneParent.getPrefWidth());
            paneSouth.setPrefHeight(paneParent.getPrefHeight() * 0.1);

            // Paging buttons appear only beyond one page; each is half a cell wide minus 4.
            if (sizeTotal > 30) {
                Button nextFamille = new Button();
                Button previuosFamille = new Button();
                Image imageNext = new Image(getClass().getResourceAsStream("/com/telvozo/images/1rightarrow.png"));
                nextFamille.setGraphic(new ImageView(imageNext));
                Image imagebPrevious = new Image(getClass().getResourceAsStream("/com/telvozo/images/1leftarrow.png"));
                previuosFamille.setGraphic(new ImageView(imagebPrevious));

                previuosFamille.setPrefHeight(paneSouth.getPrefHeight());
                nextFamille.setPrefHeight(paneSouth.getPrefHeight());

                nextFamille.setPrefWidth((widthButtonFamille / 2) - 4);
                previuosFamille.setPrefWidth((widthButtonFamille / 2) - 4);
                nextFamille.getStyleClass().add("option_cell");
                previuosFamille.getStyleClass().add("option_cell");
                nextFamille.setOnAction(new EventHandler<ActionEvent>() {
                    @Override
                    public void handle(ActionEvent event) {

                        // A page change swaps the single child of paneParentOptions; the bound
                        // check keeps pageFamille within 0 to numberPageFamille-1.
                        if (pageFamille < (numberPageFamille - 1)) {
                            pageFamille = pageFamille + 1;
                            paneParentOptions.getChildren().clear();
                            paneParentOptions.add(paneOptionFamille[pageFamille], 0, 0);
                        }
                    }
                });
                previuosFamille.setOnAction(new EventHandler<ActionEvent>() {
                    @Override
                    public void handle(ActionEvent event) {
                        if (pageFamille > 0) {
                            pageFamille = pageFamille - 1;
                            paneParentOptions.getChildren().clear();
                            paneParentOptions.add(paneOptionFamille[pageFamille], 0, 0);
                        }
                    }
                });
                paneSouth.setVgap(2);
                paneSouth.setHgap(2);
                paneSouth.getChildren().add(previuosFamille);
                paneSouth.getChildren().add(nextFamille);

            }

        }
        // Row 0 holds the item pages and row 1 the paging strip, which stays empty with a single
        // page or no cells at all.
        paneParent.add(paneParentOptions, 0, 0);
        paneParent.add(paneSouth, 0, 1);

    }

    /**
     * Handler of the add button: saves the note, reorders the supplement choices by group, checks
     * each group's minimum and maximum and each carte's product count, then closes the stage when
     * every check passes or shows an error notification for each failed kind. The caller reads the
     * outcome through getResult slot 7.
     */
    public void Terminer() {
        System.out.println("+++++++++++++++++++++++++++++++++++++ test separate");
        try {
            noteValue = note.getText();
            valid = true;
            validMax = true;
            validMin = true;
            validMaxPlat = true;
            List<OptionItemOrder> optionsLine = new ArrayList<>();
            // Rebuilds listChoiceSupplement in the order of dlSales.getSupplements(): for each
            // group in that order, the choices whose item belongs to it are appended, so a choice
            // whose group is absent from that list is not carried over.
            List<SupplementInfo> allOptions = dlSales.getSupplements();
            for (SupplementInfo option : allOptions) {
                for (OptionItemOrder supplement : listChoiceSupplement) {
                    SupplementItemInfo supplementDB = dlSales.getSuppelementById(supplement.getSupplement());
                    if (option.getiD() == supplementDB.getId_supplement()) {
                        optionsLine.add(supplement);
                    }
                }
            }
            listChoiceSupplement.clear();
            // clear and addAll keep the same list object, so the caller's list is reordered in
            // place.
            listChoiceSupplement.addAll(optionsLine);

            // Only groups flagged has_options are checked, and units are summed over the group's
            // line-level and carte-level choices alike. Example: minimum 1 and maximum 3 with two
            // choices of 2 units give 4, so validMax falls.
            for (SupplementProduct option : options) {
                if (option.getHas_options()) {
                    int number = 0;
                    for (OptionItemOrder supplement : listChoiceSupplement) {

                        SupplementItemInfo optionDB = dlSales.getSuppelementById(supplement.getSupplement());
                        if (optionDB.getId_supplement() == option.getiD()) {
                            number = number + supplement.getNumberOption();
                        }
                    }

                    if (number < option.getMin_options()) {
                        valid = false;
                        validMin = false;
                    }
                    if (number > option.getMax_options()) {
                        valid = false;
                        validMax = false;
                    }

                }
            }

            for (OptionItemOrder optionItemOrder : listChoiceSupplement) {
                System.out.println("+++++++++++++++++++++++++++++++++++++++++ optionItemOrder separate : "+ optionItemOrder.isSeparate());
            }
            
            // Products are counted per carte id across its copies and compared with number_carte.
            // Example: a carte with number_carte 2 whose copies hold 3 products in total fails.
            // Since plats has one entry per copy, the same carte is checked once per copy with the
            // same count.
            for (CarteOrderInfo plat : plats) {
                int number = 0;
                for (ProductTicket item : listProducts) {
                    if (item.getIdCarte() == plat.getId()) {
                        number++;
                    }
                }
                if (number > plat.getNumber_carte()) {
                    validMaxPlat = false;
                    valid = false;
                }
            }
            // Closing the stage is the only sign of success; the caller then reads valid as true.
            if (valid) {
                stage.close();

            } else {
                // Each failed kind adds its own notification; minimum and maximum failures
                // together share one message.
                if (!validMin && !validMax) {

                    
                    new NotifyWindow(new JFrame(), NotifyType.ERROR_NOTIFICATION, "merci de prendre en consédiration le nombre minimum et maximum des option.", 1500, NPosition.TOP_RIGHT);

                }
                if (!validMin && validMax) {
                    new NotifyWindow(new JFrame(), NotifyType.ERROR_NOTIFICATION, "merci de sélectionner le nombre minimum des options.", 1500, NPosition.TOP_RIGHT);

                }
                if (validMin && !validMax) {

                    new NotifyWindow(new JFrame(), NotifyType.ERROR_NOTIFICATION, "merci de ne pas dépasser le nombre maximum des options.", 1500, NPosition.TOP_RIGHT);

                }
                if (!validMaxPlat) {

                    new NotifyWindow(new JFrame(), NotifyType.ERROR_NOTIFICATION, "merci de ne pas dépasser le nombre maximum des produits.", 1500, NPosition.TOP_RIGHT);

                }
            }
        } catch (BasicException ex) {
            Logger.getLogger(popUpOptionController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Closes without validating; valid becomes false, so the caller sees false in result slot 7.
     */
    public void close() {
        valid = false;
        stage.close();

    }

    /**
     * Toggle for the 5% button: pressing it while discountValue is 5 clears the value and label
     * and resets this button; otherwise it sets 5 with its label, marks this button selected and
     * every other discount button plain. The contains checks keep each style class on a button at
     * most once.
     */
    public void loadDiscount5() {
        if (discountValue == 5) {
            discountValue = 0;
            labelDiscount = null;
            if (discount5.getStyleClass().contains("btn_discount_selected")) {
                discount5.getStyleClass().remove("btn_discount_selected");
            }
            if (!discount5.getStyleClass().contains("btn_order")) {
                discount5.getStyleClass().add("btn_order");
            }
        } else {
            discountValue = 5;
            labelDiscount = "Promotion 5%";
            if (discount5.getStyleClass().contains("btn_order")) {
                discount5.getStyleClass().remove("btn_order");
            }
            if (!discount5.getStyleClass().contains("btn_discount_selected")) {
                discount5.getStyleClass().add("btn_discount_selected");
            }

            // The seven other buttons are reset so that one discount button at most looks
            // selected.
            if (discount10.getStyleClass().contains("btn_discount_selected")) {
                discount10.getStyleClass().remove("btn_discount_selected");
            }
            if (!discount10.getStyleClass().contains("btn_order")) {
                discount10.getStyleClass().add("btn_order");
            }
            if (discount15.getStyleClass().contains("btn_discount_selected")) {
                discount15.getStyleClass().remove("btn_discount_selected");
            }
            if (!discount15.getStyleClass().contains("btn_order")) {
                discount15.getStyleClass().add("btn_order");
            }
            if (discount20.getStyleClass().contains("btn_discount_selected")) {
                discount20.getStyleClass().remove("btn_discount_selected");
            }
            if (!discount20.getStyleClass().contains("btn_order")) {
                discount20.getStyleClass().add("btn_order");
            }
            if (discount50.getStyleClass().contains("btn_discount_selected")) {
                discount50.getStyleClass().remove("btn_discount_selected");
            }
            if (!discount50.getStyleClass().contains("btn_order")) {
                discount50.getStyleClass().add("btn_order");
            }
            if (offert.getStyleClass().contains("btn_discount_selected")) {
                offert.getStyleClass().remove("btn_discount_selected");
            }
            if (!offert.getStyleClass().contains("btn_order")) {
                offert.getStyleClass().add("btn_order");
            }
            if (offert_youfid.getStyleClass().contains("btn_discount_selected")) {
                offert_youfid.getStyleClass().remove("btn_discount_selected");
            }
            if (!offert_youfid.getStyleClass().contains("btn_order")) {
                offert_youfid.getStyleClass().add("btn_order");
            }
            if (offert_employe.getStyleClass().contains("btn_discount_selected")) {
                offert_employe.getStyleClass().remove("btn_discount_selected");
            }
            if (!offert_employe.getStyleClass().contains("btn_order")) {
                offert_employe.getStyleClass().add("btn_order");
            }

        }
    }

    /**
     * Same toggle as loadDiscount5 for the value 10 with the 10% label.
     */
    public void loadDiscount10() {
        if (discountValue == 10) {
            discountValue = 0;
            labelDiscount = null;
            if (discount10.getStyleClass().contains("btn_discount_selected")) {
                discount10.getStyleClass().remove("btn_discount_selected");
            }
            if (!discount10.getStyleClass().contains("btn_order")) {
                discount10.getStyleClass().add("btn_order");
            }
        } else {
            discountValue = 10;
            labelDiscount = "Promotion 10%";
            if (discount5.getStyleClass().contains("btn_discount_selected")) {
                discount5.getStyleClass().remove("btn_discount_selected");
            }
            if (!discount5.getStyleClass().contains("btn_order")) {
                discount5.getStyleClass().add("btn_order");
            }

            if (discount10.getStyleClass().contains("btn_order")) {
                discount10.getStyleClass().remove("btn_order");
            }
            if (!discount10.getStyleClass().contains("btn_discount_selected")) {
                discount10.getStyleClass().add("btn_discount_selected");
            }
            if (discount15.getStyleClass().contains("btn_discount_selected")) {
                discount15.getStyleClass().remove("btn_discount_selected");
            }
            if (!discount15.getStyleClass().contains("btn_order")) {
                discount15.getStyleClass().add("btn_order");
            }
            if (discount20.getStyleClass().contains("btn_discount_selected")) {
                discount20.getStyleClass().remove("btn_discount_selected");
            }
            if (!discount20.getStyleClass().contains("btn_order")) {
                discount20.getStyleClass().add("btn_order");
            }
            if (discount50.getStyleClass().contains("btn_discount_selected")) {
                discount50.getStyleClass().remove("btn_discount_selected");
            }
            if (!discount50.getStyleClass().contains("btn_order")) {
                discount50.getStyleClass().add("btn_order");
            }
            if (offert.getStyleClass().contains("btn_discount_selected")) {
                offert.getStyleClass().remove("btn_discount_selected");
            }
            if (!offert.getStyleClass().contains("btn_order")) {
                offert.getStyleClass().add("btn_order");
            }
            if (offert_youfid.getStyleClass().contains("btn_discount_selected")) {
                offert_youfid.getStyleClass().remove("btn_discount_selected");
            }
            if (!offert_youfid.getStyleClass().contains("btn_order")) {
                offert_youfid.getStyleClass().add("btn_order");
            }
            if (offert_employe.getStyleClass().contains("btn_discount_selected")) {
                offert_employe.getStyleClass().remove("btn_discount_selected");
            }
            if (!offert_employe.getStyleClass().contains("btn_order")) {
                offert_employe.getStyleClass().add("btn_order");
            }

        }

    }

    /**
     * Same toggle for the value 15.
     */
    public void loadDiscount15() {
        if (discountValue == 15) {
            discountValue = 0;
            labelDiscount = null;

            if (discount15.getStyleClass().contains("btn_discount_selected")) {
                discount15.getStyleClass().remove("btn_discount_selected");
            }
            if (!discount15.getStyleClass().contains("btn_order")) {
                discount15.getStyleClass().add("btn_order");
            }
        } else {
            discountValue = 15;
            labelDiscount = "Promotion 15%";
            if (discount5.getStyleClass().contains("btn_discount_selected")) {
                discount5.getStyleClass().remove("btn_discount_selected");
            }
            if (!discount5.getStyleClass().contains("btn_order")) {
                discount5.getStyleClass().add("btn_order");
            }

            if (discount10.getStyleClass().contains("btn_discount_selected")) {
                discount10.getStyleClass().remove("btn_discount_selected");
            }
            if (!discount10.getStyleClass().contains("btn_order")) {
                discount10.getStyleClass().add("btn_order");
            }
            if (discount15.getStyleClass().contains("btn_order")) {
                discount15.getStyleClass().remove("btn_order");
            }
            if (!discount15.getStyleClass().contains("btn_discount_selected")) {
                discount15.getStyleClass().add("btn_discount_selected");
            }
            if (discount20.getStyleClass().contains("btn_discount_selected")) {
                discount20.getStyleClass().remove("btn_discount_selected");
            }
            if (!discount20.getStyleClass().contains("btn_order")) {
                discount20.getStyleClass().add("btn_order");
            }
            if (discount50.getStyleClass().contains("btn_discount_selected")) {
                discount50.getStyleClass().remove("btn_discount_selected");
            }
            if (!discount50.getStyleClass().contains("btn_order")) {
                discount50.getStyleClass().add("btn_order");
            }
            if (offert.getStyleClass().contains("btn_discount_selected")) {
                offert.getStyleClass().remove("btn_discount_selected");
            }
            if (!offert.getStyleClass().contains("btn_order")) {
                offert.getStyleClass().add("btn_order");
            }
            if (offert_youfid.getStyleClass().contains("btn_discount_selected")) {
                offert_youfid.getStyleClass().remove("btn_discount_selected");
            }
            if (!offert_youfid.getStyleClass().contains("btn_order")) {
                offert_youfid.getStyleClass().add("btn_order");
            }
            if (offert_employe.getStyleClass().contains("btn_discount_selected")) {
                offert_employe.getStyleClass().remove("btn_discount_selected");
            }
            if (!offert_employe.getStyleClass().contains("btn_order")) {
                offert_employe.getStyleClass().add("btn_order");
            }

        }
    }

    /**
     * Same toggle for the value 20.
     */
    public void loadDiscount20() {

        if (discountValue == 20) {
            discountValue = 0;
            labelDiscount = null;
            if (discount20.getStyleClass().contains("btn_discount_selected")) {
                discount20.getStyleClass().remove("btn_discount_selected");
            }
            if (!discount20.getStyleClass().contains("btn_order")) {
                discount20.getStyleClass().add("btn_order");
            }
        } else {
            discountValue = 20;
            labelDiscount = "Promotion 20%";
            if (discount5.getStyleClass().contains("btn_discount_selected")) {
                discount5.getStyleClass().remove("btn_discount_selected");
            }
            if (!discount5.getStyleClass().contains("btn_order")) {
                discount5.getStyleClass().add("btn_order");
            }

            if (discount10.getStyleClass().contains("btn_discount_selected")) {
                discount10.getStyleClass().remove("btn_discount_selected");
            }
            if (!discount10.getStyleClass().contains("btn_order")) {
                discount10.getStyleClass().add("btn_order");
            }
            if (discount15.getStyleClass().contains("btn_discount_selected")) {
                discount15.getStyleClass().remove("btn_discount_selected");
            }
            if (!discount15.getStyleClass().contains("btn_order")) {
                discount15.getStyleClass().add("btn_order");
            }

            if (discount20.getStyleClass().contains("btn_order")) {
                discount20.getStyleClass().remove("btn_order");
            }
            if (!discount20.getStyleClass().contains("btn_discount_selected")) {
                discount20.getStyleClass().add("btn_discount_selected");
            }

            if (discount50.getStyleClass().contains("btn_discount_selected")) {
                discount50.getStyleClass().remove("btn_discount_selected");
            }
            if (!discount50.getStyleClass().contains("btn_order")) {
                discount50.getStyleClass().add("btn_order");
            }
            if (offert.getStyleClass().contains("btn_discount_selected")) {
                offert.getStyleClass().remove("btn_discount_selected");
            }
            if (!offert.getStyleClass().contains("btn_order")) {
                offert.getStyleClass().add("btn_order");
            }
            if (offert_youfid.getStyleClass().contains("btn_discount_selected")) {
                offert_youfid.getStyleClass().remove("btn_discount_selected");
            }
            if (!offert_youfid.getStyleClass().contains("btn_order")) {
                offert_youfid.getStyleClass().add("btn_order");
            }
            if (offert_employe.getStyleClass().contains("btn_discount_selected")) {
                offert_employe.getStyleClass().remove("btn_discount_selected");
            }
            if (!offert_employe.getStyleClass().contains("btn_order")) {
                offert_employe.getStyleClass().add("btn_order");
            }

        }

    }

    /**
     * Same toggle for the value 50.
     */
    public void loadDiscount50() {
        if (discountValue == 50) {
            discountValue = 0;
            labelDiscount = null;
            if (discount50.getStyleClass().contains("btn_discount_selected")) {
                discount50.getStyleClass().remove("btn_discount_selected");
            }
            if (!discount50.getStyleClass().contains("btn_order")) {
                discount50.getStyleClass().add("btn_order");
            }
        } else {
            discountValue = 50;
            labelDiscount = "Promotion 50%";
            if (discount5.getStyleClass().contains("btn_discount_selected")) {
                discount5.getStyleClass().remove("btn_discount_selected");
            }
            if (!discount5.getStyleClass().contains("btn_order")) {
                discount5.getStyleClass().add("btn_order");
            }

            if (discount10.getStyleClass().contains("btn_discount_selected")) {
                discount10.getStyleClass().remove("btn_discount_selected");
            }
            if (!discount10.getStyleClass().contains("btn_order")) {
                discount10.getStyleClass().add("btn_order");
            }
            if (discount15.getStyleClass().contains("btn_discount_selected")) {
                discount15.getStyleClass().remove("btn_discount_selected");
            }
            if (!discount15.getStyleClass().contains("btn_order")) {
                discount15.getStyleClass().add("btn_order");
            }
            if (discount20.getStyleClass().contains("btn_discount_selected")) {
                discount20.getStyleClass().remove("btn_discount_selected");
            }
            if (!discount20.getStyleClass().contains("btn_order")) {
                discount20.getStyleClass().add("btn_order");
            }

            if (discount50.getStyleClass().contains("btn_order")) {
                discount50.getStyleClass().remove("btn_order");
            }
            if (!discount50.getStyleClass().contains("btn_discount_selected")) {
                discount50.getStyleClass().add("btn_discount_selected");
            }
            if (offert.getStyleClass().contains("btn_discount_selected")) {
                offert.getStyleClass().remove("btn_discount_selected");
            }
            if (!offert.getStyleClass().contains("btn_order")) {
                offert.getStyleClass().add("btn_order");
            }
            if (offert_youfid.getStyleClass().contains("btn_discount_selected")) {
                offert_youfid.getStyleClass().remove("btn_discount_selected");
            }
            if (!offert_youfid.getStyleClass().contains("btn_order")) {
                offert_youfid.getStyleClass().add("btn_order");
            }
            if (offert_employe.getStyleClass().contains("btn_discount_selected")) {
                offert_employe.getStyleClass().remove("btn_discount_selected");
            }
            if (!offert_employe.getStyleClass().contains("btn_order")) {
                offert_employe.getStyleClass().add("btn_order");
            }

        }
    }

    /**
     * Same toggle pattern for the value 100 with the plain offered label; the three offered
     * buttons share 100 and differ by labelDiscount, which initPromo reads to restore the right
     * one.
     */
    public void loadOffert() {
        if (discountValue == 100) {
            discountValue = 0;
            labelDiscount = null;
            if (offert.getStyleClass().contains("btn_discount_selected")) {
                offert.getStyleClass().remove("btn_discount_selected");
            }
            if (!offert.getStyleClass().contains("btn_order")) {
                offert.getStyleClass().add("btn_order");
            }
        } else {
            discountValue = 100;
            labelDiscount = "Offert";
            if (discount5.getStyleClass().contains("btn_discount_selected")) {
                discount5.getStyleClass().remove("btn_discount_selected");
            }
            if (!discount5.getStyleClass().contains("btn_order")) {
                discount5.getStyleClass().add("btn_order");
            }

            if (discount10.getStyleClass().contains("btn_discount_selected")) {
                discount10.getStyleClass().remove("btn_discount_selected");
            }
            if (!discount10.getStyleClass().contains("btn_order")) {
                discount10.getStyleClass().add("btn_order");
            }

            if (discount15.getStyleClass().contains("btn_discount_selected")) {
                discount15.getStyleClass().remove("btn_discount_selected");
            }
            if (!discount15.getStyleClass().contains("btn_order")) {
                discount15.getStyleClass().add("btn_order");
            }
            if (discount20.getStyleClass().contains("btn_discount_selected")) {
                discount20.getStyleClass().remove("btn_discount_selected");
            }
            if (!discount20.getStyleClass().contains("btn_order")) {
                discount20.getStyleClass().add("btn_order");
            }

            if (discount50.getStyleClass().contains("btn_discount_selected")) {
                discount50.getStyleClass().remove("btn_discount_selected");
            }
            if (!discount50.getStyleClass().contains("btn_order")) {
                discount50.getStyleClass().add("btn_order");
            }

            if (offert.getStyleClass().contains("btn_order")) {
                offert.getStyleClass().remove("btn_order");
            }
            if (!offert.getStyleClass().contains("btn_discount_selected")) {
                offert.getStyleClass().add("btn_discount_selected");
            }
            if (offert_youfid.getStyleClass().contains("btn_discount_selected")) {
                offert_youfid.getStyleClass().remove("btn_discount_selected");
            }
            if (!offert_youfid.getStyleClass().contains("btn_order")) {
                offert_youfid.getStyleClass().add("btn_order");
            }
            if (offert_employe.getStyleClass().contains("btn_discount_selected")) {
                offert_employe.getStyleClass().remove("btn_discount_selected");
            }
            if (!offert_employe.getStyleClass().contains("btn_order")) {
                offert_employe.getStyleClass().add("btn_order");
            }
        }

    }

    /**
     * Second offered variant, value 100, with its own label and button.
     */
    public void loadOffertYoufid() {
        if (discountValue == 100) {
            discountValue = 0;
            labelDiscount = null;
            if (offert_youfid.getStyleClass().contains("btn_discount_selected")) {
                offert_youfid.getStyleClass().remove("btn_discount_selected");
            }
            if (!offert_youfid.getStyleClass().contains("btn_order")) {
                offert_youfid.getStyleClass().add("btn_order");
            }
        } else {
            discountValue = 100;
            labelDiscount = "Offert Youfid";
            if (discount5.getStyleClass().contains("btn_discount_selected")) {
                discount5.getStyleClass().remove("btn_discount_selected");
            }
            if (!discount5.getStyleClass().contains("btn_order")) {
                discount5.getStyleClass().add("btn_order");
            }

            if (discount10.getStyleClass().contains("btn_discount_selected")) {
                discount10.getStyleClass().remove("btn_discount_selected");
            }
            if (!discount10.getStyleClass().contains("btn_order")) {
                discount10.getStyleClass().add("btn_order");
            }

            if (discount15.getStyleClass().contains("btn_discount_selected")) {
                discount15.getStyleClass().remove("btn_discount_selected");
            }
            if (!discount15.getStyleClass().contains("btn_order")) {
                discount15.getStyleClass().add("btn_order");
            }
            if (discount20.getStyleClass().contains("btn_discount_selected")) {
                discount20.getStyleClass().remove("btn_discount_selected");
            }
            if (!discount20.getStyleClass().contains("btn_order")) {
                discount20.getStyleClass().add("btn_order");
            }

            if (discount50.getStyleClass().contains("btn_discount_selected")) {
                discount50.getStyleClass().remove("btn_discount_selected");
            }
            if (!discount50.getStyleClass().contains("btn_order")) {
                discount50.getStyleClass().add("btn_order");
            }
            if (offert.getStyleClass().contains("btn_discount_selected")) {
                offert.getStyleClass().remove("btn_discount_selected");
            }
            if (!offert.getStyleClass().contains("btn_order")) {
                offert.getStyleClass().add("btn_order");
            }

            if (offert_youfid.getStyleClass().contains("btn_order")) {
                offert_youfid.getStyleClass().remove("btn_order");
            }
            if (!offert_youfid.getStyleClass().contains("btn_discount_selected")) {
                offert_youfid.getStyleClass().add("btn_discount_selected");
            }
            if (offert_employe.getStyleClass().contains("btn_discount_selected")) {
                offert_employe.getStyleClass().remove("btn_discount_selected");
            }
            if (!offert_employe.getStyleClass().contains("btn_order")) {
                offert_employe.getStyleClass().add("btn_order");
            }
        }

    }

    /**
     * Third offered variant, value 100, with its own label and button.
     */
    public void loadOffertEmploye() {
        if (discountValue == 100) {
            discountValue = 0;
            labelDiscount = null;
            if (offert_employe.getStyleClass().contains("btn_discount_selected")) {
                offert_employe.getStyleClass().remove("btn_discount_selected");
            }
            if (!offert_employe.getStyleClass().contains("btn_order")) {
                offert_employe.getStyleClass().add("btn_order");
            }
        } else {
            discountValue = 100;
            labelDiscount = "Offert Employe";
            if (discount5.getStyleClass().contains("btn_discount_selected")) {
                discount5.getStyleClass().remove("btn_discount_selected");
            }
            if (!discount5.getStyleClass().contains("btn_order")) {
                discount5.getStyleClass().add("btn_order");
            }

            if (discount10.getStyleClass().contains("btn_discount_selected")) {
                discount10.getStyleClass().remove("btn_discount_selected");
            }
            if (!discount10.getStyleClass().contains("btn_order")) {
                discount10.getStyleClass().add("btn_order");
            }

            if (discount15.getStyleClass().contains("btn_discount_selected")) {
                discount15.getStyleClass().remove("btn_discount_selected");
            }
            if (!discount15.getStyleClass().contains("btn_order")) {
                discount15.getStyleClass().add("btn_order");
            }
            if (discount20.getStyleClass().contains("btn_discount_selected")) {
                discount20.getStyleClass().remove("btn_discount_selected");
            }
            if (!discount20.getStyleClass().contains("btn_order")) {
                discount20.getStyleClass().add("btn_order");
            }

            if (discount50.getStyleClass().contains("btn_discount_selected")) {
                discount50.getStyleClass().remove("btn_discount_selected");
            }
            if (!discount50.getStyleClass().contains("btn_order")) {
                discount50.getStyleClass().add("btn_order");
            }
            if (offert.getStyleClass().contains("btn_discount_selected")) {
                offert.getStyleClass().remove("btn_discount_selected");
            }
            if (!offert.getStyleClass().contains("btn_order")) {
                offert.getStyleClass().add("btn_order");
            }

            if (offert_youfid.getStyleClass().contains("btn_discount_selected")) {
                offert_youfid.getStyleClass().remove("btn_discount_selected");
            }
            if (!offert_youfid.getStyleClass().contains("btn_order")) {
                offert_youfid.getStyleClass().add("btn_order");
            }

            if (offert_employe.getStyleClass().contains("btn_order")) {
                offert_employe.getStyleClass().remove("btn_order");
            }
            if (!offert_employe.getStyleClass().contains("btn_discount_selected")) {
                offert_employe.getStyleClass().add("btn_discount_selected");
            }
        }
    }

    /**
     * Toggles grid_main between the discount panel and the current options page; without option
     * pages it keeps showing the discount panel.
     */
    public void loadPromo() {
        if ("promo".equals(lastView) && callOptions) {
            grid_main.getChildren().clear();
            grid_main.add(panes[page], 0, 0);

            lastView = "options";
        } else {
            grid_main.getChildren().clear();
            grid_main.add(grid_discount, 0, 0);

            lastView = "promo";
        }
    }

    /**
     * Same toggle for the comment panel.
     */
    public void loadComment() {
        if ("comments".equals(lastView) && callOptions) {
            grid_main.getChildren().clear();
            grid_main.add(panes[page], 0, 0);

            lastView = "options";
        } else {
            grid_main.getChildren().clear();
            grid_main.add(grid_comment, 0, 0);

            lastView = "comments";
        }
    }

    /**
     * Shows the current options page, when option panes exist (callOptions).
     */
    public void loadOptions() {

        if (callOptions) {
            grid_main.getChildren().clear();
            grid_main.add(panes[page], 0, 0);
            lastView = "options";
        }
    }

    public void printMultiply() {

        if (quantity == Math.round(quantity)) {
            quantity_label.setText(Formats.INT.formatValue(quantity));
        } else {
            quantity_label.setText(Formats.INT.formatValue(quantity));
        }
    }

    /**
     * Each step refreshes the quantity label, the total caption and the customer display.
     */
    public void increaseQuantity() {
        quantity = quantity + 1;
        printMultiply();
        button_close.setText("Ajouter \n   " + printPriceSell());
        displayScreen();
    }

    /**
     * Quantity does not go below 1; at 1 the call changes nothing.
     */
    public void decreaseQuantity() {
        if (quantity > 1) {
            quantity = quantity - 1;
            printMultiply();
            button_close.setText("Ajouter\n   " + printPriceSell());
            displayScreen();
        }
    }

    /**
     * Line total for the captions: per-unit price times quantity, for example 8.50 × 3 formatted
     * by Formats.CURRENCY as 25.50.
     */
    public String printPriceSell() {
        return Formats.CURRENCY.formatValue(priceSell * quantity);
    }

    /**
     * Slots: 0 left-out ingredients, 1 supplement choices, 2 quantity, 3 per-unit priceSell, 4
     * carte products, 5 discountValue, 6 noteValue, 7 valid, 8 labelDiscount. The lists are the
     * caller's own, and noteValue reflects the text area only after Terminer.
     */
    public Object[] getResult() {

        result[0] = listChoiceIngredient;
        for (OptionItemOrder optionItemOrder : listChoiceSupplement) {
            System.out.println("++++++++++++++++++++++++++++++++++++ result separate : "+ optionItemOrder.isSeparate());
        }
        result[1] = listChoiceSupplement;
        result[2] = quantity;
        result[3] = priceSell;
        result[4] = listProducts;
        result[5] = discountValue;
        result[6] = noteValue;
        result[7] = valid;
        result[8] = labelDiscount;

        return result;

    }

    /**
     * Moves to the following page of panes while the options view shows; captions are taken for
     * the new page, and next is disabled on the last page.
     */
    public void next() {
        if ("options".equals(lastView) && page < numberPage - 1) {
            page = page + 1;
            grid_main.getChildren().clear();
            grid_main.add(panes[page], 0, 0);
            next_btn.setText(nameNext[page]);
            btn_previous.setText(namePrevious[page]);
            lastView = "options";
            btn_previous.setDisable(false);
            if (page == (numberPage - 1)) {
                next_btn.setDisable(true);
            }

        }
    }

    /**
     * Mirror of next: previous is disabled on page 0 and next is enabled again.
     */
    public void previous() {
        if ("options".equals(lastView) && page > 0) {
            page = page - 1;
            grid_main.getChildren().clear();
            grid_main.add(panes[page], 0, 0);
            lastView = "options";
            next_btn.setText(nameNext[page]);
            btn_previous.setText(namePrevious[page]);
            next_btn.setDisable(false);
            if (page == 0) {
                btn_previous.setDisable(true);
            }

        }
    }

    /**
     * Rebuilds the summary in this order: line-level left-out ingredients as "Sans" entries,
     * line-level options with one entry per unit, then each carte product followed by its own
     * ingredients and options. For a line-level option with 3 units, 1 free and a non-zero price,
     * the free unit comes first without price and the other two carry the price suffix from
     * printPrice. Ends by updating the customer display.
     */
    public void printName() {
        String nameOption = "";
        for (ItemOrderInfo ingredient : listChoiceIngredient) {
            if (ingredient.getIdProduct() == -1) {
                nameOption = nameOption + "Sans " + ingredient.getNameSupplement() + " ";
            }
        }

        for (OptionItemOrder option : listChoiceSupplement) {
            if (option.getIdProduct() == -1) {
                for (int i = 0; i < option.getNumberOption(); i++) {
                    if (option.getPrice() != 0) {
                        // The first number_free units are listed without price.
                        if (i < option.getNumber_free()) {
                            nameOption = nameOption + "-" + option.getNameSupplement() + " ";
                        } else {
                            nameOption = nameOption + "-" + option.getNameSupplement() + "+" + option.printPrice() + " ";
                        }
                    } else {
                        nameOption = nameOption + "-" + option.getNameSupplement() + " ";
                    }
                }
            }

        }

        // Carte-level entries match on carte id, product id and index_carte, so two copies of a
        // carte each list only their own choices.
        for (ProductTicket product : listProducts) {
            nameOption = nameOption + "-" + product.getNameProduct() + " ";
            for (ItemOrderInfo ingredient : listChoiceIngredient) {
                if (ingredient.getIdCarte() == product.getIdCarte() && ingredient.getIdProduct() == product.getIdProduct() && ingredient.getIndex_carte() == product.getIndex_carte()) {
                    nameOption = nameOption + "Sans " + ingredient.getNameSupplement() + " ";
                }
            }

            for (OptionItemOrder option : listChoiceSupplement) {

                if (option.getIdCarte() == product.getIdCarte() && option.getIdProduct() == product.getIdProduct() && option.getIndex_carte() == product.getIndex_carte()) {
                    for (int i = 0; i < option.getNumberOption(); i++) {
                        // Carte-level units show the price suffix whenever the stored price is
                        // positive; no free units are counted at this level.
                        if (option.getPrice() > 0) {
                            nameOption = nameOption + "-" + option.getNameSupplement() + "+" + option.printPrice() + " ";
                        } else {
                            nameOption = nameOption + "-" + option.getNameSupplement() + " ";
                        }
                    }
                }
            }

        }
        label_option.setText(nameOption);
        displayScreen();
    }

    /**
     * Grid-mode sizing: counts the cells, picks the page layout from the product, and allocates
     * panes and the per-page sizes for option pages plus one page per carte copy.
     */
    private void initGridOption() throws BasicException {

        // Example: 3 ingredients and two groups of 5 and 8 items need 3 + 1 + 2 + 13 = 19 cells.
        NumberTotalOption = ingredients.size() + options.size();
        if (ingredients.size() > 0) {
            NumberTotalOption = NumberTotalOption + 1;
        }

        for (SupplementProduct option : options) {
            List<SupplementItemInfo> optionsItem = dlSales.getSuppelementsItem(option.getiD());
            NumberTotalOption = NumberTotalOption + optionsItem.size();
        }

        if (product.isSpecial_option()) {
            popUpSpecial = true;
        } else {
            popUpSpecial = false;
        }

        // A product value of 0 takes the defaults 12 rows, 9 columns and 7 first-region rows; rows
        // and columns are then raised to at least 6 and the first region to at least 5.
        valLine = product.getNumber_line() == 0 ? 12 : product.getNumber_line();
        valColumn = product.getNumber_column() == 0 ? 9 : product.getNumber_column();
        maxLigneSprecial = product.getMax_line() == 0 ? 7 : product.getMax_line();
        if (valLine < 6) {
            valLine = 6;
        }
        if (valColumn < 6) {
            valColumn = 6;
        }
        if (maxLigneSprecial < 5) {
            maxLigneSprecial = 5;
        }
        // The first region must leave at least one row below it. Example: 8 rows with a first
        // region of 10 give a first region of 7.
        if (valLine <= maxLigneSprecial) {
            maxLigneSprecial = valLine - 1;
        }

        // Special pages hold rows times columns cells, 108 with the defaults; other pages hold at
        // most 64, an 8 by 8 grid. The 19-cell example gives one page either way.
        if(popUpSpecial){
            numberPage = (int) Math.ceil(NumberTotalOption / (double) (valLine * valColumn));
        } else{
            numberPage = (int) Math.ceil(NumberTotalOption / 64.0);
        }

        // Carte pages follow the option pages in the same panes array.
        numberPage += plats.size();
        System.out.println("+++++++++++++++++++++++++++++++++++++++++ numberPage : "+ numberPage);
        nameNext = new String[numberPage];
        namePrevious = new String[numberPage];
        int indexNameBtn = 0;
        // Option pages get the default captions; indexNameBtn ends on the last option page and is
        // then moved to the first carte page.
        for (int i = 0; i < numberPage - plats.size(); i++) {
            nameNext[i] = "Suivant";
            namePrevious[i] = "Precedent";
            indexNameBtn = i;
        }

        int indexPlat = 0;
        if ((numberPage - plats.size()) > 0) {
            indexNameBtn++;
        }

        // Captions name the page each button leads to. Trace with one option page and cartes A, B,
        // C: next on page 0 reads A; page 1 keeps the default previous and next reads B; page 2
        // reads A and C; page 3 reads B with the default next. With no option page the first step
        // is skipped.
        if (plats.size() > 0) {
            if(indexNameBtn > 0){
                nameNext[indexNameBtn - 1] = plats.get(indexPlat).getName();
            }
            namePrevious[indexNameBtn] = "Precedent";
            if (plats.size() > 1) {
                nameNext[indexNameBtn] = plats.get(indexPlat + 1).getName();
            } else {
                nameNext[indexNameBtn] = "Suivant";
            }
            indexNameBtn++;
            indexPlat++;
            // Middle carte pages name their neighbours on both sides.
            while (indexNameBtn < numberPage - 1) {
                nameNext[indexNameBtn] = plats.get(indexPlat + 1).getName();
                namePrevious[indexNameBtn] = plats.get(indexPlat - 1).getName();
                indexPlat++;
                indexNameBtn++;
            }
            // The last carte page keeps the default next and names the carte before it.
            if (plats.size() >= 2) {
                nameNext[indexNameBtn] = "Suivant";
                namePrevious[indexNameBtn] = plats.get(plats.size() - 2).getName();

            }

        }
        panes = new GridPane[numberPage];
        widthBtns = new double[numberPage];
        heightBtns = new double[numberPage];
        numberColumns = new int[numberPage];
        maxLigne = new int[numberPage];
        numberRows = new int[numberPage];

        int tmp = NumberTotalOption;
        // Special mode gives every page the same layout and split.
        if(popUpSpecial){
        for (int i = 0; i < numberPage; i++) {
            panes[i] = new GridPane();
            panes[i].setHgap(5);
            panes[i].setVgap(5);

            maxLigne[i] = maxLigneSprecial;
            numberColumns[i] = valColumn;
            numberRows[i] = valLine;

            tmp = tmp - (valLine * valColumn);

            widthBtns[i] = widthOptions / numberColumns[i];
            heightBtns[i] = heightOption / numberRows[i];

        }
        }else{
            // Other pages are sized by the cells left: 8 by 8 while more than 64 remain, else 6 by
            // 6 under 36 cells, else a square of ceil(sqrt(cells)). Example: 100 cells give an 8
            // by 8 page and then, with 36 left, a 6 by 6 page; 50 cells give one 8 by 8 page.
            for (int i = 0; i < numberPage; i++) {
                panes[i] = new GridPane();
                panes[i].setHgap(5);
                panes[i].setVgap(5);
                if(tmp <= 64){
                    if(tmp < 36){
                        numberColumns[i] = 6;
                        numberRows[i] = 6;
                    } else{
                        numberColumns[i] = (int)Math.ceil(Math.sqrt(tmp));
                        numberRows[i] = (int)Math.ceil(Math.sqrt(tmp));
                    }
                    
                } else {
                    numberColumns[i] = 8;
                    numberRows[i] = 8;
                    tmp = tmp - 64;
                }
                // Without special mode the first region is the whole page, so nextStep_GridOption
                // stays in it.
                maxLigne[i] = numberRows[i];
                // Example: a 1468.8 by 882 area with 8 columns and 8 rows gives buttons of 183.6
                // by 110.25.
                widthBtns[i] = widthOptions / numberColumns[i];
                heightBtns[i] = heightOption / numberRows[i];
            }
        }
        
    }

    /**
     * Group-mode sizing: one options page when there are groups or ingredients, plus one per carte
     * copy, with the same caption scheme as initGridOption. Only panes is allocated, since group
     * mode lays its buttons out in its own nested grids.
     */
    private void initPageOption() throws BasicException {

        // Counts group buttons, not items: one per group and one for ingredients.
        NumberTotalOption = options.size();
        if (ingredients.size() > 0) {
            NumberTotalOption = NumberTotalOption + 1;
        }

        if (NumberTotalOption > 0) {
            numberPage = 1;
        } else {
            numberPage = 0;
        }
        numberPage = numberPage + plats.size();
        nameNext = new String[numberPage];
        namePrevious = new String[numberPage];
        int indexNameBtn = 0;
        for (int i = 0; i < numberPage - plats.size(); i++) {
            nameNext[i] = "Suivant";
            namePrevious[i] = "Precedent";
            indexNameBtn = i;
        }

        int indexPlat = 0;
        if ((numberPage - plats.size()) > 0) {
            indexNameBtn++;
        }

        if (plats.size() > 0) {
            if(indexNameBtn > 0){
                nameNext[indexNameBtn - 1] = plats.get(indexPlat).getName();
            }
            namePrevious[indexNameBtn] = "Precedent";
            if (plats.size() > 1) {
                nameNext[indexNameBtn] = plats.get(indexPlat + 1).getName();
            } else {
                nameNext[indexNameBtn] = "Suivant";
            }
            indexNameBtn++;
            indexPlat++;
            while (indexNameBtn < numberPage - 1) {
                nameNext[indexNameBtn] = plats.get(indexPlat + 1).getName();
                namePrevious[indexNameBtn] = plats.get(indexPlat - 1).getName();
                indexPlat++;
                indexNameBtn++;
            }
            if (plats.size() >= 2) {
                nameNext[indexNameBtn] = "Suivant";
                namePrevious[indexNameBtn] = plats.get(plats.size() - 2).getName();

            }

        }
        panes = new GridPane[numberPage];
        for (int i = 0; i < numberPage; i++) {
            panes[i] = new GridPane();
            panes[i].setHgap(5);
            panes[i].setVgap(5);
        }
    }

    /**
     * Fills one page per carte copy from panes[index] on: a title in row 0, a strip of the carte's
     * products in row 1 and, in row 2, the area where loadOption draws the option grid of a
     * clicked product. The strip is 6 columns by 2 rows filled left to right, its last cell
     * holding paging buttons when the carte has more than 12 products.
     */
    private void loadPlat() throws BasicException {
        pagesItems = new int[plats.size()];
        indexProducts = new int[plats.size()];
        for (int i = 0; i < plats.size(); i++) {
            indexProducts[i] = 0;
        }
        indexJ = 0;
        for (CarteOrderInfo plat : plats) {
            // Handlers must not read indexJ, which keeps changing, so each page captures its own
            // copy.
            final int indexC = indexJ;
            FlowPane paneTile = new FlowPane();

            Label titlePlat = new Label(plat.getName());
            
            // Row heights: 10% title, 25% product strip and 60% option area of heightOption.
            panes[index].setPrefWidth(widthOptions);
            panes[index].setPrefHeight(heightOption);
            paneTile.setPrefHeight(heightOption * 0.15);
            paneTile.setPrefWidth(widthOptions);

            titlePlat.setPrefWidth(widthOptions);
            titlePlat.setPrefHeight((heightOption * 0.10));
            titlePlat.getStyleClass().add("info_Payment");
            titlePlat.getStyleClass().add("text-size-20");
            titlePlat.setAlignment(Pos.CENTER);
            panes[index].add(titlePlat, 0, 0);

            row = 0;
            column = 0;

            int columnItem = 6;
            int indexItem = 0;
            // 12 cells per strip page.
            int maxItems = columnItem * 2;

            double widthItem = widthOptions;
            double heightItem = heightOption * 0.25;
            List<ProductInfoExt> itemsPlat = dlSales.getProductsByPlat(plat.getId());
            int sizeItem = itemsPlat.size();

            // A strip page shows 11 products; with more than 12, its last cell holds the paging
            // buttons. So 12 products make 2 pages, and 25 give ceil(25 / 11.0) = 3 pages.
            pagesItems[indexJ] = (int) Math.ceil(itemsPlat.size() / ((double) (maxItems - 1)));

            GridPane paneAllItem = new GridPane();
            paneAllItem.setPrefHeight(heightOption * 0.25);
            paneAllItem.setPrefWidth(widthOptions);

            GridPane paneParentOption = new GridPane();
            paneParentOption.setPrefHeight(heightOption * 0.6);
            paneParentOption.setPrefWidth(widthOptions);

            GridPane[] panesItem = new GridPane[pagesItems[indexJ]];
            System.out.println("+++++++++++++++++++++++++++++++++++++ pagesItems :" + pagesItems[indexJ]);
            for (int i = 0; i < pagesItems[indexJ]; i++) {
                panesItem[i] = new GridPane();
                panesItem[i].setPrefHeight(heightOption * 0.25);
                panesItem[i].setPrefWidth(widthOptions);
                panesItem[i].getStyleClass().add("pane_item");
                panesItem[i].setVgap(2);
                panesItem[i].setHgap(2);

            }

            for (ProductInfoExt itemPlat : itemsPlat) {
                Button btnItem = new Button();
                btnItem.setWrapText(true);

                // At the last cell: with more than 12 products it takes the paging pane and this
                // product opens the next page at (0,0); otherwise this product takes the last cell
                // and the next page begins.
                if ((row == 1) && (column == (columnItem - 1))) {
                    if (sizeItem > maxItems) {

                        GridPane paneBtn = new GridPane();
                        paneBtn.setPrefHeight((heightItem / 2) - 4);
                        paneBtn.setPrefWidth(widthItem / 6);

                        Button btnNext = new Button();
                        Button btnPrevious = new Button();
                        btnNext.getStyleClass().add("option_cell");
                        btnPrevious.getStyleClass().add("option_cell");

                        btnNext.setGraphic(new ImageView(imageNext));
                        btnNext.setOnAction(new EventHandler<ActionEvent>() {
                            @Override
                            public void handle(ActionEvent event) {
                                if (indexProducts[indexC] < (pagesItems[indexC] - 1)) {
                                    indexProducts[indexC] = indexProducts[indexC] + 1;
                                    paneAllItem.getChildren().clear();
                                    paneAllItem.add(panesItem[indexProducts[indexC]], 0, 0);

                                }
                            }
                        });
                        btnPrevious.setOnAction(new EventHandler<ActionEvent>() {
                            @Override
                            public void handle(ActionEvent event) {
                                if (indexProducts[indexC] > 0) {
                                    indexProducts[indexC] = indexProducts[indexC] - 1;
                                    paneAllItem.getChildren().clear();
                                    paneAllItem.add(panesItem[indexProducts[indexC]], 0, 0);
                                }
                            }
                        });
                        btnPrevious.setGraphic(new ImageView(imagebPrevious));
                        // Each paging button takes half a cell.
                        btnNext.setPrefWidth((paneBtn.getPrefWidth() / 2));
                        btnPrevious.setPrefWidth((paneBtn.getPrefWidth() / 2));
                        btnNext.setPrefHeight((paneBtn.getPrefHeight()));
                        btnPrevious.setPrefHeight((paneBtn.getPrefHeight()));
                        paneBtn.add(btnPrevious, 0, 0);
                        paneBtn.add(btnNext, 1, 0);

                        panesItem[indexItem].add(paneBtn, column, row);
                        indexItem++;
                        column = 0;
                        row = 0;
                        btnItem.setPrefHeight((heightItem / 2) - 4);
                        btnItem.setPrefWidth(widthItem / 6);
                        panesItem[indexItem].add(btnItem, column, row);
                        column = column + 1;
                    } else {
                        btnItem.setPrefHeight((heightItem / 2) - 4);
                        btnItem.setPrefWidth(widthItem / 6);
                        panesItem[indexItem].add(btnItem, column, row);
                        indexItem++;
                        column = 0;
                        row = 0;
                    }
                } else {
                    btnItem.setPrefHeight((heightItem / 2) - 4);
                    btnItem.setPrefWidth(widthItem / 6);
                    panesItem[indexItem].add(btnItem, column, row);

                    // The strip cursor moves left to right, then to the second row.
                    if (column < columnItem - 1) {
                        column = column + 1;
                    } else if (row < 1) {
                        row++;
                        column = 0;
                    }
                }
                // Pre-selection: a matching entry marks the button selected and shows its count
                // when above 1 and the product price times that count.
                int number = 0;
                String name = "";
                int foundProduct = -1;
                for (int i = 0; i < listProducts.size(); i++) {
                    if (listProducts.get(i).getIdProduct() == itemPlat.getID() && listProducts.get(i).getIdCarte() == plat.getId() && listProducts.get(i).getIndex_carte() == plat.getIndex_carte()) {
                        foundProduct = i;
                        number = listProducts.get(i).getNumberProduct();
                    }
                }
                if (foundProduct == -1) {

                    btnItem.getStyleClass().add("item_cell");
                    if (itemPlat.getPriceSell() > 0) {
                        name = name + itemPlat.getName() + "\n" + Formats.CURRENCY.formatValue(itemPlat.getPriceSell());
                    } else {
                        name = name + itemPlat.getName();
                    }
                    btnItem.setText(name);
                } else {
                    btnItem.getStyleClass().add("option_cell_selectionned");
                    if (number > 1) {
                        name = name + number + " ";
                    }
                    if (itemPlat.getPriceSell() > 0) {
                        name = name + itemPlat.getName() + "\n" + Formats.CURRENCY.formatValue(itemPlat.getPriceSell() * number);
                    } else {
                        name = name + itemPlat.getName();
                    }
                    btnItem.setText(name);
                }
                // Product picture drawn at 30×30 from the products image folder when the file
                // exists.
                if (itemPlat.getPath() != null) {
                    File image = m_FilerUtils.getFileFullPath("images/products/" + itemPlat.getPath());
                    if (image.exists()) {
                        Image imageFX = new Image(image.toURI().toString(), 30, 30, false, false);
                        btnItem.setGraphic(new ImageView(imageFX));
                    }
                }
                // JavaFX reports the first press of a double click as a click with count 1 and the
                // second with count 2, so a double click on an unselected product first selects it
                // and then removes it.
                btnItem.setOnMouseClicked(new EventHandler<MouseEvent>() {
                    @Override
                    public void handle(MouseEvent event) {
                        if (event.getClickCount() == 1) {
                            int foundProduct = -1;
                            for (int i = 0; i < listProducts.size(); i++) {
                                if (listProducts.get(i).getIdProduct() == itemPlat.getID() && listProducts.get(i).getIdCarte() == plat.getId() && listProducts.get(i).getIndex_carte() == plat.getIndex_carte()) {
                                    foundProduct = i;
                                }
                            }
                            // Selecting adds a ProductTicket with count 1 and the product price to
                            // priceSell; example: a unit price of 12.00 and a 2.00 product give
                            // 14.00.
                            if (foundProduct == -1) {

                                btnItem.getStyleClass().remove("item_cell");
                                btnItem.getStyleClass().add("option_cell_selectionned");
                                listProducts.add(new ProductTicket(plat.getId(), plat.getName(), itemPlat.getID(), itemPlat.getName(), 1, itemPlat.getPriceSell(), itemPlat.getPrinterID(), plat.getIndex_carte()));
                                String name = "";
                                if (itemPlat.getPriceSell() > 0) {
                                    name = name + " 1 " + itemPlat.getName() + "\n" + Formats.CURRENCY.formatValue(itemPlat.getPriceSell());
                                } else {
                                    name = name + " 1 " + itemPlat.getName();
                                }
                                btnItem.setText(name);
                                priceSell = priceSell + itemPlat.getPriceSell();
                                button_close.setText("Ajouter \n   " + printPriceSell());
                                printName();
                            }
                            // Runs on each single click, selected or not, so clicking a chosen
                            // product shows its option grid again.
                            try {
                                loadOption(paneParentOption, itemPlat, plat);
                            } catch (BasicException ex) {
                                Logger.getLogger(popUpOptionController.class.getName()).log(Level.SEVERE, null, ex);
                            }
                        }
                        if (event.getClickCount() == 2) {
                            int foundProduct = -1;
                            for (int i = 0; i < listProducts.size(); i++) {
                                if (listProducts.get(i).getIdProduct() == itemPlat.getID() && listProducts.get(i).getIdCarte() == plat.getId() && listProducts.get(i).getIndex_carte() == plat.getIndex_carte()) {
                                    foundProduct = i;
                                }
                            }
                            // Removing a product takes its price out of priceSell and drops its
                            // left-out ingredients and options, each option taking its stored
                            // price times its count off priceSell.
                            if (foundProduct != -1) {
                                listProducts.remove(foundProduct);
                                btnItem.getStyleClass().remove("option_cell_selectionned");
                                btnItem.getStyleClass().add("item_cell");

                                priceSell = priceSell - itemPlat.getPriceSell();
                                button_close.setText("Ajouter \n   " + printPriceSell());
                                String name = "";
                                if (itemPlat.getPriceSell() > 0) {
                                    name = name + itemPlat.getName() + "\n" + Formats.CURRENCY.formatValue(itemPlat.getPriceSell());
                                } else {
                                    name = name + itemPlat.getName();
                                }
                                btnItem.setText(name);
                                // Copies are edited while the original lists are iterated and then
                                // copied back, since removing from a list inside its own for-each
                                // loop would disturb the loop.
                                List<OptionItemOrder> listSupplement = new ArrayList<>();
                                List<ItemOrderInfo> listIngredient = new ArrayList<>();
                                listSupplement.addAll(listChoiceSupplement);
                                listIngredient.addAll(listChoiceIngredient);
                                boolean delete = false;
                                for (ItemOrderInfo ingredient : listChoiceIngredient) {
                                    if (ingredient.getIdCarte() == plat.getId() && ingredient.getIdProduct() == itemPlat.getID() && ingredient.getIndex_carte() == plat.getIndex_carte()) {

                                        listIngredient.remove(ingredient);
                                        delete = true;
                                    }
                                }
                                for (OptionItemOrder supplement : listChoiceSupplement) {
                                    if (supplement.getIdCarte() == plat.getId() && supplement.getIdProduct() == itemPlat.getID() && supplement.getIndex_carte() == plat.getIndex_carte()) {
                                        priceSell = priceSell - (supplement.getPrice() * supplement.getNumberOption());
                                        listSupplement.remove(supplement);
                                        delete = true;
                                    }
                                }
                                // The lists are rewritten and the option grid rebuilt only when
                                // something was removed.
                                if (delete) {
                                    button_close.setText("Ajouter \n   " + printPriceSell());
                                    listChoiceSupplement.clear();
                                    listChoiceSupplement.addAll(listSupplement);
                                    listChoiceIngredient.clear();
                                    listChoiceIngredient.addAll(listIngredient);
                                    try {
                                        loadOption(paneParentOption, itemPlat, plat);
                                    } catch (BasicException ex) {
                                        Logger.getLogger(popUpOptionController.class.getName()).log(Level.SEVERE, null, ex);
                                    }
                                }
                                printName();
                            }
                        }
                    }
                });
            }

            // Pads the last strip page with blank cells up to the final one; with more than 12
            // products the paging pane is then added at that final cell.
            if (indexItem < pagesItems[indexJ]) {
                while (((row + 1) <= 2) && ((column) <= (columnItem - 1))) {
                    Button btn = new Button();
                    btn.getStyleClass().add("option_cell");
                    btn.setPrefHeight((heightItem / 2) - 4);
                    btn.setPrefWidth(widthItem / 6);
                    panesItem[indexItem].add(btn, column, row);
                    if (column < columnItem - 1) {
                        column = column + 1;

                    } else if (row < 1) {
                        row++;
                        column = 0;

                    } else {
                        break;
                    }

                }
                if (sizeItem > maxItems) {
                    GridPane paneBtn = new GridPane();
                    paneBtn.setPrefHeight((heightItem / 2) - 4);
                    paneBtn.setPrefWidth(widthItem / 6);

                    Button btnNext = new Button();
                    Button btnPrevious = new Button();
                    btnNext.getStyleClass().add("option_cell");
                    btnPrevious.getStyleClass().add("option_cell");

                    btnNext.setGraphic(new ImageView(imageNext));
                    btnNext.setOnAction(new EventHandler<ActionEvent>() {
                        @Override
                        public void handle(ActionEvent event) {
                            if (indexProducts[indexC] < (pagesItems[indexC] - 1)) {
                                indexProducts[indexC] = indexProducts[indexC] + 1;
                                paneAllItem.getChildren().clear();
                                paneAllItem.add(panesItem[indexProducts[indexC]], 0, 0);

                            }
                        }
                    });
                    btnPrevious.setOnAction(new EventHandler<ActionEvent>() {
                        @Override
                        public void handle(ActionEvent event) {
                            if (indexProducts[indexC] > 0) {
                                indexProducts[indexC] = indexProducts[indexC] - 1;
                                paneAllItem.getChildren().clear();
                                paneAllItem.add(panesItem[indexProducts[indexC]], 0, 0);
                            }
                        }
                    });
                    btnPrevious.setGraphic(new ImageView(imagebPrevious));
                    btnNext.setPrefWidth((paneBtn.getPrefWidth() / 2));
                    btnPrevious.setPrefWidth((paneBtn.getPrefWidth() / 2));
                    btnNext.setPrefHeight((paneBtn.getPrefHeight()));
                    btnPrevious.setPrefHeight((paneBtn.getPrefHeight()));
                    paneBtn.add(btnPrevious, 0, 0);
                    paneBtn.add(btnNext, 1, 0);

                    panesItem[indexItem].add(paneBtn, column, row);
                }
            }
            // Strip page 0 shows first, matching indexProducts starting at 0 for each copy.
            paneAllItem.add(panesItem[0], 0, 0);

            panes[index].add(paneAllItem, 0, 1);
            panes[index].add(paneParentOption, 0, 2);

            // index then points at the next carte page.
            index++;
            indexJ++;
        }
    }

    /**
     * Group-mode page at panes[index]: a strip of group buttons, ingredients first, a title label,
     * and an item area filled by loadGridIngredients or loadGridOption when a group button is
     * clicked. The strip is 4 columns by 2 rows filled left to right, its last cell holding paging
     * buttons when there are more than 8 group buttons.
     */
    private void loadPageOption() throws BasicException {

        row = 0;
        column = 0;

        int columnGOption = 4;
        int indexGO = 0;
        int maxGOption = columnGOption * 2;

        double widthItem = widthOptions;
        double heightItem = heightOption * 0.25;
        int sizeOptions = options.size();
        if (ingredients.size() > 0) {
            sizeOptions++;
        }

        // Seven group buttons per strip page when paging; example: 10 groups plus ingredients make
        // 11 buttons and ceil(11 / 7.0) = 2 pages.
        pagesGOptions = (int) Math.ceil(sizeOptions / ((double) (maxGOption - 1)));

        GridPane paneAllGOption = new GridPane();
        paneAllGOption.setPrefHeight(heightOption * 0.25);
        paneAllGOption.setPrefWidth(widthOptions);
        paneAllGOption.setAlignment(Pos.CENTER);

        titleGridOption = new Label();
        titleGridOption.setPrefHeight(heightOption * 0.1);
        titleGridOption.setPrefWidth(widthOptions);
        titleGridOption.setAlignment(Pos.CENTER);
        titleGridOption.getStyleClass().add("text-white");
        titleGridOption.getStyleClass().add("text-size-14");
        GridPane paneParentOption = new GridPane();
        paneParentOption.setPrefHeight(heightOption * 0.65);
        paneParentOption.setPrefWidth(widthOptions);

        GridPane[] panesGOptions = new GridPane[pagesGOptions];

        for (int i = 0; i < pagesGOptions; i++) {
            panesGOptions[i] = new GridPane();
            panesGOptions[i].setPrefHeight(heightOption * 0.25);
            // Four buttons a sixth of the width wide fill two thirds of it, the width given to
            // each strip page.
            panesGOptions[i].setPrefWidth(widthOptions * 0.6666666666666666);
            panesGOptions[i].getStyleClass().add("pane_item");
            panesGOptions[i].setVgap(2);
            panesGOptions[i].setHgap(2);

        }

        // btnsOptions is a field, so it is emptied before the new strip is built.
        btnsOptions.clear();
        if (ingredients.size() > 0) {
            Button btnGIngredient = new Button("Ingredients");
            btnsOptions.add(btnGIngredient);
            btnGIngredient.setWrapText(true);
            btnGIngredient.getStyleClass().add("label_title_option");

            // Group buttons start black; the clicked or first selected one gets its highlight
            // colour.
            btnGIngredient.setStyle("-fx-background-color: black;");

            if ((row == 1) && (column == (columnGOption - 1))) {
                if (sizeOptions > maxGOption) {

                    GridPane paneBtn = new GridPane();
                    paneBtn.setPrefHeight((heightItem / 2) - 4);
                    paneBtn.setPrefWidth(widthItem / 6);

                    Button btnNext = new Button();
                    Button btnPrevious = new Button();
                    btnNext.getStyleClass().add("option_cell");
                    btnPrevious.getStyleClass().add("option_cell");

                    btnNext.setGraphic(new ImageView(imageNext));
                    btnNext.setOnAction(new EventHandler<ActionEvent>() {
                        @Override
                        public void handle(ActionEvent event) {
                            if (indexG < (pagesGOptions - 1)) {
                                indexG = indexG + 1;
                                paneAllGOption.getChildren().clear();
                                paneAllGOption.add(panesGOptions[indexG], 0, 0);

                            }
                        }
                    });
                    btnPrevious.setOnAction(new EventHandler<ActionEvent>() {
                        @Override
                        public void handle(ActionEvent event) {
                            if (indexG > 0) {
                                indexG = indexG - 1;
                                paneAllGOption.getChildren().clear();
                                paneAllGOption.add(panesGOptions[indexG], 0, 0);
                            }
                        }
                    });
                    btnPrevious.setGraphic(new ImageView(imagebPrevious));
                    btnNext.setPrefWidth((paneBtn.getPrefWidth() / 2));
                    btnPrevious.setPrefWidth((paneBtn.getPrefWidth() / 2));
                    btnNext.setPrefHeight((paneBtn.getPrefHeight()));
                    btnPrevious.setPrefHeight((paneBtn.getPrefHeight()));
                    paneBtn.add(btnPrevious, 0, 0);
                    paneBtn.add(btnNext, 1, 0);

                    panesGOptions[indexGO].add(paneBtn, column, row);
                    indexGO++;
                    column = 0;
                    row = 0;

                } else {
                    btnGIngredient.setPrefHeight((heightItem / 2) - 4);
                    btnGIngredient.setPrefWidth(widthItem / 6);
                    panesGOptions[indexGO].add(btnGIngredient, column, row);

                    indexGO++;
                    column = 0;
                    row = 0;
                }
            } else {
                // The ingredient button is placed first, so it takes cell (0,0) and the cursor
                // moves to column 1.
                btnGIngredient.setPrefHeight((heightItem / 2) - 4);
                btnGIngredient.setPrefWidth(widthItem / 6);
                panesGOptions[indexGO].add(btnGIngredient, column, row);

                if (column < columnGOption - 1) {
                    column = column + 1;
                } else if (row < 1) {
                    row++;
                    column = 0;
                }
            }
            // Clicking shows "Ingredients" as the title, repaints every group button black,
            // highlights this one and loads the ingredient grid into the item area.
            btnGIngredient.setOnMouseClicked(new EventHandler<MouseEvent>() {
                @Override
                public void handle(MouseEvent event) {
                    try {
                        titleGridOption.setText("Ingredients");
                        for (Button btnsOption : btnsOptions) {
                            btnsOption.setStyle("-fx-background-color: black;");
                        }
                        btnGIngredient.setStyle("-fx-background-color: #6597d1;");
                        loadGridIngredients(paneParentOption);
                    } catch (BasicException ex) {
                        Logger.getLogger(popUpOptionController.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            });
        }

        for (SupplementProduct option : options) {
            Button btnGOptions = new Button(option.getName());
            btnsOptions.add(btnGOptions);
            btnGOptions.setWrapText(true);
            btnGOptions.getStyleClass().add("label_title_option");
            btnGOptions.setStyle("-fx-background-color: black;");
            if(option.getPath() != null) {
                File image = m_FilerUtils.getFileFullPath("images/options/"+ option.getPath());
                if(image.exists()){
                    Image imageFX = new Image(image.toURI().toString(), 50.0, 50.0, false, false);
                    btnGOptions.setGraphic(new ImageView(imageFX));
                
                }
            }
            
            btnGOptions.setAlignment(Pos.CENTER);

            // Last strip cell with more than 8 buttons: the paging pane goes there and this group
            // opens the next strip page at (0,0), moving the cursor to column 1.
            if ((row == 1) && (column == (columnGOption - 1))) {
                if (sizeOptions > maxGOption) {

                    GridPane paneBtn = new GridPane();
                    paneBtn.setPrefHeight((heightItem / 2) - 4);
                    paneBtn.setPrefWidth(widthItem / 6);

                    Button btnNext = new Button();
                    Button btnPrevious = new Button();
                    btnNext.getStyleClass().add("option_cell");
                    btnPrevious.getStyleClass().add("option_cell");

                    btnNext.setGraphic(new ImageView(imageNext));
                    btnNext.setOnAction(new EventHandler<ActionEvent>() {
                        @Override
                        public void handle(ActionEvent event) {
                            if (indexG < (pagesGOptions - 1)) {
                                indexG = indexG + 1;
                                paneAllGOption.getChildren().clear();
                                paneAllGOption.add(panesGOptions[indexG], 0, 0);

                            }
                        }
                    });
                    btnPrevious.setOnAction(new EventHandler<ActionEvent>() {
                        @Override
                        public void handle(ActionEvent event) {
                            if (indexG > 0) {
                                indexG = indexG - 1;
                                paneAllGOption.getChildren().clear();
                                paneAllGOption.add(panesGOptions[indexG], 0, 0);
                            }
                        }
                    });
                    btnPrevious.setGraphic(new ImageView(imagebPrevious));
                    btnNext.setPrefWidth((paneBtn.getPrefWidth() / 2));
                    btnPrevious.setPrefWidth((paneBtn.getPrefWidth() / 2));
                    btnNext.setPrefHeight((paneBtn.getPrefHeight()));
                    btnPrevious.setPrefHeight((paneBtn.getPrefHeight()));
                    paneBtn.add(btnPrevious, 0, 0);
                    paneBtn.add(btnNext, 1, 0);

                    panesGOptions[indexGO].add(paneBtn, column, row);
                    indexGO++;
                    column = 0;
                    row = 0;
                    btnGOptions.setPrefHeight((heightItem / 2) - 4);
                    btnGOptions.setPrefWidth(widthItem / 6);
                    panesGOptions[indexGO].add(btnGOptions, column, row);
                    column = column + 1;

                } else {
                    btnGOptions.setPrefHeight((heightItem / 2) - 4);
                    btnGOptions.setPrefWidth(widthItem / 6);
                    panesGOptions[indexGO].add(btnGOptions, column, row);

                    indexGO++;
                    column = 0;
                    row = 0;
                }
            } else {
                btnGOptions.setPrefHeight((heightItem / 2) - 4);
                btnGOptions.setPrefWidth(widthItem / 6);
                panesGOptions[indexGO].add(btnGOptions, column, row);

                if (column < columnGOption - 1) {
                    column = column + 1;
                } else if (row < 1) {
                    row++;
                    column = 0;
                }
            }

            // Clicking shows the group name, repaints every group button black, gives this one its
            // group colour or the fallback #f56123, and loads its items.
            btnGOptions.setOnMouseClicked(new EventHandler<MouseEvent>() {
                @Override
                public void handle(MouseEvent event) {
                    try {
                        titleGridOption.setText(option.getName());
                        for (Button btnsOption : btnsOptions) {
                            btnsOption.setStyle("-fx-background-color: black;");
                        }

                        if (option.getColor() != null) {
                            String color_hex = getColor(option.getColor());
                            btnGOptions.setStyle("-fx-background-color: " + color_hex + ";");
                        } else {
                            btnGOptions.setStyle("-fx-background-color: #f56123;");
                        }

                        loadGridOption(paneParentOption, option);
                    } catch (BasicException ex) {
                        Logger.getLogger(popUpOptionController.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            });

        }

        // Pads the last strip page with blank buttons and, with more than 8 group buttons, adds
        // the paging pane at the final cell.
        if (indexGO < pagesGOptions) {
            while (((row + 1) <= 2) && ((column) <= (columnGOption - 1))) {
                Button btn = new Button();
                btn.getStyleClass().add("option_cell");
                btn.setPrefHeight((heightItem / 2) - 4);
                btn.setPrefWidth(widthItem / 6);
                panesGOptions[indexGO].add(btn, column, row);
                if (column < columnGOption - 1) {
                    column = column + 1;

                } else if (row < 1) {
                    row++;
                    column = 0;

                } else {
                    break;
                }

            }
            if (sizeOptions > maxGOption) {
                GridPane paneBtn = new GridPane();
                paneBtn.setPrefHeight((heightItem / 2) - 4);
                paneBtn.setPrefWidth(widthItem / 6);

                Button btnNext = new Button();
                Button btnPrevious = new Button();
                btnNext.getStyleClass().add("option_cell");
                btnPrevious.getStyleClass().add("option_cell");

                btnNext.setGraphic(new ImageView(imageNext));
                btnNext.setOnAction(new EventHandler<ActionEvent>() {
                    @Override
                    public void handle(ActionEvent event) {
                        if (indexG < (pagesGOptions - 1)) {
                            indexG = indexG + 1;
                            paneAllGOption.getChildren().clear();
                            paneAllGOption.add(panesGOptions[indexG], 0, 0);

                        }
                    }
                });
                btnPrevious.setOnAction(new EventHandler<ActionEvent>() {
                    @Override
                    public void handle(ActionEvent event) {
                        if (indexG > 0) {
                            indexG = indexG - 1;
                            paneAllGOption.getChildren().clear();
                            paneAllGOption.add(panesGOptions[indexG], 0, 0);
                        }
                    }
                });
                btnPrevious.setGraphic(new ImageView(imagebPrevious));
                btnNext.setPrefWidth((paneBtn.getPrefWidth() / 2));
                btnPrevious.setPrefWidth((paneBtn.getPrefWidth() / 2));
                btnNext.setPrefHeight((paneBtn.getPrefHeight()));
                btnPrevious.setPrefHeight((paneBtn.getPrefHeight()));
                paneBtn.add(btnPrevious, 0, 0);
                paneBtn.add(btnNext, 1, 0);

                panesGOptions[indexGO].add(paneBtn, column, row);
            }
        }

        // The strip starts on its first page.
        indexG = 0;
        paneAllGOption.add(panesGOptions[0], 0, 0);

        // Rows of the page: group strip, title, then the item area with 65% of heightOption.
        panes[index].add(paneAllGOption, 0, 0);
        panes[index].add(titleGridOption, 0, 1);
        panes[index].add(paneParentOption, 0, 2);

        // Initial selection: the ingredient grid when there are ingredients, else the first group
        // in its colour; the title stays empty until a group button is clicked.
        if (ingredients.size() > 0) {
            loadGridIngredients(paneParentOption);
            if (btnsOptions.size() > 0) {
                btnsOptions.get(0).setStyle("-fx-background-color: #6597d1;");
            }
        } else if (options.size() > 0) {
            if (btnsOptions.size() > 0) {
                if (options.get(0).getColor() != null) {
                    // Same "r,g,b" to hex conversion as getColor.
                    String[] tabColor = (options.get(0).getColor()).split(",");
                    Color color = new Color(Integer.parseInt(tabColor[0]), Integer.parseInt(tabColor[1]), Integer.parseInt(tabColor[2]));
                    String hex = Integer.toHexString(color.getRGB() & 0xffffff);
                    if (hex.length() < 6) {
                        int length = 6 - hex.length();
                        for (int h = 0; h < length; h++) {
                            hex = "0" + hex;
                        }
                    }
                    hex = "#" + hex;
                    btnsOptions.get(0).setStyle("-fx-background-color: " + hex + ";");
                } else {
                    btnsOptions.get(0).setStyle("-fx-background-color: #f56123;");
                }

            }
            loadGridOption(paneParentOption, options.get(0));
        }
    }

    /**
     * Fills paneParent with the items of one group for line-level choice, 30 per page in 6 columns
     * by 5 rows, top to bottom then left to right, with paging below beyond 30 items. Choices
     * recorded here have carte id and product id -1.
     */
    public void loadGridOption(GridPane paneParent, SupplementProduct Goption) throws BasicException {
        paneParent.getChildren().clear();
        GridPane paneParentOptions = new GridPane();
        FlowPane paneSouth = new FlowPane();
        paneSouth.setAlignment(Pos.CENTER_RIGHT);
        paneParentOptions.setPrefWidth(paneParent.getPrefWidth());
        paneParentOptions.setPrefHeight(paneParent.getPrefHeight() * 0.9);

        List<SupplementItemInfo> optionsItem = new ArrayList<>();
        // Items come in alphabetical order when the group's order_name flag is set, otherwise in
        // the default query order.
        if (Goption.isOrder_name()) {

            optionsItem = dlSales.getSuppelementsItemOrderAlpha(Goption.getiD());

        } else {
            optionsItem = dlSales.getSuppelementsItem(Goption.getiD());

        }
        int sizeTotal = optionsItem.size();

        if (sizeTotal > 0) {
            numberPageItemOption = (int) Math.ceil(sizeTotal / 30.0);
            GridPane[] paneOptionItems = new GridPane[numberPageItemOption];
            numberColumnItemOption = 6;
            numberRowItemOption = 5;
            widthButtonItemOption = widthOptions / numberColumnItemOption;
            heightButtonItemOption = paneParentOptions.getPrefHeight() / numberRowItemOption;
            for (int i = 0; i < numberPageItemOption; i++) {
                paneOptionItems[i] = new GridPane();
                paneOptionItems[i].setHgap(5);
                paneOptionItems[i].setVgap(5);
            }
            column = 0;
            row = 0;
            indexItemOption = 0;
            firstPart = true;

            if (optionsItem.size() > 0) {

                for (SupplementItemInfo optionItem : optionsItem) {
                    // For a multi-size item the price is replaced on the item object itself with
                    // the price for sizeProduct, so the click handlers bound below charge the size
                    // price.
                    if (sizeProduct != null) {
                        if (optionItem.isMany_size()) {
                            switch (sizeProduct) {
                                case "junior":
                                    optionItem.setPrice(optionItem.getPrice_junior());
                                    break;
                                case "senior":
                                    optionItem.setPrice(optionItem.getPrice_senior());

                                    break;
                                case "mega":
                                    optionItem.setPrice(optionItem.getPrice_mega());

                                    break;
                            }
                        }
                    }

                    Button btnSupplement = new Button();
                    btnSupplement.setWrapText(true);
                    int found = -1;
                    int number = 0;
                    double price = 0;
                    // Current line-level choice for this item: number is its unit count and price
                    // its stored price.
                    for (int i = 0; i < listChoiceSupplement.size(); i++) {
                        if (listChoiceSupplement.get(i).getIdCarte() == -1 && listChoiceSupplement.get(i).getIdProduct() == -1 && listChoiceSupplement.get(i).getSupplement() == optionItem.getiD()) {
                            found = i;
                            number = listChoiceSupplement.get(i).getNumberOption();
                            price = listChoiceSupplement.get(i).getPrice();
                        }
                    }
                    String name = "";
                    if (found == -1) {
                        if (Goption.getColor() != null) {
                            String[] tabColor = (Goption.getColor()).split(",");
                            Color color = new Color(Integer.parseInt(tabColor[0]), Integer.parseInt(tabColor[1]), Integer.parseInt(tabColor[2]));
                            String hex = Integer.toHexString(color.getRGB() & 0xffffff);
                            if (hex.length() < 6) {
                                int length = 6 - hex.length();
                                for (int h = 0; h < length; h++) {
                                    hex = "0" + hex;
                                }
                            }
                            hex = "#" + hex;
                            btnSupplement.setStyle("-fx-background-color: " + hex + ";");
                            btnSupplement.getStyleClass().add("option_cell_base");
                        } else {
                            btnSupplement.getStyleClass().add("option_cell");
                        }
                        name = name + optionItem.getName() + "\n" + Formats.CURRENCY.formatValue(optionItem.getPrice());
                        btnSupplement.setText(name);
                    } else {
                        btnSupplement.getStyleClass().add("option_cell_selectionned");
                        if (number > 1) {
                            name = name + number + " ";
                        }
                        // A selected priced item shows the stored price, or the offered caption
                        // when that price is 0; an unpriced item shows the stored price as is.
                        if (optionItem.getPrice() > 0) {
                            if (price > 0) {
                                name = name + optionItem.getName() + "\n" + Formats.CURRENCY.formatValue((price));
                            } else {
                                name = name + optionItem.getName() + "\n Offert";
                            }
                        } else {
                            name = name + optionItem.getName() + "\n" + Formats.CURRENCY.formatValue((price));
                        }

                        btnSupplement.setText(name);
                    }
                    btnSupplement.setOnMouseClicked(new EventHandler<MouseEvent>() {
                        @Override
                        public void handle(MouseEvent event) {
                            try {
                                // With force_free set, an item that can use the free allowance
                                // goes through simpleClickOption, which makes the unit free; any
                                // other item is offered outright by chooseFreeOption.
                                if (force_free) {
                                    if ((Goption.isFree_able()) && (optionItem.getPrice() > 0) && (optionFree > 0)) {

                                        simpleClickOption(btnSupplement, optionItem, Goption);

                                        force_free = false;
                                    } else {
                                        chooseFreeOption(btnSupplement, optionItem, Goption);

                                    }

                                } else {
                                    simpleClickOption(btnSupplement, optionItem, Goption);
                                }
                            } catch (BasicException ex) {
                                Logger.getLogger(popUpOptionController.class.getName()).log(Level.SEVERE, null, ex);
                            }

                            printName();
                        }
                    });

                    // Same page-advance rule as loadOption; the cursor fields were reset at the
                    // start of this call.
                    if ((row == numberRowItemOption - 1) && (column == numberColumnItemOption - 1)) {
                        btnSupplement.setPrefHeight(heightButtonItemOption);
                        btnSupplement.setPrefWidth(widthButtonItemOption);
                        paneOptionItems[indexItemOption].add(btnSupplement, column, row);
                        indexItemOption++;
                        column = 0;
                        row = 0;
                        firstPart = true;
                    } else {
                        btnSupplement.setPrefHeight(heightButtonItemOption);
                        btnSupplement.setPrefWidth(widthButtonItemOption);
                        paneOptionItems[indexItemOption].add(btnSupplement, column, row);
                        if (row < numberRowItemOption - 1) {
                            row = row + 1;

                        } else if (column < numberColumnItemOption - 1) {
                            row = 0;
                            column = column + 1;

                        }
                    }

                }
            }

            // Pads the last page with blank cells up to its final one.
            if (indexItemOption < numberPageItemOption) {
                while (((row + 1) <= numberRowItemOption) && ((column + 1) <= numberColumnItemOption)) {
                    Button btn = new Button();
                    btn.getStyleClass().add("option_cell");
                    btn.setPrefHeight(heightButtonItemOption);
                    btn.setPrefWidth(widthButtonItemOption);
                    paneOptionItems[indexItemOption].add(btn, column, row);
                    if (row < numberRowItemOption - 1) {
                        row = row + 1;

                    } else if (column < numberColumnItemOption - 1) {
                        row = 0;
                        column = column + 1;

                    } else {
                        break;
                    }
                }
            }

            pagesOptions = 0;
            paneParentOptions.add(paneOptionItems[pagesOptions], 0, 0);
            paneSouth.setPrefWidth(paneParent.getPrefWidth());
            paneSouth.setPrefHeight(paneParent.getPrefHeight() * 0.1);

            // Paging strip only beyond one page; pagesOptions is shared with loadGridIngredients
            // and reset on each build.
            if (sizeTotal > 30) {
                Button nextFamille = new Button();
                Button previuosFamille = new Button();
                Image imageNext = new Image(getClass().getResourceAsStream("/com/telvozo/images/1rightarrow.png"));
                nextFamille.setGraphic(new ImageView(imageNext));
                Image imagebPrevious = new Image(getClass().getResourceAsStream("/com/telvozo/images/1leftarrow.png"));
                previuosFamille.setGraphic(new ImageView(imagebPrevious));

                previuosFamille.setPrefHeight(paneSouth.getPrefHeight());
                nextFamille.setPrefHeight(paneSouth.getPrefHeight());

                nextFamille.setPrefWidth((widthButtonItemOption / 2) - 4);
                previuosFamille.setPrefWidth((widthButtonItemOption / 2) - 4);
                nextFamille.getStyleClass().add("option_cell");
                previuosFamille.getStyleClass().add("option_cell");
                nextFamille.setOnAction(new EventHandler<ActionEvent>() {
                    @Override
                    public void handle(ActionEvent event) {

                        if (pagesOptions < (numberPageItemOption - 1)) {
                            pagesOptions = pagesOptions + 1;
                            paneParentOptions.getChildren().clear();
                            paneParentOptions.add(paneOptionItems[pagesOptions], 0, 0);
                        }
                    }
                });
                previuosFamille.setOnAction(new EventHandler<ActionEvent>() {
                    @Override
                    public void handle(ActionEvent event) {
                        if (pagesOptions > 0) {
                            pagesOptions = pagesOptions - 1;
                            paneParentOptions.getChildren().clear();
                            paneParentOptions.add(paneOptionItems[pagesOptions], 0, 0);
                        }
                    }
                });
                paneSouth.setVgap(2);
                paneSouth.setHgap(2);
                paneSouth.getChildren().add(previuosFamille);
                paneSouth.getChildren().add(nextFamille);

            }

        }
        paneParent.add(paneParentOptions, 0, 0);
        paneParent.add(paneSouth, 0, 1);

    }

    /**
     * Fills paneParent with the product's ingredients as toggle buttons, laid out and paged like
     * loadGridOption; a click goes through changeIngredient, which records a line-level left-out
     * entry.
     */
    public void loadGridIngredients(GridPane paneParent) throws BasicException {
        paneParent.getChildren().clear();
        GridPane paneParentOptions = new GridPane();
        FlowPane paneSouth = new FlowPane();
        paneSouth.setAlignment(Pos.CENTER_RIGHT);
        paneParentOptions.setPrefWidth(paneParent.getPrefWidth());
        paneParentOptions.setPrefHeight(paneParent.getPrefHeight() * 0.9);
        int sizeTotal = ingredients.size();

        if (sizeTotal > 0) {
            numberPageItemOption = (int) Math.ceil(sizeTotal / 30.0);
            GridPane[] paneOptionItems = new GridPane[numberPageItemOption];
            numberColumnItemOption = 6;
            numberRowItemOption = 5;
            widthButtonItemOption = widthOptions / numberColumnItemOption;
            heightButtonItemOption = paneParentOptions.getPrefHeight() / numberRowItemOption;
            for (int i = 0; i < numberPageItemOption; i++) {
                paneOptionItems[i] = new GridPane();
                paneOptionItems[i].setHgap(5);
                paneOptionItems[i].setVgap(5);
            }
            column = 0;
            row = 0;
            indexItemOption = 0;
            firstPart = true;

            if (ingredients.size() > 0) {
                for (SupplementItemInfo ingredient : ingredients) {
                    Button btnIngredient = new Button(ingredient.getName());
                    int found = -1;
                    for (int i = 0; i < listChoiceIngredient.size(); i++) {
                        // A matching line-level entry shows the button as already left out.
                        if (listChoiceIngredient.get(i).getIdCarte() == -1 && listChoiceIngredient.get(i).getIdProduct() == -1 && listChoiceIngredient.get(i).getSupplement() == ingredient.getiD()) {
                            found = i;
                        }
                    }
                    if (found != -1) {
                        btnIngredient.getStyleClass().add("option_cell_selectionned");
                        btnIngredient.setText("Sans " + ingredient.getName());
                    } else {
                        btnIngredient.getStyleClass().add("ingredient_cell");
                    }
                    btnIngredient.setOnAction(new EventHandler<ActionEvent>() {
                        @Override
                        public void handle(ActionEvent event) {
                            changeIngredient(btnIngredient, ingredient);
                        }
                    });

                    if ((row == numberRowItemOption - 1) && (column == numberColumnItemOption - 1)) {
                        btnIngredient.setPrefHeight(heightButtonItemOption);
                        btnIngredient.setPrefWidth(widthButtonItemOption);
                        paneOptionItems[indexItemOption].add(btnIngredient, column, row);
                        indexItemOption++;
                        column = 0;
                        row = 0;
                        firstPart = true;
                    } else {
                        btnIngredient.setPrefHeight(heightButtonItemOption);
                        btnIngredient.setPrefWidth(widthButtonItemOption);
                        paneOptionItems[indexItemOption].add(btnIngredient, column, row);
                        if (row < numberRowItemOption - 1) {
                            row = row + 1;

                        } else if (column < numberColumnItemOption - 1) {
                            row = 0;
                            column = column + 1;

                        }
                    }

                }
            }

            if (indexItemOption < numberPageItemOption) {
                while (((row + 1) <= numberRowItemOption) && ((column + 1) <= numberColumnItemOption)) {
                    Button btn = new Button();
                    btn.getStyleClass().add("option_cell");
                    btn.setPrefHeight(heightButtonItemOption);
                    btn.setPrefWidth(widthButtonItemOption);
                    paneOptionItems[indexItemOption].add(btn, column, row);
                    if (row < numberRowItemOption - 1) {
                        row = row + 1;

                    } else if (column < numberColumnItemOption - 1) {
                        row = 0;
                        column = column + 1;

                    } else {
                        break;
                    }
                }
            }

            pagesOptions = 0;
            paneParentOptions.add(paneOptionItems[pagesOptions], 0, 0);
            paneSouth.setPrefWidth(paneParent.getPrefWidth());
            paneSouth.setPrefHeight(paneParent.getPrefHeight() * 0.1);

            if (sizeTotal > 30) {
                Button nextFamille = new Button();
                Button previuosFamille = new Button();
                Image imageNext = new Image(getClass().getResourceAsStream("/com/telvozo/images/1rightarrow.png"));
                nextFamille.setGraphic(new ImageView(imageNext));
                Image imagebPrevious = new Image(getClass().getResourceAsStream("/com/telvozo/images/1leftarrow.png"));
                previuosFamille.setGraphic(new ImageView(imagebPrevious));

                previuosFamille.setPrefHeight(paneSouth.getPrefHeight());
                nextFamille.setPrefHeight(paneSouth.getPrefHeight());

                nextFamille.setPrefWidth((widthButtonItemOption / 2) - 4);
                previuosFamille.setPrefWidth((widthButtonItemOption / 2) - 4);
                nextFamille.getStyleClass().add("option_cell");
                previuosFamille.getStyleClass().add("option_cell");
                nextFamille.setOnAction(new EventHandler<ActionEvent>() {
                    @Override
                    public void handle(ActionEvent event) {

                        if (pagesOptions < (numberPageItemOption - 1)) {
                            pagesOptions = pagesOptions + 1;
                            paneParentOptions.getChildren().clear();
                            paneParentOptions.add(paneOptionItems[pagesOptions], 0, 0);
                        }
                    }
                });
                previuosFamille.setOnAction(new EventHandler<ActionEvent>() {
                    @Override
                    public void handle(ActionEvent event) {
                        if (pagesOptions > 0) {
                            pagesOptions = pagesOptions - 1;
                            paneParentOptions.getChildren().clear();
                            paneParentOptions.add(paneOptionItems[pagesOptions], 0, 0);
                        }
                    }
                });
                paneSouth.setVgap(2);
                paneSouth.setHgap(2);
                paneSouth.getChildren().add(previuosFamille);
                paneSouth.getChildren().add(nextFamille);

            }

        }
        paneParent.add(paneParentOptions, 0, 0);
        paneParent.add(paneSouth, 0, 1);

    }

    /**
     * Grid-mode builder: places the ingredient header, the ingredient buttons, then each group's
     * header and items into panes from panes[index] on, moving to the next page at each page's
     * last cell and stepping the cursor with nextStep_GridOption. It ends by padding the last
     * options page with blanks and leaves index on that page.
     */
    private void loadOptionProduct() throws BasicException {
        if (ingredients.size() > 0) {
            Label labelTitle = new Label("Ingredients");
            labelTitle.setAlignment(Pos.CENTER);
            labelTitle.getStyleClass().add("ingredient_cell");
            // The page-advance check uses the current page's own size, since non-special pages can
            // differ in rows and columns.
            if (row == numberRows[index] - 1 && column == numberColumns[index] - 1) {
                labelTitle.setPrefHeight(heightBtns[index]);
                labelTitle.setPrefWidth(widthBtns[index]);
                panes[index].add(labelTitle, column, row);
                index++;
                column = 0;
                row = 0;
                firstPart = true;
            } else {
                labelTitle.setPrefHeight(heightBtns[index]);
                labelTitle.setPrefWidth(widthBtns[index]);
                panes[index].add(labelTitle, column, row);
                // The cursor step depends on special mode; see nextStep_GridOption.
                nextStep_GridOption();
            }
            for (SupplementItemInfo ingredient : ingredients) {
                Button btnIngredient = new Button(ingredient.getName());

                if (row == numberRows[index] - 1 && column == numberColumns[index] - 1) {
                    btnIngredient.setPrefHeight(heightBtns[index]);
                    btnIngredient.setPrefWidth(widthBtns[index]);
                    panes[index].add(btnIngredient, column, row);
                    index++;
                    column = 0;
                    row = 0;
                    firstPart = true;
                } else {
                    btnIngredient.setPrefHeight(heightBtns[index]);
                    btnIngredient.setPrefWidth(widthBtns[index]);
                    panes[index].add(btnIngredient, column, row);
                    nextStep_GridOption();
                }
                // Line-level state: a matching entry shows the "Sans" caption and the selected
                // style.
                int found = -1;
                for (int i = 0; i < listChoiceIngredient.size(); i++) {
                    if (listChoiceIngredient.get(i).getIdCarte() == -1 && listChoiceIngredient.get(i).getIdProduct() == -1 && listChoiceIngredient.get(i).getSupplement() == ingredient.getiD()) {
                        found = i;
                    }
                }
                if (found != -1) {
                    btnIngredient.getStyleClass().add("option_cell_selectionned");
                    btnIngredient.setText("Sans " + ingredient.getName());
                } else {
                    btnIngredient.getStyleClass().add("ingredient_cell");
                }
                btnIngredient.setOnAction(new EventHandler<ActionEvent>() {
                    @Override
                    public void handle(ActionEvent event) {
                        changeIngredient(btnIngredient, ingredient);
                    }
                });
            }

        }
        if (options.size() > 0) {
            for (SupplementProduct option : options) {
                List<SupplementItemInfo> optionsItem = new ArrayList<>();
                // Alphabetical item order when the group's order_name flag is set.
                if (option.isOrder_name()) {

                    optionsItem = dlSales.getSuppelementsItemOrderAlpha(option.getiD());

                } else {
                    optionsItem = dlSales.getSuppelementsItem(option.getiD());

                }
                Label labelTitle = new Label(option.getName());
                labelTitle.getStyleClass().add("label_title_option");
                labelTitle.getStyleClass().add("text-size-14");
                if(option.getPath() != null) {
                    File image = m_FilerUtils.getFileFullPath("images/options/"+ option.getPath());
                    if(image.exists()){
                        Image imageFX = new Image(image.toURI().toString(), 50.0, 50.0, false, false);
                        labelTitle.setGraphic(new ImageView(imageFX));
                    
                    }                     
                }
                if (option.getColor() != null) {

                    String color_hex = getColor(option.getColor());
                    labelTitle.setStyle("-fx-background-color: " + color_hex + ";");
                    labelTitle.getStyleClass().add("text-white");
                } else {
                    labelTitle.getStyleClass().add("title_supplements");

                }

                labelTitle.setAlignment(Pos.CENTER);
                if (row == numberRows[index] - 1 && column == numberColumns[index] - 1) {
                    labelTitle.setPrefHeight(heightBtns[index]);
                    labelTitle.setPrefWidth(widthBtns[index]);
                    panes[index].add(labelTitle, column, row);
                    index++;
                    column = 0;
                    row = 0;
                    firstPart = true;
                } else {
                    labelTitle.setPrefHeight(heightBtns[index]);
                    labelTitle.setPrefWidth(widthBtns[index]);
                    panes[index].add(labelTitle, column, row);
                    nextStep_GridOption();
                }
                for (SupplementItemInfo optionItem : optionsItem) {
                    // Multi-size items take the price for sizeProduct on the item object, which
                    // later clicks read.
                    if (sizeProduct != null) {
                        if (optionItem.isMany_size()) {
                            switch (sizeProduct) {
                                case "junior":
                                    optionItem.setPrice(optionItem.getPrice_junior());
                                    break;
                                case "senior":
                                    optionItem.setPrice(optionItem.getPrice_senior());

                                    break;
                                case "mega":
                                    optionItem.setPrice(optionItem.getPrice_mega());

                                    break;
                            }
                        }
                    }

                    Button btnSupplement = new Button();
                    btnSupplement.setWrapText(true);
                    int found = -1;
                    int number = 0;
                    for (int i = 0; i < listChoiceSupplement.size(); i++) {
                        if (listChoiceSupplement.get(i).getIdCarte() == -1 && listChoiceSupplement.get(i).getIdProduct() == -1 && listChoiceSupplement.get(i).getSupplement() == optionItem.getiD()) {
                            found = i;
                            number = listChoiceSupplement.get(i).getNumberOption();
                        }
                    }
                    String name = "";
                    if (found == -1) {
                        if (option.getColor() != null) {
                            String color_hex = getColor(option.getColor());
                            btnSupplement.setStyle("-fx-background-color: " + color_hex + ";");
                            btnSupplement.getStyleClass().add("option_cell_base");
                        } else {
                            btnSupplement.getStyleClass().add("option_cell");
                        }

                        // In special mode unselected items show the name only; otherwise they also
                        // show the item price.
                        if (popUpSpecial) {
                            name = name + optionItem.getName();
                        } else {
                            name = name + optionItem.getName() + "\n" + Formats.CURRENCY.formatValue(optionItem.getPrice());
                        }

                        btnSupplement.setText(name);

                    } else {
                        btnSupplement.getStyleClass().add("option_cell_selectionned");
                        if (number > 1) {
                            name = name + number + " ";
                        }

                        // Selected items show their count when above 1; in special mode the price
                        // times the count follows, otherwise only the name.
                        if (popUpSpecial) {
                            name = name + optionItem.getName() + "\n" + Formats.CURRENCY.formatValue(optionItem.getPrice() * number);
                        } else {
                            name = name + optionItem.getName();
                        }
                        btnSupplement.setText(name);
                    }
                    // Same click routing as loadGridOption: force_free chooses between the free
                    // allowance and an outright offer, else a normal add.
                    btnSupplement.setOnMouseClicked(new EventHandler<MouseEvent>() {
                        @Override
                        public void handle(MouseEvent event) {
                            try {
                                if (force_free) {
                                    if ((option.isFree_able()) && (optionItem.getPrice() > 0) && (optionFree > 0)) {

                                        simpleClickOption(btnSupplement, optionItem, option);

                                        force_free = false;
                                    } else {
                                        chooseFreeOption(btnSupplement, optionItem, option);

                                    }

                                } else {
                                    simpleClickOption(btnSupplement, optionItem, option);
                                }
                            } catch (BasicException ex) {
                                Logger.getLogger(popUpOptionController.class.getName()).log(Level.SEVERE, null, ex);
                            }

                            printName();
                        }
                    });
                    // Advancing at the last cell sets firstPart back, so the next page starts in
                    // its first region.
                    if (row == numberRows[index] - 1 && column == numberColumns[index] - 1) {
                        btnSupplement.setPrefHeight(heightBtns[index]);
                        btnSupplement.setPrefWidth(widthBtns[index]);
                        panes[index].add(btnSupplement, column, row);
                        index++;
                        column = 0;
                        row = 0;
                        firstPart = true;
                    } else {
                        btnSupplement.setPrefHeight(heightBtns[index]);
                        btnSupplement.setPrefWidth(widthBtns[index]);
                        panes[index].add(btnSupplement, column, row);
                        nextStep_GridOption();
                    }
                    System.out.println("++++++++++++++++++++++++++ panes child : " + panes[index].getChildren().size());
                }
            }
        }
        // fill the rest of the last options page with empty cells
        if (index < numberPage - plats.size()) {
            // Padding while still in the first region: blanks fill it top to bottom and left to
            // right, then the loop leaves the cursor at row maxLigne of the last column. Example
            // with 12 rows, 9 columns and maxLigne 7: the first region is 63 cells and the second
            // 45.
            if(firstPart){
            while (row < maxLigne[index] && column < numberColumns[index]) {
                Button btn = new Button();
                btn.getStyleClass().add("option_cell");
                btn.setPrefHeight(heightBtns[index]);
                btn.setPrefWidth(widthBtns[index]);
                panes[index].add(btn, column, row);
                if (row < maxLigne[index] - 1) {
                    row = row + 1;

                } else if (column < numberColumns[index] - 1) {
                    row = 0;
                    column = column + 1;                   

                }else{
                    row++;
                    firstPart = false;
                }
            }
                // The second region is then filled from the last column leftwards, each column
                // from row maxLigne down; without special mode maxLigne equals numberRows and this
                // loop adds nothing.
                while (row < numberRows[index] && column >= 0) {
                Button btn = new Button();
                btn.getStyleClass().add("option_cell");
                btn.setPrefHeight(heightBtns[index]);
                btn.setPrefWidth(widthBtns[index]);
                panes[index].add(btn, column, row);
                if (row < numberRows[index] - 1) {
                    row = row + 1;

                } else if (column > 0) {
                    row = maxLigne[index];
                    column = column - 1;
                    
                } else {
                    break;
                }
            }
            } else{
                // Padding already in the second region: its rest is filled column by column to the
                // right up to the last cell.
                while (row < numberRows[index] && column < numberColumns[index]) {
                    Button btn = new Button();
                    btn.getStyleClass().add("option_cell");
                    btn.setPrefHeight(heightBtns[index]);
                    btn.setPrefWidth(widthBtns[index]);
                    panes[index].add(btn, column, row);
                    if (row < numberRows[index] - 1) {
                        row = row + 1;

                    } else if (column < numberColumns[index] - 1) {
                        row = maxLigne[index];
                        column = column + 1;
                    

                    } else {
                        break;
                    }
                }
                
            }    
            
        } else {
            // The last item filled its page exactly, so index already points one past the option
            // pages; stepping back lets init's index++ reach the first carte page.
            index--;
        }
        
    }

    /**
     * Toggles a line-level left-out ingredient: adds an entry with -1 ids and the "Sans" caption,
     * or removes the matching entry and restores the plain caption, then refreshes the summary.
     */
    public void changeIngredient(Button btnIngredient, SupplementItemInfo ingredient) {
        int found = -1;
        for (int i = 0; i < listChoiceIngredient.size(); i++) {
            if (listChoiceIngredient.get(i).getIdCarte() == -1 && listChoiceIngredient.get(i).getIdProduct() == -1 && listChoiceIngredient.get(i).getSupplement() == ingredient.getiD()) {
                found = i;
            }
        }

        if (found == -1) {
            listChoiceIngredient.add(new ItemOrderInfo(-1, -1, ingredient.getiD(), ingredient.getName(), null, null, -1));
            btnIngredient.setText("Sans " + ingredient.getName());
            btnIngredient.getStyleClass().remove("ingredient_cell");
            btnIngredient.getStyleClass().add("option_cell_selectionned");
        } else {
            btnIngredient.setText(ingredient.getName());
            btnIngredient.getStyleClass().remove("option_cell_selectionned");
            btnIngredient.getStyleClass().add("ingredient_cell");
            listChoiceIngredient.remove(found);
        }
        printName();
    }

    /**
     * Offers a line-level item outright, reached when force_free is set. A new choice gets one
     * unit at price 0, leaving optionFree and priceSell unchanged; an existing choice drops back
     * to one unit at price 0 and its paid cost leaves priceSell. Example: 3 units with 1 free at
     * 2.00 each take (3 - 1) × 2.00 = 4.00 off priceSell.
     */
    public void chooseFreeOption(Button btnSupplement, SupplementItemInfo optionItem, SupplementProduct option) {

        int found = -1;
        int number = 0;

        for (int i = 0; i < listChoiceSupplement.size(); i++) {
            if (listChoiceSupplement.get(i).getIdCarte() == -1 && listChoiceSupplement.get(i).getIdProduct() == -1 && listChoiceSupplement.get(i).getSupplement() == optionItem.getiD()) {
                found = i;
                number = listChoiceSupplement.get(i).getNumberOption();

            }
        }

        if (found == -1) {
            listChoiceSupplement.add(new OptionItemOrder(-1, -1, optionItem.getiD(), optionItem.getName(), null, null, 1, option.getIsBold(), 0.0, -1, 0,option.isSeparate()));
            button_close.setText("Ajouter \n  " + printPriceSell());
            if (btnSupplement.getStyleClass().contains("option_cell")) {
                btnSupplement.getStyleClass().remove("option_cell");
            }
            if (btnSupplement.getStyleClass().contains("option_cell_base")) {
                btnSupplement.getStyleClass().remove("option_cell_base");
            }
            btnSupplement.setStyle("-fx-background-color: #f56123;");
            btnSupplement.getStyleClass().add("option_cell_selectionned");
        } else {
            // With a single unit its price leaves priceSell only when the stored price is not
            // already 0.
            if (number == 1) {
                if (listChoiceSupplement.get(found).getPrice() != 0) {
                    priceSell = priceSell - optionItem.getPrice();
                }
            } else {
                priceSell = priceSell - ((number - listChoiceSupplement.get(found).getNumber_free()) * optionItem.getPrice());
            }

            listChoiceSupplement.get(found).setPrice(0.0);
            button_close.setText("Ajouter \n   " + printPriceSell());
            listChoiceSupplement.get(found).setNumberOption(1);

        }

        String name = " 1 " + optionItem.getName() + "\n Offert";
        btnSupplement.setText(name);
        force_free = false;
    }

    /**
     * Normal click on a line-level item. A new choice gets one unit, free when the group allows
     * free units, the item is priced and optionFree is above 0, otherwise paid. A known choice
     * gains a unit while its count is below the group's number_click; at that limit the click
     * removes it. The stored price is the cost of the paid units. Example at 1.50 with one free
     * unit left: first click free, second adds 1.50 and stores 1.50, third adds 1.50 and stores
     * 3.00; a click at the limit takes the stored 3.00 back.
     */
    public void simpleClickOption(Button btnSupplement, SupplementItemInfo optionItem, SupplementProduct option) throws BasicException {
        int found = -1;
        int number = 0;
        for (int i = 0; i < listChoiceSupplement.size(); i++) {
            if (listChoiceSupplement.get(i).getIdCarte() == -1 && listChoiceSupplement.get(i).getIdProduct() == -1 && listChoiceSupplement.get(i).getSupplement() == optionItem.getiD()) {
                found = i;
                number = listChoiceSupplement.get(i).getNumberOption();
            }
        }

        if (found == -1) {
            boolean free = false;
            // The free allowance applies only to priced items of free-able groups.
            if ((option.isFree_able()) && (optionItem.getPrice() > 0) && (optionFree > 0)) {
                listChoiceSupplement.add(new OptionItemOrder(-1, -1, optionItem.getiD(), optionItem.getName(), null, null, 1, option.getIsBold(), 0.0, -1, 1,option.isSeparate()));
                optionFree--;
                free = true;
            } else {
                listChoiceSupplement.add(new OptionItemOrder(-1, -1, optionItem.getiD(), optionItem.getName(), null, null, 1, option.getIsBold(), optionItem.getPrice(), -1, 0,option.isSeparate()));
            }

            String name = " 1 " + optionItem.getName();
            if (!popUpSpecial) {
                if (free) {
                    name = name + "\n Offert";
                } else {
                    name = name + "\n" + Formats.CURRENCY.formatValue(optionItem.getPrice());
                }
            }
            btnSupplement.setText(name);
            // A free unit leaves priceSell unchanged.
            if (!free) {                
                priceSell = priceSell + optionItem.getPrice();
            }
            button_close.setText("Ajouter \n   " + printPriceSell());
            if (btnSupplement.getStyleClass().contains("option_cell")) {
                btnSupplement.getStyleClass().remove("option_cell");
            }
            if (btnSupplement.getStyleClass().contains("option_cell_base")) {
                btnSupplement.getStyleClass().remove("option_cell_base");
            }
            btnSupplement.setStyle("-fx-background-color: #f56123;");
            btnSupplement.getStyleClass().add("option_cell_selectionned");
        } else {
            // number_click is the most units one item can take; reaching it turns the next click
            // into a removal.
            if (number < option.getNumber_click()) {
                boolean free = false;

                int numberFree = (listChoiceSupplement.get(found).getNumber_free());
                if ((option.isFree_able()) && (optionItem.getPrice() > 0) && (optionFree > 0)) {
                    numberFree++;
                    listChoiceSupplement.get(found).setNumber_free(numberFree);
                    optionFree--;
                    free = true;
                }
                number = number + 1;
                listChoiceSupplement.get(found).setNumberOption(number);
                String name = number + " " + optionItem.getName();
                if (!popUpSpecial) {
                    if (free) {
                        name = name + "\n Offert";
                    } else {
                        name = name + "\n" + Formats.CURRENCY.formatValue(optionItem.getPrice() * (number - numberFree));
                    }
                }
                btnSupplement.setText(name);
                if (!free) {
                    // At the second unit with a stored price of 0, the first unit cost nothing, so
                    // the paid units are charged together: number - numberFree units, 1 when the
                    // first unit used the allowance and 2 when chooseFreeOption offered it.
                    if ((number == 2) && (listChoiceSupplement.get(found).getPrice() == 0)) {
                        priceSell = priceSell + ((number - numberFree) * optionItem.getPrice());
                    } else {
                        priceSell = priceSell + optionItem.getPrice();
                    }

                    button_close.setText("Ajouter \n   " + printPriceSell());
                }
                // The stored price becomes the total of the paid units, which removal later takes
                // back.
                listChoiceSupplement.get(found).setPrice(optionItem.getPrice() * (number - numberFree));
            } else 
            {
                btnSupplement.getStyleClass().remove("option_cell_selectionned");
                if (option.getColor() != null) {
                    String color_hex = getColor(option.getColor());
                    btnSupplement.setStyle("-fx-background-color: " + color_hex + ";");
                    btnSupplement.getStyleClass().add("option_cell_base");
                } else {
                    btnSupplement.setStyle("-fx-background-color: #000000;");
                    btnSupplement.getStyleClass().add("option_cell");
                }

                // Removal takes the stored paid total out of priceSell; free units go back to
                // optionFree and calculFreeAfterDelete hands them to other paid choices.
                priceSell = priceSell - listChoiceSupplement.get(found).getPrice();
                if ((listChoiceSupplement.get(found).getNumber_free()) > 0) {
                    optionFree = optionFree + (listChoiceSupplement.get(found).getNumber_free());
                    listChoiceSupplement.remove(found);
                    calculFreeAfterDelete();
                } else {
                    listChoiceSupplement.remove(found);
                }
                
                button_close.setText("Ajouter \n   " + printPriceSell());
                String name =  optionItem.getName(); 
                      if (!popUpSpecial) {                   
                  name = name +  "\n" + Formats.CURRENCY.formatValue(optionItem.getPrice());}
                   btnSupplement.setText(name);

            }
        }
    }

    /**
     * Long press on a carte product's item: offers it. If not chosen yet and the product is
     * selected in this carte copy, a choice with one unit at price 0 is added; if chosen, its cost
     * leaves priceSell and it drops to one unit at price 0. Example: 3 units at 2.00 take 6.00 off
     * priceSell. The caption shows one offered unit.
     */
    public void longClickProduct_Option(Button btnSupplement, SupplementItemInfo optionItem, SupplementProduct option, ProductInfoExt product, CarteOrderInfo famille) {

        int found = -1;
        int number = 0;
        for (int i = 0; i < listChoiceSupplement.size(); i++) {
            if (listChoiceSupplement.get(i).getIdCarte() == famille.getId() && listChoiceSupplement.get(i).getIdProduct() == product.getID() && listChoiceSupplement.get(i).getSupplement() == optionItem.getiD() && listChoiceSupplement.get(i).getIndex_carte() == famille.getIndex_carte()) {
                found = i;
                number = listChoiceSupplement.get(i).getNumberOption();
            }
        }
        if (found == -1) {
            
            int foundProduct = -1;
            for (int i = 0; i < listProducts.size(); i++) {
                if (listProducts.get(i).getIdProduct() == product.getID() && listProducts.get(i).getIdCarte() == famille.getId() && listProducts.get(i).getIndex_carte() == famille.getIndex_carte()) 
                    foundProduct = i;
            }
            if(foundProduct != -1){
            listChoiceSupplement.add(new OptionItemOrder(famille.getId(), product.getID(), optionItem.getiD(), optionItem.getName(), product.getName(), famille.getName(), 1, option.getIsBold(), 0.0, famille.getIndex_carte(), 0,option.isSeparate()));
            button_close.setText("Ajouter \n  " + printPriceSell());
            if (btnSupplement.getStyleClass().contains("option_cell")) {
                btnSupplement.getStyleClass().remove("option_cell");
            }
            if (btnSupplement.getStyleClass().contains("option_cell_base")) {
                btnSupplement.getStyleClass().remove("option_cell_base");
            }
            btnSupplement.setStyle("-fx-background-color: #f56123;");
            btnSupplement.getStyleClass().add("option_cell_selectionned");
            }
        } else {
            if (number == 1) {
                if (listChoiceSupplement.get(found).getPrice() != 0) {
                    priceSell = priceSell - optionItem.getPrice();
                }
            } else {
                priceSell = priceSell - (number * optionItem.getPrice());
            }
            listChoiceSupplement.get(found).setPrice(0.0);

            button_close.setText("Ajouter \n   " + printPriceSell());
             
            listChoiceSupplement.get(found).setNumberOption(1);

        }
        String name = " 1 " + optionItem.getName()+ "\n Offert";
        btnSupplement.setText(name);
    }

    /**
     * Short press on a carte product's item: adds one paid unit while the count is below
     * number_click and the product is selected in this copy, and removes the choice at the limit.
     * Unlike the line-level version, the stored price is the unit price and no free allowance
     * applies.
     */
    public void SimpleClickProduct_Option(Button btnSupplement, SupplementItemInfo optionItem, SupplementProduct option, ProductInfoExt product, CarteOrderInfo famille) {

        int found = -1;
        int number = 0;
        for (int i = 0; i < listChoiceSupplement.size(); i++) {
            if (listChoiceSupplement.get(i).getIdCarte() == famille.getId() && listChoiceSupplement.get(i).getIdProduct() == product.getID() && listChoiceSupplement.get(i).getSupplement() == optionItem.getiD() && listChoiceSupplement.get(i).getIndex_carte() == famille.getIndex_carte()) {
                found = i;
                number = listChoiceSupplement.get(i).getNumberOption();
            }
        }
         
         int foundProduct = -1;
        for (int i = 0; i < listProducts.size(); i++) {
            if (listProducts.get(i).getIdProduct() == product.getID() && listProducts.get(i).getIdCarte() == famille.getId() && listProducts.get(i).getIndex_carte() == famille.getIndex_carte()) 
                foundProduct = i;
        }
        
        if (found == -1) {
            if(foundProduct != -1){
            listChoiceSupplement.add(new OptionItemOrder(famille.getId(), product.getID(), optionItem.getiD(), optionItem.getName(), product.getName(), famille.getName(), 1, option.getIsBold(), optionItem.getPrice(), famille.getIndex_carte(), 0,option.isSeparate()));
            String name = " 1 " + optionItem.getName()+ "\n" + Formats.CURRENCY.formatValue(optionItem.getPrice());
            btnSupplement.setText(name);
            priceSell = priceSell + optionItem.getPrice();
            button_close.setText("Ajouter \n   " + printPriceSell());
            if (btnSupplement.getStyleClass().contains("option_cell")) {
                btnSupplement.getStyleClass().remove("option_cell");
            }
            if (btnSupplement.getStyleClass().contains("option_cell_base")) {
                btnSupplement.getStyleClass().remove("option_cell_base");
            }
            btnSupplement.setStyle("-fx-background-color: #f56123;");
            btnSupplement.getStyleClass().add("option_cell_selectionned");
            }
        } else {
            if (number < option.getNumber_click()) {
                 if(foundProduct != -1){
                number = number + 1;
                listChoiceSupplement.get(found).setNumberOption(number);
                String name = number + " " + optionItem.getName()+ "\n" + Formats.CURRENCY.formatValue(optionItem.getPrice()* number);
                btnSupplement.setText(name);
                // At the second unit a stored price of 0 means the first was offered, so two unit
                // prices are added; otherwise one.
                if (number == 2) {
                    if (listChoiceSupplement.get(found).getPrice() == 0) {
                        priceSell = priceSell + (2 * optionItem.getPrice());
                    } else {
                        priceSell = priceSell + optionItem.getPrice();

                    }
                } else {
                    priceSell = priceSell + optionItem.getPrice();
                }
                button_close.setText("Ajouter \n   " + printPriceSell());
                listChoiceSupplement.get(found).setPrice(optionItem.getPrice());
                
                }             
            
             
            } else {
                btnSupplement.getStyleClass().remove("option_cell_selectionned");
                if (option.getColor() != null) {
                    String[] tabColor = (option.getColor()).split(",");
                    Color color = new Color(Integer.parseInt(tabColor[0]), Integer.parseInt(tabColor[1]), Integer.parseInt(tabColor[2]));
                    String hex = Integer.toHexString(color.getRGB() & 0xffffff);
                    if (hex.length() < 6) {
                        int length = 6 - hex.length();
                        for (int h = 0; h < length; h++) {
                            hex = "0" + hex;
                        }
                    }
                    hex = "#" + hex;
                    btnSupplement.setStyle("-fx-background-color: " + hex + ";");
                    btnSupplement.getStyleClass().add("option_cell_base");
                } else {
                    btnSupplement.setStyle("-fx-background-color: #000000;");
                    btnSupplement.getStyleClass().add("option_cell");
                }
                // Removal happens at number_click units, so unit price times number_click is what
                // was added. Example: 2.00 with number_click 3 adds 6.00 over three clicks and the
                // fourth click takes 6.00 back.
                priceSell = priceSell - (listChoiceSupplement.get(found).getPrice() * option.getNumber_click());
                listChoiceSupplement.remove(found);
                button_close.setText("Ajouter \n   " + printPriceSell());
                String name = optionItem.getName()+ "\n" + Formats.CURRENCY.formatValue(optionItem.getPrice());
                btnSupplement.setText(name);
            }

        }

    }

    /**
     * After a removal returns free units, walks the line-level choices of free-able groups in list
     * order and turns paid units into free ones while optionFree lasts, each step taking one
     * unit's share off the stored price. Example: 3 paid units stored at 4.50 with one free unit
     * available become 3.00, priceSell drops by 1.50, number_free rises by 1 and optionFree
     * reaches 0.
     */
    private void calculFreeAfterDelete() throws BasicException {
        System.out.println("++++++++++++++++++++++++++++ listChoiceSupplement size : " + listChoiceSupplement.size());
        outerLoop:
        for (OptionItemOrder supplement : listChoiceSupplement) {
            // The outer loop stops at the next choice once no free unit is left; the inner check
            // stops within a choice.
            if (optionFree <= 0) {
                break outerLoop;
            }

            if ((supplement.getIdCarte() == -1) && (supplement.getIdProduct() == -1) && isFree(supplement)) {
                if ((supplement.getNumber_free() < supplement.getNumberOption()) && (supplement.getPrice() > 0)) {
                    System.out.println("+++++++++++++++++++++++++++++++++++ supplement.getNumberOption() " + supplement.getNumberOption());
                    for (int i = 0; i < supplement.getNumberOption(); i++) {
                        if (optionFree > 0 && supplement.getNumber_free() < supplement.getNumberOption()) {
                            double oldPrice = supplement.getPrice();
                            // One paid unit's share of the stored total: price / (units - free
                            // units).
                            double newPrice = supplement.getPrice() - (supplement.getPrice() / (supplement.getNumberOption() - supplement.getNumber_free()));
                            System.out.println("++++++++++++++++++++++++++++++ oldPrice : " + oldPrice);
                            System.out.println("++++++++++++++++++++++++++++++ newPrice : " + newPrice);
                            priceSell = priceSell - oldPrice;
                            supplement.setPrice(newPrice);
                            supplement.setNumber_free(supplement.getNumber_free() + 1);
                            priceSell = priceSell + newPrice;
                            button_close.setText("Ajouter \n   " + printPriceSell());
                            optionFree--;
                        }
                    }
                }
            }
        }
    }

    /**
     * Finds the group in options whose items include this choice's item and returns its free_able
     * flag, or false when none does; it queries each group's items on every call.
     */
    private boolean isFree(OptionItemOrder supplement) throws BasicException {
        for (SupplementProduct option : options) {
            List<SupplementItemInfo> optionsItem = dlSales.getSuppelementsItem(option.getiD());
            for (SupplementItemInfo supplementTmp : optionsItem) {
                if (supplement.getSupplement() == supplementTmp.getiD()) {
                    return option.isFree_able();
                }
            }
        }

        return false;
    }

    /**
     * Marks the next line-level item click as free or offered; see force_free.
     */
    public void forceFree() {
        force_free = true;
    }

    /**
     * Turns an "r,g,b" string into a CSS hex colour: the mask drops the alpha byte of getRGB and
     * short results are left-padded with zeros. Example: "0,0,255" gives "ff", padded to
     * "#0000ff". A malformed string or a component outside 0 to 255 throws.
     */
    public String getColor(String color_option) {
        String[] tabColor = (color_option).split(",");
        Color color = new Color(Integer.parseInt(tabColor[0]), Integer.parseInt(tabColor[1]), Integer.parseInt(tabColor[2]));
        String hex = Integer.toHexString(color.getRGB() & 0xffffff);
        if (hex.length() < 6) {
            int length = 6 - hex.length();
            for (int h = 0; h < length; h++) {
                hex = "0" + hex;
            }
        }
        hex = "#" + hex;
        return hex;

    }

    /**
     * Styles the discount buttons for the value passed to init: the matching button selected, the
     * others plain. For 100, labelDiscount picks among the three offered buttons, null meaning the
     * plain one; any other value adds no class.
     */
    private void initPromo() {
        if (discountValue == 0) {
            discount5.getStyleClass().add("btn_order");
            discount10.getStyleClass().add("btn_order");
            discount15.getStyleClass().add("btn_order");
            discount20.getStyleClass().add("btn_order");
            discount50.getStyleClass().add("btn_order");
            offert.getStyleClass().add("btn_order");
            offert_youfid.getStyleClass().add("btn_order");
            offert_employe.getStyleClass().add("btn_order");
        }
        if (discountValue == 5) {
            discount5.getStyleClass().add("btn_discount_selected");
            discount10.getStyleClass().add("btn_order");
            discount15.getStyleClass().add("btn_order");
            discount20.getStyleClass().add("btn_order");
            discount50.getStyleClass().add("btn_order");
            offert.getStyleClass().add("btn_order");
            offert_youfid.getStyleClass().add("btn_order");
            offert_employe.getStyleClass().add("btn_order");
        }

        if (discountValue == 10) {
            discount5.getStyleClass().add("btn_order");
            discount10.getStyleClass().add("btn_discount_selected");
            discount15.getStyleClass().add("btn_order");
            discount20.getStyleClass().add("btn_order");
            discount50.getStyleClass().add("btn_order");
            offert.getStyleClass().add("btn_order");
            offert_youfid.getStyleClass().add("btn_order");
            offert_employe.getStyleClass().add("btn_order");

        }

        if (discountValue == 15) {
            discount5.getStyleClass().add("btn_order");
            discount10.getStyleClass().add("btn_order");
            discount15.getStyleClass().add("btn_discount_selected");
            discount20.getStyleClass().add("btn_order");
            discount50.getStyleClass().add("btn_order");
            offert.getStyleClass().add("btn_order");
            offert_youfid.getStyleClass().add("btn_order");
            offert_employe.getStyleClass().add("btn_order");
        }
        if (discountValue == 20) {
            discount5.getStyleClass().add("btn_order");
            discount10.getStyleClass().add("btn_order");
            discount15.getStyleClass().add("btn_order");
            discount20.getStyleClass().add("btn_discount_selected");
            discount50.getStyleClass().add("btn_order");
            offert.getStyleClass().add("btn_order");
            offert_youfid.getStyleClass().add("btn_order");
            offert_employe.getStyleClass().add("btn_order");
        }
        if (discountValue == 50) {
            discount5.getStyleClass().add("btn_order");
            discount10.getStyleClass().add("btn_order");
            discount15.getStyleClass().add("btn_order");
            discount20.getStyleClass().add("btn_order");
            discount50.getStyleClass().add("btn_discount_selected");
            offert.getStyleClass().add("btn_order");
            offert_youfid.getStyleClass().add("btn_order");
            offert_employe.getStyleClass().add("btn_order");

        }
        if (discountValue == 100) {
            discount5.getStyleClass().add("btn_order");
            discount10.getStyleClass().add("btn_order");
            discount15.getStyleClass().add("btn_order");
            discount20.getStyleClass().add("btn_order");
            discount50.getStyleClass().add("btn_order");
            if (labelDiscount == null) {
                offert.getStyleClass().add("btn_discount_selected");
                offert_youfid.getStyleClass().add("btn_order");
                offert_employe.getStyleClass().add("btn_order");
            } else {
                switch (labelDiscount) {
                    case "Offert":
                        offert.getStyleClass().add("btn_discount_selected");
                        offert_youfid.getStyleClass().add("btn_order");
                        offert_employe.getStyleClass().add("btn_order");
                        break;
                    case "Offert Youfid":
                        offert.getStyleClass().add("btn_order");
                        offert_youfid.getStyleClass().add("btn_discount_selected");
                        offert_employe.getStyleClass().add("btn_order");
                        break;
                    case "Offert Employe":
                        offert.getStyleClass().add("btn_order");
                        offert_youfid.getStyleClass().add("btn_order");
                        offert_employe.getStyleClass().add("btn_discount_selected");
                        break;
                }

            }

        }
    }

    /**
     * Advances the grid-mode cursor. In the first region it goes down rows 0 to maxLigne-1, then
     * to the top of the next column; when that region is full in special mode it moves to row
     * maxLigne, column 0 and the second region, which it fills down to the last row and then from
     * row maxLigne of the next column. Example with 12 rows, 9 columns and maxLigne 7: after (6,
     * 8) the cursor goes to (7, 0).
     */
    private void nextStep_GridOption() {

        if (firstPart) {

            if (row < maxLigne[index] - 1) {
                row = row + 1;

            } else if (column < numberColumns[index] - 1) {
                row = 0;
                column = column + 1;                

            }else if(popUpSpecial){
                row++;
                column = 0;
                
                firstPart = false;
            }
        } else if(popUpSpecial){
            if (row < numberRows[index] - 1) {
                row = row + 1;

            } else if (column < numberColumns[index] - 1) {
                row = maxLigne[index] ;
                column = column + 1;                 

            } 
        }
    }
    
    /**
     * Copies the current choices, quantity, price, discount, note and label into lineTmp and
     * stores it at indexLine, sharing the choice lists rather than copying them.
     */
    public void prepareLines(){
        lineTmp.setListSupplements(listChoiceSupplement);
        lineTmp.setListIngredients(listChoiceIngredient);
        lineTmp.setMultiply(quantity);
        lineTmp.setPrice(priceSell);
        lineTmp.setListProducts(listProducts);
        lineTmp.setDiscount(discountValue);
        lineTmp.setNote(noteValue);
        lineTmp.setLabelDiscount(labelDiscount);        
        // set() needs indexLine inside the list, which init ensures by appending when the index
        // equals the size.
        listLinesTmp.set(indexLine, lineTmp);
        
    }
    
    /**
     * Order total: each line's price times its multiplier minus its discount, then the order
     * discount. Example: lines of 10.00 × 2 and 5.00 × 1 with a line discount of 1.00 give 24.00;
     * a 10 percent order discount gives 21.60, an amount of 3 gives 21.00.
     */
    public double getTotal(){
        double sum = 0.0;
        for (TicketLineInfo line : listLinesTmp) {
            sum = sum + (line.getPrice() * line.getMultiply()) - line.getDiscount();
        }
        // Any typeDiscountOrder other than "pourcentage", null included, subtracts discountOrder
        // as an amount.
        if("pourcentage".equals(typeDiscountOrder)){
            sum = sum - (discountOrder * sum / 100);
        }else{
            sum = sum - discountOrder;
        }
        return sum;
        
    }
    
    public String printTotal(){
        return Formats.CURRENCY.formatValue(getTotal());
    }
    
    /**
     * Only in window mode: writes this line into the list first so the total and lines shown
     * include the unsaved edits.
     */
    private void displayScreen(){
        if("window".equals(typeDisplay)){
                prepareLines();
                displayCustomer.display(printTotal(), "Merci", null, listLinesTmp);
        }
    }

}
