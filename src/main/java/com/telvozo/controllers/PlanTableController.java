/*
 * Drives a JavaFX floor-plan screen for a point of sale: it draws one button per room (salle) and,
 * for the selected room, one positioned button per table. Clicking a free table opens the caisse
 * task, while clicking an occupied table loads its pending order into a side list. The selected
 * room id (salleID, -1 until a room exists) and the loaded order (currentOrder with its
 * enteteTicket header) are shared by every action. init must run first because it fetches the
 * DataLogicSales bean and creates the button lists. Discount, cancel and payment open modal FXML
 * pop-ups whose on-hidden handler reads the pop-up's result array, then refreshes the basket or
 * reloads the room's tables, and each reload clears the loaded order through clearPanier.
 */
package com.telvozo.controllers;

import com.telvozo.basic.BasicException;
import com.telvozo.format.Formats;
import com.telvozo.keen.OKeenProject;
import com.telvozo.models.HBoxLine;
import com.telvozo.pos.forms.AppLocal;
import com.telvozo.pos.forms.AppView;
import com.telvozo.pos.forms.DataLogicSales;
import com.telvozo.pos.notify.NPosition;
import com.telvozo.pos.notify.NotifyType;
import com.telvozo.pos.notify.NotifyWindow;
import com.telvozo.pos.payment.PaymentInfo;
import com.telvozo.pos.printer.PrinterHelper;
import com.telvozo.pos.sales.JPanelTicket;
import com.telvozo.pos.ticket.EnteteInfo;
import com.telvozo.pos.ticket.ItemOrderInfo;
import com.telvozo.pos.ticket.OptionItemOrder;
import com.telvozo.pos.ticket.PrinterInfo;
import com.telvozo.pos.ticket.ProductInfoExt;
import com.telvozo.pos.ticket.ProductTicket;
import com.telvozo.pos.ticket.SALLEINFO;
import com.telvozo.pos.ticket.TableInfo;
import com.telvozo.pos.ticket.TicketInfo;
import com.telvozo.pos.ticket.TicketLineInfo;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.Pane;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.stage.WindowEvent;

import javax.swing.JFrame;

public class PlanTableController {
    protected AppView m_App;
    @FXML
    FlowPane button_salles;
    @FXML
    Pane pane_table;
    @FXML
    ListView list_detail;
    @FXML
    Label num_order_label;
    @FXML
    Label total_order_label;
    private Scene scene;
    private List<TableInfo> tables;
    /**
     * -1 means no room is selected; loadSalles sets it to the first room and a room click updates
     * it, and cancel and payment use it to redraw the same room afterwards.
     */
    private int salleID;
    private DataLogicSales dlSales;
    private List<SALLEINFO> salles;
    /**
     * btnTables holds only the buttons of occupied tables, so the highlight resets in
     * loadDetailTable and chooseTable touch only those.
     */
    private List<Button> btnSalles, btnTables;
    /**
     * Order of the last clicked occupied table, or null when none is loaded; discount, reclame,
     * cancel, update and encaisser all do nothing while it is null.
     */
    private TicketInfo currentOrder;
    /**
     * Ticket header for the loaded order, needed by print and by the voucher printout in
     * encaisserOrder.
     */
    private EnteteInfo enteteTicket;
    /**
     * Rebuilt by prepareReclame before each kitchen reminder and holds each printer id at most
     * once.
     */
    private List<PrinterInfo> printers;
    private OKeenProject m_keenProject = null;

