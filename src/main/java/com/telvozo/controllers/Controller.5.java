package com.telvozo.controllers;

import com.telvozo.basic.BasicException;
import com.telvozo.pos.forms.AppLocal;
import com.telvozo.pos.forms.AppView;
import com.telvozo.pos.forms.DataLogicSales;
import com.telvozo.pos.payment.PaymentInfo;
import com.telvozo.pos.printer.PrinterHelper;
import com.telvozo.pos.ticket.TableInfo;
import com.telvozo.pos.ticket.TicketInfo;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.image.Image;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.stage.WindowEvent;

/*
 * Point-of-sale actions that open modal pop-up windows for bipper, payment,
 * table, discount, printing and invoice handling.
 */
public class Controller {
    private AppView m_App;
    private TicketInfo ticket;
    private DataLogicSales dlSales;
    private List<TableInfo> unavailableTables;
    private String typeOrder;

    private Scene scene;
    @FXML
    Button button_plan;

    /**
     * Takes payment for the current ticket. When the "mandatory.bip" property is exactly "yes", a
     * bipper pop-up comes first and its number and type are passed on. Otherwise the bipper is 0
     * and the type is typeOrder.
     */
    public void encaisserPart2() throws IOException {
        if ("yes".equals(m_App.getProperties().getProperty("mandatory.bip"))) {
            String fxmlFile = "/fxml/popUp_bipper.fxml";
            FXMLLoader loader = new FXMLLoader();
            Parent rootNode = loader.load(getClass().getResourceAsStream(fxmlFile));
            BipperController controller = loader.getController();
            Scene scenePop = new Scene(rootNode, 400, 400);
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

            // The chain goes on in the hidden handler, not after show(), because show() returns at
            // once. Hiding the window is the only point where the result is ready.
            modalStage.setOnHidden(new EventHandler<WindowEvent>() {
                @Override
                public void handle(WindowEvent event) {
                    // The stage leaves the global pop-up list before anything else. If a later
                    // step throws, the list still does not keep a closed window.
                    AppLocal.listPopUp.remove(modalStage);
                    try {
                        Object[] resultBipper = controller.getResult();
                        // Index 2 of the bipper result is the confirm flag. When it is false, the
                        // window was closed without a choice, and nothing is cashed.
                        if ((Boolean) resultBipper[2]) {
                            int bipp = (int) resultBipper[0];
                            String typeBipp = (String) resultBipper[1];
                            // A ticket totalling zero or less skips the payment pop-up and is
                            // cashed with an empty payment list. A negative total takes this
                            // branch as well.
                            if(ticket.getTotal()>0.0) {
                                String fxmlFile = "/fxml/popUp_payment.fxml";
                                FXMLLoader loader = new FXMLLoader();
                                Parent rootNode = loader.load(getClass().getResourceAsStream(fxmlFile));
                                popUpPaymentController controller = loader.getController();
                                Scene scenePop = new Scene(rootNode, 800, 500);
                                scenePop.getStylesheets().add("/styles/styles.css");
                                Stage modalStage = new Stage();
                                modalStage.setScene(scenePop);
                                modalStage.initOwner(scene.getWindow());
                                modalStage.initModality(Modality.APPLICATION_MODAL);
                                modalStage.initStyle(StageStyle.UTILITY);
                                modalStage.setAlwaysOnTop(true);
                                // The last argument is false here. encaisserTR passes true after
                                // the bipper step, and that is the only difference between the two
                                // flows.
                                controller.init(ticket.getTotal(),modalStage,dlSales,scene,false);
                                modalStage.show();
                                AppLocal.listPopUp.add(modalStage);
                                modalStage.setOnHidden(new EventHandler<WindowEvent>() {
                                    @Override
                                    public void handle(WindowEvent event) {
                                        AppLocal.listPopUp.remove(modalStage);
                                        Object[] result = controller.getResult();
                                        // Index 1 of the payment result is the confirm flag, and
                                        // index 0 holds the payment list. When the flag is false,
                                        // the payment is dropped and the ticket stays open.
                                        if ((Boolean) result[1]) {
                                            List<PaymentInfo> m_aPaymentInfo = (List<PaymentInfo>) result[0];
                                            // AppLocal.table is read when the payment window
                                            // hides, not when cashing began. A table change in
                                            // between is therefore picked up.
                                            encaisserOrder(AppLocal.table,bipp,typeBipp,m_aPaymentInfo);
                                        }
                                    }
                                });
                            }else{
                                List<PaymentInfo> m_aPaymentInfo = new ArrayList<>();
                                encaisserOrder(AppLocal.table,bipp,typeBipp,m_aPaymentInfo);
                            }
                        }
                    } catch (IOException ex) {
                        Logger.getLogger(Controller.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            });
        } else {
            try {
                if(ticket.getTotal()>0.0) {
                    String fxmlFile = "/fxml/popUp_payment.fxml";
                    FXMLLoader loader = new FXMLLoader();
                    Parent rootNode = loader.load(getClass().getResourceAsStream(fxmlFile));
                    popUpPaymentController controller = loader.getController();
                    Scene scenePop = new Scene(rootNode, 800, 500);
                    scenePop.getStylesheets().add("/styles/styles.css");
                    Stage modalStage = new Stage();
                    modalStage.setScene(scenePop);
                    modalStage.initOwner(scene.getWindow());
                    modalStage.initModality(Modality.APPLICATION_MODAL);
                    modalStage.initStyle(StageStyle.UTILITY);
                    modalStage.setAlwaysOnTop(true);
                    controller.init(ticket.getTotal(), modalStage, dlSales, scene, false);
                    modalStage.show();
                    AppLocal.listPopUp.add(modalStage);
                    modalStage.setOnHidden(new EventHandler<WindowEvent>() {
                        @Override
                        public void handle(WindowEvent event) {
                            AppLocal.listPopUp.remove(modalStage);
                            Object[] result = controller.getResult();
                            if ((Boolean) result[1]) {
                                List<PaymentInfo> m_aPaymentInfo = (List<PaymentInfo>) result[0];
                                encaisserOrder(AppLocal.table, 0, typeOrder, m_aPaymentInfo);
                            }
                        }
                    });
                }else{
                    List<PaymentInfo> m_aPaymentInfo = new ArrayList<>();
                    encaisserOrder(AppLocal.table, 0, typeOrder, m_aPaymentInfo);
                }
            } catch (IOException ex) {
                Logger.getLogger(Controller.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * Puts the ticket on hold. A ticket with no lines is ignored. When "mandatory.table" is "yes"
     * and no table is set yet, a table must be chosen first.
     */
    public void saveOrder(){
        if(ticket.getLinesCount()>0){
            try {
                if ("yes".equals(m_App.getProperties().getProperty("mandatory.table")) && AppLocal.table==null) {
                    // With "deactive.plan" set to "yes", a pop-up list replaces the floor plan.
                    // Otherwise the floor plan panel is opened, and the save goes on from there.
                    if (m_App.getProperties().getProperty("deactive.plan") !=null &&
                            "yes".equals(m_App.getProperties().getProperty("deactive.plan"))) {
                        // The result is stored in the field and used nowhere else in this class.
                        unavailableTables  = dlSales.getunavailableTables( );
                        String fxmlFile = "/fxml/popUp_Table.fxml";
                        FXMLLoader loader = new FXMLLoader();
                        Parent rootNode = loader.load(getClass().getResourceAsStream(fxmlFile));
                        TableController controller = loader.getController();
                        Scene scenePop = new Scene(rootNode, 500, 400);
                        scenePop.getStylesheets().add("/styles/styles.css");
                        Stage modalStage = new Stage();
                        modalStage.setScene(scenePop);
                        modalStage.initOwner(scene.getWindow());
                        modalStage.initModality(Modality.APPLICATION_MODAL);
                        modalStage.initStyle(StageStyle.UTILITY);
                        modalStage.setAlwaysOnTop(true);
                        controller.init(modalStage, m_App);
                        modalStage.show();
                        AppLocal.listPopUp.add(modalStage);

                        modalStage.setOnHidden(new EventHandler<WindowEvent>() {
                            @Override
                            public void handle(WindowEvent event) {
                                AppLocal.listPopUp.remove(modalStage);
                                Object[] result = controller.getResult();
                                // Index 2 of the table result is the confirm flag. On confirm, the
                                // table is set both on the ticket and globally, and the save goes
                                // on.
                                if ((Boolean) result[2]) {
                                    TableInfo table = (TableInfo) result[0];
                                    // Index 1 is read but never used. The cast still throws if the
                                    // element is not an Integer.
                                    int kitchin = (int) result[1];
                                    ticket.setTable(table);
                                    AppLocal.table = table;
                                    // The plan button label gets a line break so that the table
                                    // number shows on its own line.
                                    button_plan.setText("Table" + " \n " + table.getNumber() );
                                    try {
                                        saveOrderPart2();
                                    } catch (IOException ex) {
                                        Logger.getLogger(Controller.class.getName()).log(Level.SEVERE, null, ex);
                                    }
                                }
                            }
                        });
                    } else {
                        // These globals let the floor plan panel know it was opened to choose a
                        // table for this ticket. view_back records where to return.
                        AppLocal.chooseTable = true;
                        AppLocal.ticketSP = ticket;
                        m_App.getAppUserView().showTask("com.telvozo.pos.sales.JPanelPlanTable");
                        // view_back must be set before view_current is overwritten, or the
                        // previous view is lost.
                        AppLocal.view_back = AppLocal.view_current;
                        AppLocal.view_current = "com.telvozo.pos.sales.JPanelPlanTable";
                    }
                } else {
                    saveOrderPart2();
                }
            } catch (IOException ex) {
                Logger.getLogger(Controller.class.getName()).log(Level.SEVERE, null, ex);
            } catch (BasicException ex) {
                Logger.getLogger(Controller.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }
    /**
     * Holds the order with a bipper number when "mandatory.bip" is "yes", or with 0 and typeOrder
     * when it is not.
     */
    public void saveOrderPart2() throws IOException {
        if ("yes".equals(m_App.getProperties().getProperty("mandatory.bip"))) {
            String fxmlFile = "/fxml/popUp_bipper.fxml";
            FXMLLoader loader = new FXMLLoader();
            Parent rootNode = loader.load(getClass().getResourceAsStream(fxmlFile));
            BipperController controller = loader.getController();
            Scene scenePop = new Scene(rootNode, 400, 400);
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
                    Object[] resultBipper = controller.getResult();
                    // This path has no confirm-flag check, unlike encaisserPart2. A closed bipper
                    // window still places the order, using whatever values the result holds.
                    int bipp = (int) resultBipper[0];
                    String typeBipp = (String) resultBipper[1];
                    orderAttente(AppLocal.table, bipp, typeBipp);
                }
            });
        } else {
            orderAttente(AppLocal.table,0,typeOrder);
        }
    }

    /**
     * Cashing flow in which the table check comes first. If the table is mandatory and missing,
     * only the floor plan is shown, and the cashing has to be started again from there.
     */
    public void encaisserTR() {
        if(ticket.getLinesCount()>0) {
            try {
                if ("yes".equals(m_App.getProperties().getProperty("mandatory.table")) && AppLocal.table == null) {
                    AppLocal.chooseTable = true;
                    AppLocal.ticketSP = ticket;
                    m_App.getAppUserView().showTask("com.telvozo.pos.sales.JPanelPlanTable");
                    AppLocal.view_back = AppLocal.view_current;
                    AppLocal.view_current = "com.telvozo.pos.sales.JPanelPlanTable";
                } else {
                    if ("yes".equals(m_App.getProperties().getProperty("mandatory.bip"))) {
                        String fxmlFile = "/fxml/popUp_bipper.fxml";
                        FXMLLoader loader = new FXMLLoader();
                        Parent rootNode = loader.load(getClass().getResourceAsStream(fxmlFile));
                        BipperController controller = loader.getController();
                        Scene scenePop = new Scene(rootNode, 400, 400);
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
                                try {
                                    // The confirm flag at index 2 is not checked here. Closing the
                                    // bipper window still goes on to payment.
                                    Object[] resultBipper = controller.getResult();
                                    int bipp = (int) resultBipper[0];
                                    String typeBipp = (String) resultBipper[1];
                                    if(ticket.getTotal()>0.0) {
                                        String fxmlFile = "/fxml/popUp_payment.fxml";
                                        FXMLLoader loader = new FXMLLoader();
                                        Parent rootNode = loader.load(getClass().getResourceAsStream(fxmlFile));
                                        popUpPaymentController controller = loader.getController();
                                        Scene scenePop = new Scene(rootNode, 800, 500);
                                        scenePop.getStylesheets().add("/styles/styles.css");
                                        Stage modalStage = new Stage();
                                        modalStage.setScene(scenePop);
                                        modalStage.initOwner(scene.getWindow());
                                        modalStage.initModality(Modality.APPLICATION_MODAL);
                                        modalStage.initStyle(StageStyle.UTILITY);
                                        modalStage.setAlwaysOnTop(true);
                                        // This is the one payment call that passes true as the
                                        // last argument.
                                        controller.init(ticket.getTotal(), modalStage, dlSales, scene, true);
                                        modalStage.show();
                                        AppLocal.listPopUp.add(modalStage);
                                        modalStage.setOnHidden(new EventHandler<WindowEvent>() {
                                            @Override
                                            public void handle(WindowEvent event) {
                                                AppLocal.listPopUp.remove(modalStage);
                                                Object[] result = controller.getResult();
                                                if ((Boolean) result[1]) {
                                                    List<PaymentInfo> m_aPaymentInfo = (List<PaymentInfo>) result[0];
                                                    encaisserOrder(AppLocal.table, bipp, typeBipp, m_aPaymentInfo);
                                                }
                                            }
                                        });
                                    }else{
                                        List<PaymentInfo> m_aPaymentInfo = new ArrayList<>();
                                        encaisserOrder(AppLocal.table,bipp,typeBipp,m_aPaymentInfo);
                                    }
                                } catch (IOException ex) {
                                    Logger.getLogger(Controller.class.getName()).log(Level.SEVERE, null, ex);
                                }
                            }
                        });
                    } else {
                        // Without a bipper, this branch always opens the payment pop-up, even for
                        // a zero total. The other flows skip payment in that case.
                        try {
                            String fxmlFile = "/fxml/popUp_payment.fxml";
                            FXMLLoader loader = new FXMLLoader();
                            Parent rootNode = loader.load(getClass().getResourceAsStream(fxmlFile));
                            popUpPaymentController controller = loader.getController();
                            Scene scenePop = new Scene(rootNode, 800, 500);
                            scenePop.getStylesheets().add("/styles/styles.css");
                            Stage modalStage = new Stage();
                            modalStage.setScene(scenePop);
                            modalStage.initOwner(scene.getWindow());
                            modalStage.initModality(Modality.APPLICATION_MODAL);
                            modalStage.initStyle(StageStyle.UTILITY);
                            modalStage.setAlwaysOnTop(true);
                            controller.init(ticket.getTotal(), modalStage, dlSales, scene, false);
                            modalStage.show();
                            AppLocal.listPopUp.add(modalStage);
                            modalStage.setOnHidden(new EventHandler<WindowEvent>() {
                                @Override
                                public void handle(WindowEvent event) {
                                    AppLocal.listPopUp.remove(modalStage);
                                    Object[] result = controller.getResult();
                                    if ((Boolean) result[1]) {
                                        List<PaymentInfo> m_aPaymentInfo = (List<PaymentInfo>) result[0];
                                        encaisserOrder(AppLocal.table, 0, typeOrder, m_aPaymentInfo);
                                    }
                                }
                            });
                        } catch (IOException ex) {
                            Logger.getLogger(Controller.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                }
            } catch (IOException ex) {
                Logger.getLogger(Controller.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * Opens the discount pop-up seeded with the real total and the current discount. When the
     * window hides, its result always replaces the ticket discount, with no confirm flag.
     */
    public void discount(){
        try {
            String fxmlFile = "/fxml/popUp_discount.fxml";
            FXMLLoader loader = new FXMLLoader();
            Parent rootNode = loader.load(getClass().getResourceAsStream(fxmlFile));
            DiscountController controller = loader.getController();
            Scene scenePop = new Scene(rootNode,500,400);
            scenePop.getStylesheets().add("/styles/styles.css");
            Stage modalStage = new Stage();
            modalStage.setScene(scenePop);
            modalStage.initOwner(scene.getWindow());
            modalStage.initModality(Modality.APPLICATION_MODAL);
            modalStage.initStyle(StageStyle.UTILITY);
            modalStage.setAlwaysOnTop(true);
            controller.init(modalStage,scene,ticket.getRealTotal(),ticket.getTypeDiscount(),ticket.getDiscount());
            modalStage.show();
            AppLocal.listPopUp.add(modalStage);
            modalStage.setOnHidden(new EventHandler<WindowEvent>() {
                @Override
                public void handle(WindowEvent event) {
                    AppLocal.listPopUp.remove(modalStage);
                    Object[] result = controller.getResult();
                    // Index 0 must be a Double and index 1 a String. A null at index 0 is stored
                    // as is.
                    ticket.setDiscount((Double) result[0]);
                    ticket.setTypeDiscount((String) result[1]);
                    loadPanier();
                }
            });
        }catch (IOException ex){
            Logger.getLogger(Controller.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Recalls a past ticket. On confirm, a fresh ticket is started, and the recalled lines and
     * discount are copied into it.
     */
    public void loadPrint() {
        try {
            String fxmlFile = "/fxml/popUp_print.fxml";
            FXMLLoader loader = new FXMLLoader();
            Parent rootNode = loader.load(getClass().getResourceAsStream(fxmlFile));
            popUpPrint controller = loader.getController();
            Scene scenePop = new Scene(rootNode, 700, 500);
            scenePop.getStylesheets().add("/styles/styles.css");
            Stage modalStage = new Stage();
            modalStage.setTitle("Rappel ticket");
            modalStage.getIcons().add(new Image(getClass().getResourceAsStream("/com/telvozo/images/favicon.png")));
            modalStage.setScene(scenePop);
            modalStage.initOwner(scene.getWindow());
            modalStage.initModality(Modality.APPLICATION_MODAL);
            modalStage.initStyle(StageStyle.UTILITY);
            modalStage.setAlwaysOnTop(true);
            controller.init(modalStage,m_App);
            modalStage.show();
            AppLocal.listPopUp.add(modalStage);
            modalStage.setOnHidden(new EventHandler<WindowEvent>() {
                @Override
                public void handle(WindowEvent event) {
                    AppLocal.listPopUp.remove(modalStage);
                    Object[] result = controller.getResult();
                    if((Boolean) result[1]){
                        // initTicket runs before the lines are copied. Reversing the order would
                        // lose the recalled lines in the reset. The second loadPanier shows the
                        // copied content.
                        initTicket();
                        loadPanier();
                        TicketInfo ticketResult = (TicketInfo) result[0];
                        ticket.setLines(ticketResult.getLines());
                        ticket.setDiscount(ticketResult.getDiscount());
                        loadPanier();
                    }
                }
            });
        } catch (IOException | BasicException ex) {
            Logger.getLogger(Controller.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Opens the invoice pop-up. Nothing is read back from it when it closes. Hiding only removes
     * it from the pop-up list.
     */
    public void loadPInvoice() {
        try {
            String fxmlFile = "/fxml/popUp_invoice.fxml";
            FXMLLoader loader = new FXMLLoader();
            Parent rootNode = loader.load(getClass().getResourceAsStream(fxmlFile));
            popUpInvoiceController controller = loader.getController();
            Scene scenePop = new Scene(rootNode, 700, 500);
            scenePop.getStylesheets().add("/styles/styles.css");
            Stage modalStage = new Stage();
            modalStage.setTitle("Facture");
            modalStage.getIcons().add(new Image(getClass().getResourceAsStream("/com/telvozo/images/favicon.png")));
            modalStage.setScene(scenePop);
            modalStage.initOwner(scene.getWindow());
            modalStage.initModality(Modality.APPLICATION_MODAL);
            modalStage.initStyle(StageStyle.UTILITY);
            modalStage.setAlwaysOnTop(true);
            controller.init(modalStage, m_App);
            modalStage.show();
            AppLocal.listPopUp.add(modalStage);
            modalStage.setOnHidden(new EventHandler<WindowEvent>() {
                @Override
                public void handle(WindowEvent event) {
                    AppLocal.listPopUp.remove(modalStage);
                }
            });
        } catch (IOException ex) {
            Logger.getLogger(Controller.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    /**
     * Opens the cash drawer through a new PrinterHelper, with no ticket or payment check.
     */
    public void openDrawer(){
        PrinterHelper printer = new PrinterHelper();
        printer.openCashDrawer();

    }
}