    /**
     * Must be called before any other method, since it creates the lists and the data access
     * object that all later calls use.
     */
    public void init(AppView app, Scene scene) throws BasicException {
        this.m_App=app;
        this.scene=scene;
        this.m_keenProject= OKeenProject.getInstance();
        this.dlSales = (DataLogicSales) m_App.getBean("com.telvozo.pos.forms.DataLogicSales");
        this.printers = new ArrayList<>();
        this.btnSalles = new ArrayList<>();
        this.btnTables = new ArrayList<>();
        // Resetting to -1 before loadSalles makes loadSalles select the first room returned.
        this.salleID=-1;
        loadSalles();
    }
    /**
     * Refreshes the screen: rooms are rebuilt first, then the tables of the still-selected room.
     * Errors from loading tables are only logged, while errors from loading rooms reach the
     * caller.
     */
    public void load() throws BasicException {
        loadSalles();
        try {
            if (this.salleID != -1) {
                loadTable(this.salleID);
            }
        } catch (BasicException ex) {
            Logger.getLogger(PlanTableController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    public void loadSalles() throws BasicException {
        salles = dlSales.getSalles();
        // The old buttons are reset to the plain style before being discarded just below.
        if(btnSalles.size()>0)
            changeColorSalles();
        button_salles.getChildren().clear();
        btnSalles.clear();
        // A room is chosen automatically only when none is selected yet; an id chosen earlier is
        // kept. For example, rooms with ids 3 and 5 and salleID -1 give salleID 3, so the first
        // button gets btn-salle-selected and the second btn-salle.
        if(salles.size()>0 && (this.salleID==-1)) {
            this.salleID=salles.get(0).getId();
        }
        for (SALLEINFO salle:salles){
            Button btnSalle = new Button(salle.getName());
            btnSalle.setPrefWidth(140.0);
            btnSalle.setPrefHeight(40.0);
            button_salles.getChildren().add(btnSalle);
            btnSalles.add(btnSalle);
            if(salleID == salle.getId()) {
                btnSalle.getStyleClass().add("btn-salle-selected");
            } else {
                btnSalle.getStyleClass().add("btn-salle");
            }
            // salleID is set before loadTable so later reloads after cancel or payment redraw this
            // room. The style loops then leave exactly the clicked button with btn-salle-selected.
            // The contains checks stop a class from being added twice, because a style class list
            // accepts duplicates.
            btnSalle.setOnAction(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent e) {
                    salleID=salle.getId();
                    try {
                        loadTable(salle.getId());
                    } catch (BasicException ex) {
                        Logger.getLogger(PlanTableController.class.getName()).log(Level.SEVERE, null, ex);
                    }
                    for(Button btn:btnSalles){
                        if(btn.getStyleClass().contains("btn-salle-selected")){
                            btn.getStyleClass().remove("btn-salle-selected");
                        }
                        if(!btn.getStyleClass().contains("btn-salle")){
                            btn.getStyleClass().add("btn-salle");
                        }
                    }
                    if(btnSalle.getStyleClass().contains("btn-salle")){
                        btnSalle.getStyleClass().remove("btn-salle");
                    }
                    if(!btnSalle.getStyleClass().contains("btn-salle-selected")){
                        btnSalle.getStyleClass().add("btn-salle-selected");
                    }
                }
            });
        }
    }
    /**
     * Fetches the room's tables and rebuilds the pane. Only the types rectangle, cercle and
     * comptoir get a button, and any other type is skipped. It ends with clearPanier, so an order
     * shown for the previous layout is dropped.
     */
    public void loadTable(int idSalle) throws BasicException{
        tables = dlSales.getTablesBySalle(idSalle);
        pane_table.getChildren().clear();
        btnTables.clear();
        for(TableInfo table :tables){
            if("rectangle".equals(table.getType()) || "cercle".equals(table.getType())){
                Button btnTable = new Button(String.valueOf(table.getNumber()));

                // Free tables get bg_table. Occupied ones get bg_reserved and are registered in
                // btnTables so their highlight can be reset later.
                if(table.isAvailable()){
                    btnTable.getStyleClass().add("bg_table");
                } else {
                    btnTable.getStyleClass().add("bg_reserved");
                    btnTables.add(btnTable);
                }
                // Shape class only: rectangle maps to btn_table, and every other drawn table type
                // (cercle here) maps to btn_bar.
                if("rectangle".equals(table.getType())) {
                    btnTable.getStyleClass().add("btn_table");
                } else {
                    btnTable.getStyleClass().add("btn_bar");
                }

                pane_table.getChildren().add(btnTable);
                btnTable.setLayoutX(table.getX());
                btnTable.setLayoutY(table.getY());
                btnTable.setOnAction(new EventHandler<ActionEvent>() {
                    @Override
                    public void handle(ActionEvent event) {
                        // Availability is read from the TableInfo captured when the pane was
                        // built, so it reflects the state at the last loadTable, not a fresh
                        // query.
                        if (table.isAvailable()) {
                            chooseTable(table);
                        } else {
                            try {
                                loadDetailTable(table, btnTable);
                            } catch (BasicException ex) {
                                Logger.getLogger(PlanTableController.class.getName()).log(Level.SEVERE, null, ex);
                            }
                        }
                    }
                });
            }
            // The counter is drawn as a styled button with no text and no action handler, so
            // clicking it does nothing.
            if("comptoir".equals(table.getType())){
                Button btnComptoir = new Button();
                btnComptoir.getStyleClass().add("btn_comptoir");
                pane_table.getChildren().add(btnComptoir);
                btnComptoir.setLayoutX(table.getX());
                btnComptoir.setLayoutY(table.getY());
            }
        }
        clearPanier();
    }
    /**
     * Empties the detail list and labels and drops the order and its header. After this, every
     * order action returns without effect until another occupied table is clicked.
     */
    public void clearPanier(){
        list_detail.getItems().clear();
        num_order_label.setText("");
        total_order_label.setText("");
        currentOrder = null;
        enteteTicket = null;
    }
    /**
     * First resets every occupied-table button to bg_reserved, then marks the clicked one bg-red,
     * so exactly one table is highlighted. It then loads that table's first ticket, its header and
     * its lines, and renders them.
     */
    public void loadDetailTable(TableInfo table,Button btnTable) throws BasicException{
        for(Button btn:btnTables){
            if(btn.getStyleClass().contains("bg-red")){
                btn.getStyleClass().remove("bg-red");
            }
            if(!btn.getStyleClass().contains("bg_reserved")){
                btn.getStyleClass().add("bg_reserved");
            }
        }
        if(btnTable.getStyleClass().contains("bg_reserved")){
            btnTable.getStyleClass().remove("bg_reserved");
        }
        if(!btnTable.getStyleClass().contains("bg-red")){
            btnTable.getStyleClass().add("bg-red");
        }

        // Only the first ticket returned for the table is used.
        currentOrder = (TicketInfo)dlSales.loadTicketByTable(table.getId()).get(0);
        if(currentOrder!=null){
            enteteTicket = dlSales.getEnteteByTicket(currentOrder.getId());
            List<TicketLineInfo> lines = dlSales.loadLines(currentOrder.getId());
            List<TicketLineInfo> linesExterne = dlSales.getTicketLineExterne(currentOrder.getId());
            // External lines are appended after the ticket's own lines, so they appear last in the
            // basket.
            lines.addAll(linesExterne);
            currentOrder.setLines(lines);
            loadPanier();
        }
    }
    /**
     * Clears any red highlight, hands the table to the caisse task through the static
     * AppLocal.table, then switches task and records view history.
     */
    public void chooseTable(TableInfo table){
        for(Button btn:btnTables){
            if(btn.getStyleClass().contains("bg-red")){
                btn.getStyleClass().remove("bg-red");
            }
            if(!btn.getStyleClass().contains("bg_reserved")){
                btn.getStyleClass().add("bg_reserved");
            }
        }
        AppLocal.table=table;
        m_App.getAppUserView().showTask("com.telvozo.pos.config.JCaissePanel");
        // view_back must be read from view_current before view_current is overwritten on the next
        // line, otherwise the previous view is lost.
        AppLocal.view_back=AppLocal.view_current;
        AppLocal.view_current="com.telvozo.pos.config.JCaissePanel";
    }
    /**
     * Same reset the room click handler performs: every room button ends with btn-salle and
     * without btn-salle-selected.
     */
    private void changeColorSalles() {
        for(Button btn:btnSalles){
            if(btn.getStyleClass().contains("btn-salle-selected")){
                btn.getStyleClass().remove("btn-salle-selected");
            }
            if(!btn.getStyleClass().contains("btn-salle")){
                btn.getStyleClass().add("btn-salle");
            }
        }
    }
    /**
     * Collects the distinct printers needed by the order's lines that are not flagged isNext.
     * Products whose printer id is -1 are skipped, and duplicates are filtered by a linear scan on
     * printer id. For example, lines on printers 2, 2 and -1 leave printers holding only printer
     * 2. It reads currentOrder without a null check, so the callers test it first.
     */
    public void prepareReclame() {
        printers.clear();
        for(TicketLineInfo line : this.currentOrder.getLines()){
            if(!line.isNext()){
                // For a menu line, each component product's printer is collected, then the menu
                // product's own printer, which is also written onto the line with setPrinterID. A
                // data error stops the rest of that line only, and the loop goes on with the next
                // line.
                if(line.isMenu()){
                    try {
                        for(ProductTicket product :line.getListProducts()){
                            ProductInfoExt pro = dlSales.getProductInfoById(product.getId());
                            if(pro.getPrinterID()!=-1){
                                PrinterInfo printerTmp = dlSales.getPrinterByID(pro.getPrinterID());
                                // found works as a flag: -1 while no printer with the same id is
                                // in the list, 1 once one is seen.
                                int found=-1;
                                for(PrinterInfo printer :printers){
                                    if(printer.getId()==printerTmp.getId()) {
                                        found=1;
                                    }
                                }
                                if(found==-1){
                                    printers.add(printerTmp);
                                }
                            }
                        }
                        ProductInfoExt productTmp = dlSales.getProductInfoById(line.getProductID());
                        if(productTmp.getPrinterID()!=-1){
                            line.setPrinterID(productTmp.getPrinterID());
                            PrinterInfo printerTmp = dlSales.getPrinterByID(productTmp.getPrinterID());
                            int found=-1;
                            for(PrinterInfo printer :printers){
                                if(printer.getId()==printerTmp.getId()) {
                                    found=1;
                                }
                            }
                            if(found==-1){
                                printers.add(printerTmp);
                            }
                        }
                    } catch (BasicException ex) {
                        Logger.getLogger(JPanelTicket.class.getName()).log(Level.SEVERE, null, ex);
                    }
                } else{
                    try {
                        ProductInfoExt productTmp = dlSales.getProductInfoById(line.getProductID());
                        if(productTmp.getPrinterID()!=-1){
                            PrinterInfo printerTmp = dlSales.getPrinterByID(productTmp.getPrinterID());
                            int found=-1;
                            for(PrinterInfo printer :printers){
                                if(printer.getId()==printerTmp.getId()) {
                                    found=1;
                                }
                            }
                            if(found==-1){
                                printers.add(printerTmp);
                            }
                        }
                    } catch (BasicException ex) {
                        Logger.getLogger(JPanelTicket.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            }
        }
    }
    /**
     * Opens the discount pop-up seeded with the order's real total, discount type and current
     * discount. The pop-up stays registered in AppLocal.listPopUp while it is open.
     */
    public void discount(){
        if(this.currentOrder !=null){
            try {
                String fxmlFile = "/fxml/popUp_discount.fxml";
                FXMLLoader loader = new FXMLLoader();
                Parent rootNode = loader.load(getClass().getResourceAsStream(fxmlFile));
                DiscountController controller = loader.<DiscountController>getController();
                Scene scenePop = new Scene(rootNode, 500, 400);
                scenePop.getStylesheets().add("/styles/styles.css");
                Stage modalStage = new Stage();
                modalStage.setScene(scenePop);
                modalStage.initOwner(scene.getWindow());
                modalStage.initModality(Modality.APPLICATION_MODAL);
                modalStage.initStyle(StageStyle.UTILITY);
                modalStage.setAlwaysOnTop(true);
                // Initialised after the stage is fully configured and before show, so the pop-up
                // has its owner and modality when it first appears.
                controller.init(modalStage, scene,this.currentOrder.getRealTotal(), this.currentOrder.getTypeDiscount(),this.currentOrder.getDiscount());
                modalStage.show();
                AppLocal.listPopUp.add(modalStage);
                // When the pop-up closes, result[0] is read as the Double discount and result[1]
                // as the type String. Both are applied to currentOrder as it is at closing time,
                // then the basket is redrawn with the new amounts.
                modalStage.setOnHidden(new EventHandler<WindowEvent>() {
                    @Override
                    public void handle(WindowEvent event) {
                        AppLocal.listPopUp.remove(modalStage);
                        Object[] result = controller.getResult();
                        currentOrder.setDiscount((Double) result[0]);
                        currentOrder.setTypeDiscount((String) result[1]);
                        loadPanier();
                    }
                });
            }catch (IOException ex) {
                Logger.getLogger(Controller.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }
    /**
     * Rebuilds the basket rows in display order. For each line not flagged isNext it adds the line
     * itself, its line-level options and removed ingredients, then each menu component with the
     * options and ingredients that belong to it, then the line discount. A single global discount
     * row comes after all lines.
     */
    public void loadPanier() {
        if(this.currentOrder!=null){
            this.num_order_label.setText("Commande N°"+String.valueOf(this.currentOrder.getNumero_order()));
            this.total_order_label.setText(this.currentOrder.printTotal());
            this.list_detail.getItems().clear();
            List<HBoxLine> list = new ArrayList<>();
            for(TicketLineInfo line:this.currentOrder.getLines()){
              if(!line.isNext()){
                  //  Affichage Ligne de ticket
                  HBoxLine componentLine = new HBoxLine(line);
                  list.add(componentLine);
                  //  Affichage Ligne de ticket
                  /*
                     Affichage Option
                     La fonction m_App.getProperties().getProperty("deactive.quantity") renvoie yes pour décomposer les QCD
                   */
                  for (OptionItemOrder supplement : line.getListSupplements()) {
                      // An option with product id -1 belongs to the line itself rather than to a
                      // menu component; those options are handled in the component loop below.
                      if (supplement.getIdProduct() == -1) {
                          // When deactive.quantity is yes, each unit gets its own row with the
                          // price split evenly. For example, numberOption 3 with price 4.50 gives
                          // three rows of 1.50.
                          if (m_App.getProperties().getProperty("deactive.quantity") != null && "yes".equals(m_App.getProperties().getProperty("deactive.quantity"))) {
                              for (int i = 0; i < supplement.getNumberOption(); i++) {
                                  HBoxLine componentLineOption = new HBoxLine("+" + supplement.getNameSupplement(), printPrice(supplement.getPrice().doubleValue() / supplement.getNumberOption()));
                                  list.add(componentLineOption);
                              }
                          } else {
                              // Grouped display: the quantity shown is multiply times numberOption
                              // and the price is multiply times the stored price. For example,
                              // multiply 2, numberOption 3 and price 4.50 give "+6 name" at 9.00.
                              if (supplement.getNumberOption() > 1 ) {
                                  HBoxLine componentLineOption = new HBoxLine("+" + printQuantity(line.getMultiply() * supplement.getNumberOption()) + " " + supplement.getNameSupplement(), printPrice(supplement.getPrice().doubleValue() * line.getMultiply()));
                                  list.add(componentLineOption);
                              } else if (line.getMultiply() > 1) {
                                  HBoxLine componentLineOption = new HBoxLine("+" + printQuantity(line.getMultiply()) + " " + supplement.getNameSupplement(), printPrice(supplement.getPrice().doubleValue() * line.getMultiply()));
                                  list.add(componentLineOption);
                              } else {
                                  HBoxLine componentLineOption = new HBoxLine("+" + supplement.getNameSupplement(), printPrice(supplement.getPrice().doubleValue()));
                                  list.add(componentLineOption);
                              }
                          }
                      }
                  }
                  //  Affichage Option
                  //  Ajout des ingredients supprimer
                  for(ItemOrderInfo ingredient:line.getListIngredients()){
                      if (ingredient.getIdProduct() == -1) {
                          HBoxLine componentLineIngredient = new HBoxLine(" sans " + ingredient.getNameSupplement());
                          list.add(componentLineIngredient);
                      }
                  }
                  //  Fin Ajout des ingredients supprimer
                  //  Affichage Menu
                  for(ProductTicket item:line.getListProducts()){
                      //  Affichage du produit
                          if(line.getMultiply()>1) {
                              HBoxLine componentLineItem = new HBoxLine(" " + printQuantity(line.getMultiply()) + " " + item.getNameProduct(), item.printPrice());
                              list.add(componentLineItem);
                          } else {
                              HBoxLine componentLineItem = new HBoxLine(" " +  item.getNameProduct(), item.printPrice());
                              list.add(componentLineItem);
                          }
                      //  Fin Affichage du produit
                      //  Ajout des options pour le produit
                      for (OptionItemOrder supplement : line.getListSupplements()) {
                          // An option is attached to this component only when product id, carte id
                          // and carte index all match.
                          if (supplement.getIdProduct() == item.getIdProduct() && supplement.getIdCarte() == item.getIdCarte() && supplement.getIndex_carte() == item.getIndex_carte()) {
                              if (m_App.getProperties().getProperty("deactive.quantity") != null && "yes".equals(m_App.getProperties().getProperty("deactive.quantity"))) {
                                  for (int i = 0; i < supplement.getNumberOption(); i++) {
                                      // In per-unit mode each row shows the option's own
                                      // printPrice, with no division by numberOption.
                                      HBoxLine componentLineOption = new HBoxLine("+" + supplement.getNameSupplement(), supplement.printPrice());
                                      list.add(componentLineOption);
                                  }
                              } else {
                                  if (supplement.getNumberOption() > 1 ) {
                                      // For example, multiply 2, numberOption 3 and price 1.00
                                      // give "+6 name" at 6.00.
                                      HBoxLine componentLineOption = new HBoxLine("+" + printQuantity(line.getMultiply() * supplement.getNumberOption()) + " " + supplement.getNameSupplement(), printPrice(supplement.getPrice().doubleValue() * line.getMultiply() * supplement.getNumberOption()));
                                      list.add(componentLineOption);
                                  } else if (line.getMultiply() > 1) {
                                      HBoxLine componentLineOption = new HBoxLine("+" + printQuantity(line.getMultiply()) + " " + supplement.getNameSupplement(), printPrice(supplement.getPrice().doubleValue() * line.getMultiply()));
                                      list.add(componentLineOption);
                                  } else {
                                      HBoxLine componentLineOption = new HBoxLine("+" + supplement.getNameSupplement(), printPrice(supplement.getPrice().doubleValue()));
                                      list.add(componentLineOption);
                                  }
                              }
                          }
                      }
                      //  Ajout des options pour le produit
                      //  Ajout des ingredients supprimer
                      for(ItemOrderInfo ingredient:line.getListIngredients()){
                          // Removed ingredients use the same three-key match as the options above.
                          if (ingredient.getIdProduct() == item.getIdProduct() && ingredient.getIdCarte() == item.getIdCarte() && ingredient.getIndex_carte() == item.getIndex_carte()) {
                              HBoxLine componentLineIngredient = new HBoxLine(" sans " + ingredient.getNameSupplement());
                              list.add(componentLineIngredient);
                          }
                      }
                      //  Fin Ajout des ingredients supprimer
                  }
                  //  Affichage Menu
                  //  Affichage promotion pour la ligne
                  if(line.getValueDiscount()>0){
                      String name = "";
                      if(line.getLabelDiscount()!=null){
                          name = line.getLabelDiscount();
                      } else {
                          if(line.getValueDiscount()==100){
                              name = "Offert";
                          } else{
                              name = "promotion " + (int)line.getValueDiscount() + "%";
                          }
                      }
                      HBoxLine componentLineDiscount = new HBoxLine(" "+ name, "-" + Formats.CURRENCY.formatValue(Double.valueOf(line.getDiscount())));
                      list.add(componentLineDiscount);
                  }
                  //  Affichage promotion pour la ligne
              }
            }
            // Only "pourcentage" shows the percentage in the label, truncated to an int; any other
            // type gets the generic text. The amount comes from printDiscount in both cases.
            if(this.currentOrder.getDiscount()>0){
                String text = "";
                if("pourcentage".equals(this.currentOrder.getTypeDiscount())){
                    text = "Promotion globale " + (int)this.currentOrder.getDiscount() + "%" ;
                } else{
                    text ="Promotion globale" ;
                }
                HBoxLine componentLineDiscount = new HBoxLine(text,"-" + this.currentOrder.printDiscount());
                list.add(componentLineDiscount);
            }
            // A new observable list is built each time and swapped in, replacing every earlier
            // row.
            ObservableList observableList = FXCollections.observableArrayList();
            observableList.setAll(list);
            this.list_detail.setItems(observableList);
        }
    }
    /**
     * Printers are recomputed before each reminder, so lines changed since the last reminder are
     * routed correctly.
     */
    public void reclamePlat(){
        if(this.currentOrder !=null){
            prepareReclame();
            PrinterHelper printer = new PrinterHelper();
            printer.printPlat(this.currentOrder,this.printers);
        }
    }
    public void reclameDessert(){
        if(this.currentOrder !=null){
            prepareReclame();
            PrinterHelper printer = new PrinterHelper();
            printer.printDessert(this.currentOrder,this.printers);
        }
    }
    /**
     * Opens the cancel pop-up. On closing, result[1] is read as the Boolean confirmation and
     * result[0] as the reason String. A confirmed cancel is stored with the current user's id,
     * then the room is redrawn (which clears the basket) and a success notice shows for 1500 ms.
     */
    public void cancelOrder() {
        if(this.currentOrder!=null) {
            try {
                String fxmlFile = "/fxml/popUp_cancel.fxml";
                FXMLLoader loader = new FXMLLoader();
                Parent rootNode = loader.load(getClass().getResourceAsStream(fxmlFile));
                cancelOrderController controller = loader.<cancelOrderController>getController();
                Scene scenePop = new Scene(rootNode, 400, 200);
                scenePop.getStylesheets().add("/styles/styles.css");
                Stage modalStage = new Stage();
                modalStage.setScene(scenePop);
                modalStage.initOwner(scene.getWindow());
                modalStage.initModality(Modality.APPLICATION_MODAL);
                modalStage.initStyle(StageStyle.UTILITY);
                modalStage.setAlwaysOnTop(true);
                controller.init(modalStage, scene);
                modalStage.show();
                AppLocal.listPopUp.add(modalStage);
                modalStage.setOnHidden(new EventHandler<WindowEvent>() {
                    @Override
                    public void handle(WindowEvent event) {
                        AppLocal.listPopUp.remove(modalStage);
                        Object[] result = controller.getResult();
                        if ((Boolean)result[1]) {
                            try {
                                dlSales.cancelOrderPending(currentOrder,(String)result[0],m_App.getAppUserView().getUser().getId());
                                if(salleID!=-1) {
                                    loadTable(salleID);
                                }
                                new NotifyWindow(new JFrame(),NotifyType.SUCCESS_NOTIFICATION,"Commande annulé.", 1500, NPosition.BOTTOM_RIGHT);
                            } catch (BasicException ex) {
                                Logger.getLogger(SuiviController.class.getName()).log(Level.SEVERE, null, ex);
                            } catch (SQLException ex) {
                                Logger.getLogger(SuiviController.class.getName()).log(Level.SEVERE, null, ex);
                            }
                        }
                    }
                });
            } catch (IOException ex) {
                Logger.getLogger(SuiviController.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }
    /**
     * Hands the loaded order to the caisse task through AppLocal.ticket and records the view
     * history the same way chooseTable does. It also stores the plan table panel's name in
     * AppLocal.view.
     */
    public void updateOrder(){
        if(this.currentOrder !=null){
            AppLocal.ticket = this.currentOrder;
            m_App.getAppUserView().showTask("com.telvozo.pos.config.JCaissePanel");
            AppLocal.view_back=AppLocal.view_current;
            AppLocal.view_current="com.telvozo.pos.config.JCaissePanel";
            AppLocal.view = "com.telvozo.pos.sales.JPanelPlanTable";
        }
    }
    /**
     * Whole values use the integer format and fractions the decimal format: 2.0 prints through
     * Formats.INT, 1.5 through Formats.DOUBLE.
     */
    public String printQuantity(double multiply){
        if(multiply == Math.round(multiply)) {
            return Formats.INT.formatValue(multiply);
        }
        else{
            return Formats.DOUBLE.formatValue(multiply);
        }
    }
    /**
     * A zero price returns an empty string, so free options show no amount.
     */
    public String printPrice(double price){
        if(price!=0){
            return Formats.CURRENCY.formatValue(price);
        }
        return  "";
    }
    /**
     * Needs a loaded order with at least one line. A positive total opens the payment pop-up with
     * that total, and only a confirmed result (result[1] true) stores the payment list from
     * result[0] and settles. A total of zero or less settles at once with an empty payment list
     * and no pop-up.
     */
    public void encaisser(){
        if(this.currentOrder !=null && this.currentOrder.getLinesCount() > 0) {
            FXMLLoader loader;
            try {
                if (this.currentOrder.getTotal()>0) {
                    String fxmlFile = "/fxml/popUp_payment.fxml";
                    loader = new FXMLLoader();
                    Parent rootNode = loader.load(getClass().getResourceAsStream(fxmlFile));
                    popUpPaymentController controller = loader.<popUpPaymentController>getController();
                    Scene scenePop = new Scene(rootNode, 800, 500);
                    scenePop.getStylesheets().add("/styles/styles.css");
                    Stage modalStage = new Stage();
                    modalStage.setScene(scenePop);
                    modalStage.initOwner(this.scene.getWindow());
                    modalStage.initModality(Modality.APPLICATION_MODAL);
                    modalStage.initStyle(StageStyle.UTILITY);
                    modalStage.setAlwaysOnTop(true);
                    controller.init(this.currentOrder.getTotal(), modalStage, this.dlSales, this.scene,false);
                    modalStage.show();
                    AppLocal.listPopUp.add(modalStage);
                    modalStage.setOnHidden(new EventHandler<WindowEvent>() {
                        @Override
                        public void handle(WindowEvent event) {
                            AppLocal.listPopUp.remove(modalStage);
                            Object[] result = controller.getResult();
                            if ((Boolean) result[1]) {
                                List<PaymentInfo> m_aPaymentInfo = (List<PaymentInfo>) result[0];
                                currentOrder.setPayments(m_aPaymentInfo);
                                encaisserOrder();
                            }
                        }
                    });
                } else {
                    List<PaymentInfo> paymentsInfo = new ArrayList<>();
                    this.currentOrder.setPayments(paymentsInfo);
                    encaisserOrder();
                }
            } catch (IOException e) {
            }
        }
    }
    /**
     * Records the pending ticket as paid against the app's inventory location, prints any voucher
     * owed, optionally queues online tracking, then redraws the room. If recording fails, the
     * error is logged, an error notice appears and the room is not redrawn.
     */
    public void encaisserOrder() {
        try {
            dlSales.paidTicketAttente(this.currentOrder, m_App.getInventoryLocation());
            PrinterHelper printer = new PrinterHelper();
            for (PaymentInfo paymentInfo : this.currentOrder.getPayments()) {
                // Each payment named "Ticket Resto" that alone covers the whole total triggers a
                // voucher printout of that payment's change, using the ticket header.
                if ("Ticket Resto".equals(paymentInfo.getName()) && paymentInfo.getPaid() >= this.currentOrder.getTotal()) {
                    printer.printAvoir(paymentInfo.getChange(), this.enteteTicket);
                }
            }
            if (AppLocal.IS_STATS_ONLINE_ENABLED) {
                // The clone is taken here, so the tracking thread works on its own TicketInfo
                // instance, not the field that the redraw below sets to null.
                final TicketInfo ticketTracked = (TicketInfo) this.currentOrder.clone();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        m_keenProject.trackOrder(ticketTracked);
                    }
                }).start();
            }
            // Redrawing the room ends in clearPanier, so the settled order leaves the basket.
            if(salleID!=-1) {
                loadTable(salleID);
            }
        } catch (BasicException e) {
            Logger.getLogger(PlanTableController.class.getName()).log(Level.SEVERE, null, e);
            new NotifyWindow(new JFrame(), NotifyType.ERROR_NOTIFICATION, "Erreur lors de l'encaissement de la commande.", 1500, NPosition.CENTER);
        }
    }
    /**
     * Prints the caisse ticket only when both the order and its header are loaded, as set by
     * loadDetailTable.
     */
    public void print(){
        if(this.currentOrder !=null && this.enteteTicket!=null){
            PrinterHelper printer = new PrinterHelper();
            printer.printCaisseTickets(this.currentOrder.getNumero_order(),this.currentOrder,this.enteteTicket);
        }
    }
}
