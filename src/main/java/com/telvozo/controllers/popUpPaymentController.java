/*
 * Runs a JavaFX payment pop-up that splits a sale total across several payment types (cash, cb,
 * ticketresto, free, cheque and cashdro) and hands the collected PaymentInfo list back to the
 * caller. init must be called first: it sets the total and the remaining amount, wires the scan
 * field and the window-close handler, and loads the CashDro connection from AppConfig. Amounts
 * come from the denomination buttons, from the digit keypad through addTotal, from scanned
 * tickets, or from a CashDro operation. All of them pass through addPayment, which records an
 * entry, lowers remaining and switches the footer between the amount still due, the surplus to
 * give back as change or credit, and a finish button. CashDro sales and payments are polled by an
 * OperationCheackerSales task on its own thread, and its cancelled and succeeded callbacks feed
 * results back into addPayment, while the select methods refuse to switch type while that task is
 * pending.
 */
package com.telvozo.controllers;

import com.telvozo.basic.BasicException;
import com.telvozo.format.Formats;
import com.telvozo.pos.forms.AppConfig;
import com.telvozo.pos.forms.DataLogicSales;
import com.telvozo.pos.notify.NPosition;
import com.telvozo.pos.notify.NotifyType;
import com.telvozo.pos.notify.NotifyWindow;
import com.telvozo.pos.payment.CashDro;
import com.telvozo.pos.payment.PaymentCashDroInfo;
import com.telvozo.pos.payment.PaymentInfo;
import com.telvozo.pos.payment.PaymentInfoCash_original;
import com.telvozo.pos.payment.PaymentInfoFree;
import com.telvozo.pos.payment.PaymentInfoTicket;
import com.telvozo.pos.payment.PaymentInfoTicket_1;
import com.telvozo.pos.ticket.TicketResto;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;

import javafx.application.Platform;
import javafx.concurrent.Task;
import javafx.concurrent.Worker;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.GridPane;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

import javax.swing.JFrame;

import org.json.JSONObject;

public class popUpPaymentController {

   
  
    /**
     * Read by OperationCheackerSales.cancelled to decide whether a stopped CashDro task ends the
     * operation and keeps the money taken, or cancels it. It has to be set before
     * cheacker.cancel() is called, which is the order cancelCashDroSale and finishCashDroSale use.
     */
    private String cancelType = null; // F => finish | C => cancel

    @FXML
    Label label_Total;
    /**
     * Used by the scan handler to look up and store tickets, so a given ticket number is accepted
     * only once.
     */
    private DataLogicSales dlSales;
    private Stage stage;
    private Scene scene;
    /**
     * The current CashDro polling task, or null before any CashDro operation. Its Worker state
     * decides whether the select methods and the close handler treat an operation as pending. Each
     * new sale or payment replaces it.
     */
    private OperationCheackerSales cheacker;
    
    
    @FXML
    Button btn_5;
    @FXML
    Button btn_10;
    @FXML
    Button btn_20;
    @FXML
    Button btn_50;
    @FXML
    Button btn_100;
    @FXML
    Button btn_200;
    @FXML
    Button btn_cach;
    @FXML
    Button btn_cb;
    @FXML
    Button btn_tr ;
    @FXML
    Button btn_free ;
    @FXML
    Button btn_cheque ;
    @FXML
    Button btn_cashDro ;
    @FXML
    Button finishButton;
    @FXML
    Button cancelButton;
    @FXML
    Button payButton;
    
    @FXML
    Label CashDro_label;
    
    @FXML
    Label label_price ;
    @FXML
    Label loadingCashDro ;
    @FXML
    Label totalIn_label ;
    @FXML
    Label totalRest_label ;
    
 
    /**
     * Footer that holds either the amount-due label or btn_Valider, depending on the sign of
     * remaining.
     */
    @FXML
    GridPane total_pane ;
    @FXML
    GridPane cashdro_pane ;
    /**
     * Holds either the keypad and coins panel or cashdro_pane; every switch clears it first.
     */
    @FXML
    GridPane body_pane;
    @FXML
    GridPane keyborad_coins_pane ;
    @FXML
    GridPane typePayment_pane ;
    /**
     * Shared slot that shows, at different times, the scan field, the progress bar or the loading
     * label; each user clears it before adding its own node.
     */
    @FXML
    FlowPane trScan_pane ;
    @FXML
    Label label_reste ;
    @FXML
    Button btn_Valider ;
    
    /**
     * Set true when remaining reaches zero or below, and back to false while money is still due;
     * close() also resets it.
     */
    private boolean accepted;
    /**
     * Key for the switch in addPayment: one of cash, cb, ticketresto, free, cheque or cashdro, as
     * set by init and the select methods.
     */
    private String typePayment;
    /**
     * Amount still due, rounded to two places after each addPayment; a negative value is the
     * surplus shown as change or credit. Example: a total of 12.50 followed by a 20 note leaves
     * -7.50.
     */
    private double remaining ;  
    /**
     * Sale total fixed by init; used only to decide whether ticketresto entries alone cover the
     * sale.
     */
    private double m_dTotal ;
    /**
     * Id returned by the CashDro for the latest sale or payment, handed to the polling task.
     */
    private String idOperationCashDro;
    
    @FXML
    FlowPane payment_pane ;
    
    /**
     * Two-slot array returned by getResult: slot 0 is the payment list, and slot 1 is a Boolean
     * that only Valider sets to true.
     */
    private Object[] result ;
    /**
     * Payments entered so far, in order. The list is shared by addPayment, the delete buttons from
     * loadPayment, the close handler and getResult.
     */
    private List<PaymentInfo> m_aPaymentInfo ;
    
    @FXML
    TextField textTR ;
    /**
     * Amount sent to the CashDro by doSaleOnCashDro; during a payment operation the polling task
     * writes the total being paid into it.
     */
    @FXML
    TextField montant_text ;
    
   
    private ScheduledFuture scheduledFuture;
    private ScheduledExecutorService scheduler;
    /**
     * Device client obtained in init; every CashDro call in this class goes through it.
     */
    private CashDro cashDro ;
    /**
     * Progress bar bound to the current task's progress and shown in trScan_pane while an
     * operation runs.
     */
    private ProgressBar bar;

    /**
     * Must run before the stage is shown and before any other method, since it creates result, the
     * payment list and cashDro, which the rest depend on. With tr true the pop-up opens with
     * ticketresto selected and the scan field focused; with tr false it opens in cash mode.
     */
    public void init(double price, Stage stage,  DataLogicSales m_dlSales, Scene sceneParent , boolean tr) {
        
        this.scene = sceneParent;
        this.dlSales = m_dlSales;
        accepted = false;
        label_Total.setText("TOTAL " + Formats.CURRENCY.formatValue(price));
        this.stage = stage;
        m_dTotal = price ;
        remaining =price ;
        // Until Valider runs, result holds the payment list and a false flag.
        result = new Object[2] ;
        // The footer starts with the amount-due label; addPayment later swaps in btn_Valider once
        // nothing is due.
        total_pane.getChildren().clear();
        total_pane.add(label_reste, 0, 0);
        textTR.getProperties().put("vkType", 4);
        if(tr){
            typePayment="ticketresto";
            
            // Style classes are swapped by hand so that only the preselected type carries
            // btn_payment_selected.
            btn_cach.getStyleClass().remove("btn_payment_selected");
            btn_cach.getStyleClass().add("btn_payment");
            btn_cb.getStyleClass().remove("btn_payment_selected");
            btn_cb.getStyleClass().add("btn_payment");
            btn_tr.getStyleClass().remove("btn_payment");
            btn_tr.getStyleClass().add("btn_payment_selected");
            btn_free.getStyleClass().remove("btn_payment_selected");
            btn_free.getStyleClass().add("btn_payment");
            btn_cheque.getStyleClass().remove("btn_payment_selected");
            btn_cheque.getStyleClass().add("btn_payment");
            btn_cashDro.getStyleClass().remove("btn_payment_selected");
            btn_cashDro.getStyleClass().add("btn_payment");
            trScan_pane.getChildren().clear();
            trScan_pane.getChildren().add(0,textTR);
            textTR.requestFocus();
        }
        else {
            typePayment="cash";
            btn_cach.getStyleClass().remove("btn_payment");
            btn_cach.getStyleClass().add("btn_payment_selected");
            btn_cb.getStyleClass().remove("btn_payment_selected");
            btn_cb.getStyleClass().add("btn_payment");
            btn_tr.getStyleClass().remove("btn_payment_selected");
            btn_tr.getStyleClass().add("btn_payment");
            btn_free.getStyleClass().remove("btn_payment_selected");
            btn_free.getStyleClass().add("btn_payment");
            btn_cheque.getStyleClass().remove("btn_payment_selected");
            btn_cheque.getStyleClass().add("btn_payment");
            btn_cashDro.getStyleClass().remove("btn_payment_selected");
            btn_cashDro.getStyleClass().add("btn_payment");
            trScan_pane.getChildren().clear();
        }
        // A fresh list for each init, so reopening the pop-up starts with no payments; result[0]
        // points at this same list.
        m_aPaymentInfo = new ArrayList<>();
        result[0] = m_aPaymentInfo ;
        result[1] = false ;
        
        
        // The denomination buttons show their fixed amounts in the currency format; add5 to add200
        // pay exactly these values.
        btn_5.setText(Formats.CURRENCY.formatValue(5));
        btn_10.setText(Formats.CURRENCY.formatValue(10));
        btn_20.setText(Formats.CURRENCY.formatValue(20));
        btn_50.setText(Formats.CURRENCY.formatValue(50));
        btn_100.setText(Formats.CURRENCY.formatValue(100));
        btn_200.setText(Formats.CURRENCY.formatValue(200));
        
        
        //Loadings Icons
        Image imageCash = new Image(getClass().getResourceAsStream("/com/telvozo/images/change.png"));
        btn_cach.setGraphic(new ImageView(imageCash));
        Image imagebCb = new Image(getClass().getResourceAsStream("/com/telvozo/images/carteB.png"));
        btn_cb.setGraphic(new ImageView(imagebCb));
        Image imageTr = new Image(getClass().getResourceAsStream("/com/telvozo/images/ticketResto.png"));
        btn_tr.setGraphic(new ImageView(imageTr));
        Image imageFree = new Image(getClass().getResourceAsStream("/com/telvozo/images/avoir.png"));
        btn_free.setGraphic(new ImageView(imageFree));
        Image imageCheque = new Image(getClass().getResourceAsStream("/com/telvozo/images/check.png"));
        btn_cheque.setGraphic(new ImageView(imageCheque));
        Image imageCashDro = new Image(getClass().getResourceAsStream("/com/telvozo/images/cashdro.png"));
        btn_cashDro.setGraphic(new ImageView(imageCashDro));
        
        label_reste.setText("Reste à payer : " + Formats.CURRENCY.formatValue(remaining));
        // Scan handler: on ENTER it reads the scanned ticket code, checks it and, if the ticket is
        // new, records its amount as a payment in the current type.
        textTR.setOnKeyReleased(new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent event) {
                if(event.getCode() == KeyCode.ENTER){
                    // Example: a scan of "12 34-56" becomes "123456". The filtered string is both
                    // parsed and used as the database key.
                    String num = textTR.getText();
                    String numChanged = "" ;
                    // keep only the digits of the scanned code
                    for (char c : num.toCharArray()) {
                        if (Character.isDigit(c))
                            numChanged +=  c ;
                    }
                    System.out.println ("+++++++++++++++++++++++++++++ numChanged : " + numChanged);
                    num = numChanged ;
                    try {
                        // TicketResto.parse and the database calls below may throw BasicException,
                        // and any of those failures ends in the generic error notice.
                        TicketResto tr = TicketResto.parse(num);
                        Date date = new Date();
                        // Date.getYear counts from 1900, so adding 1900 gives the calendar year. A
                        // ticket counts as expired only when that year is strictly later than its
                        // validity year, so a ticket whose validity year equals the current year
                        // still passes.
                        int year = (date.getYear() + 1900);
                        if (year > tr.getValidityYear()) {
                            new NotifyWindow(new JFrame(), NotifyType.ERROR_NOTIFICATION, "Ce ticket restaurant a été expiré.",   4000, NPosition.BOTTOM_RIGHT);
                           
                        }
                        else if (remaining > 0) {
                            // Once nothing is due, a valid scan is ignored without any notice. The
                            // lookup uses the digit string, so the same ticket scanned twice is
                            // refused the second time.
                            TicketResto ticketResto = dlSales.getTicketResto(num);
                            if (ticketResto == null) {
                                // The ticket is stored before addPayment runs, and the payment is
                                // recorded under whatever typePayment is current.
                                dlSales.addTicketResto(tr);
                                addPayment(tr.getAmount());
                                textTR.setText("");
                              
                            }
                            else {
                                new NotifyWindow(new JFrame(), NotifyType.ERROR_NOTIFICATION, "Ce ticket restaurant existe déjà dans la base de donnée.",   4000, NPosition.BOTTOM_RIGHT);
                            
                            }
                        }
                    } catch (BasicException ex) {
                        new NotifyWindow(new JFrame(), NotifyType.ERROR_NOTIFICATION, "Une erreur est servenu.",   4000, NPosition.BOTTOM_RIGHT);
                       
                    }
                }
            }
        });
        
        
         // Runs when the window is closed from its frame. A scheduled or running CashDro task is
         // stopped as a cancel rather than a finish. Then the amounts of all cashdro entries are
         // summed and, if the sum is positive, a CashDro payment operation starts for it. Example:
         // entries of 10.00 and 5.50 give doPaymentOnCashDro(15.50).
         stage.setOnCloseRequest(new EventHandler<WindowEvent>() {
            @Override
            public void handle(WindowEvent we) {
                
                double toto = 0;
                
                // This guard checks only SCHEDULED and RUNNING, so a task still in READY is not
                // cancelled here, unlike the READY check in the select methods.
                if (cheacker!=null&&(cheacker.getState() == Worker.State.RUNNING || cheacker.getState() == Worker.State.SCHEDULED)) {
                            
                   cancelCashDroSale();
                }
                for (PaymentInfo paymentInfo : m_aPaymentInfo) {
                    // Entry names are matched ignoring case, so an entry named cashdro in any case
                    // counts.
                    if (paymentInfo.getName().equalsIgnoreCase("cashdro")) {
                            toto+=paymentInfo.getPaid();
                    }
                }
                
                if (toto>0) {
                    doPaymentOnCashDro(toto);
                }
            }
        });
        
        // One bar is reused for every operation; each new operation rebinds its progress to the
        // new task.
        bar = new ProgressBar();
        body_pane.getChildren().clear();
        // The body starts on the keypad and coins panel; selectCashDro swaps in cashdro_pane.
        body_pane.getChildren().add(keyborad_coins_pane);
        
        //init the cashdro: its address (host[:port]), user and password are settings
        AppConfig config = new AppConfig(AppConfig.getDefaultFile());
        // Settings come from the default AppConfig file; getInstance receives user, password and
        // host in that order.
        config.load();
        cashDro = CashDro.getInstance(config.getProperty("cashdro.user"), config.getProperty("cashdro.password"), config.getProperty("cashdro.host"));
    }
    
    
    
    /**
     * Marks the result as validated and closes the window. Callers reading getResult see slot 1
     * true only after this path, not after close or a close from the window frame.
     */
    public void Valider() {
        result[1] = true ;
        stage.close();
    }

    /**
     * Closes without validating, so result[1] stays false; payments already in the list remain in
     * result[0].
     */
    public void close() {
        accepted = false;
        stage.close();
    }
   
    /**
     * Switches to cash entry unless a CashDro task exists in the READY, SCHEDULED or RUNNING
     * state; a task that has succeeded, failed or been cancelled no longer blocks the switch. The
     * style swaps use contains checks, so repeating a selection never adds a class twice.
     */
    public void selectCash(){
        if (cheacker!=null&&(cheacker.getState() == Worker.State.RUNNING || cheacker.getState() == Worker.State.SCHEDULED || cheacker.getState() == Worker.State.READY) ) {
            new NotifyWindow(new JFrame(), NotifyType.WARNING_NOTIFICATION, "veuillez annuler ou finaliser l'operation .",   4000, NPosition.BOTTOM_RIGHT);
        }
        else
        {  
            typePayment="cash";
            if(btn_cach.getStyleClass().contains("btn_payment")){
                btn_cach.getStyleClass().remove("btn_payment");
            }
            if(!btn_cach.getStyleClass().contains("btn_payment_selected")){
                btn_cach.getStyleClass().add("btn_payment_selected");
            }
            if(btn_cb.getStyleClass().contains("btn_payment_selected")){
                btn_cb.getStyleClass().remove("btn_payment_selected");
            }
            if(!btn_cb.getStyleClass().contains("btn_payment")){
                btn_cb.getStyleClass().add("btn_payment");
            }
            if(btn_tr.getStyleClass().contains("btn_payment_selected")){
                btn_tr.getStyleClass().remove("btn_payment_selected");
            }
            if(!btn_tr.getStyleClass().contains("btn_payment")){
                btn_tr.getStyleClass().add("btn_payment");
            }
            if(btn_free.getStyleClass().contains("btn_payment_selected")){
                btn_free.getStyleClass().remove("btn_payment_selected");
            }
            if(!btn_free.getStyleClass().contains("btn_payment")){
                btn_free.getStyleClass().add("btn_payment");
            }
            if(btn_cheque.getStyleClass().contains("btn_payment_selected")){
                btn_cheque.getStyleClass().remove("btn_payment_selected");
            }
            if(!btn_cheque.getStyleClass().contains("btn_payment")){
                btn_cheque.getStyleClass().add("btn_payment");
            }
            if(btn_cashDro.getStyleClass().contains("btn_payment_selected")){
                btn_cashDro.getStyleClass().remove("btn_payment_selected");
            }
            if(!btn_cashDro.getStyleClass().contains("btn_payment")){
                btn_cashDro.getStyleClass().add("btn_payment");
            }
            trScan_pane.getChildren().clear();
            body_pane.getChildren().clear();
            body_pane.getChildren().add(keyborad_coins_pane);
            // Cash, ticketresto and free start from an empty keypad amount, whereas cb and cheque
            // prefill the amount still due.
            label_price.setText("");
            textTR.setVisible(false);
        }
    }
    /**
     * Same guard and style swap as selectCash, but it prefills label_price with remaining in the
     * plain number format, so pressing the keypad total pays exactly what is due.
     */
    public void selectCB(){
         if (cheacker!=null&&(cheacker.getState() == Worker.State.RUNNING || cheacker.getState() == Worker.State.SCHEDULED || cheacker.getState() == Worker.State.READY) ) {
           
               new NotifyWindow(new JFrame(), NotifyType.WARNING_NOTIFICATION, "veuillez annuler ou finaliser l'operation .",   4000, NPosition.BOTTOM_RIGHT);
          
        }
        else
        {  
            typePayment="cb";
            // addTotal replaces any comma in this text with a point before parsing it.
            label_price.setText(Formats.DOUBLE.formatValue(remaining));
            if(btn_cach.getStyleClass().contains("btn_payment_selected")){
                btn_cach.getStyleClass().remove("btn_payment_selected");
            }
            if(!btn_cach.getStyleClass().contains("btn_payment")){
                btn_cach.getStyleClass().add("btn_payment");
            }
            if(btn_cb.getStyleClass().contains("btn_payment")){
                btn_cb.getStyleClass().remove("btn_payment");
            }
            if(!btn_cb.getStyleClass().contains("btn_payment_selected")){
                btn_cb.getStyleClass().add("btn_payment_selected");
            }
            if(btn_tr.getStyleClass().contains("btn_payment_selected")){
                btn_tr.getStyleClass().remove("btn_payment_selected");
            }
            if(!btn_tr.getStyleClass().contains("btn_payment")){
                btn_tr.getStyleClass().add("btn_payment");
            }
            if(btn_free.getStyleClass().contains("btn_payment_selected")){
                btn_free.getStyleClass().remove("btn_payment_selected");
            }
            if(!btn_free.getStyleClass().contains("btn_payment")){
                btn_free.getStyleClass().add("btn_payment");
            }
            if(btn_cheque.getStyleClass().contains("btn_payment_selected")){
                btn_cheque.getStyleClass().remove("btn_payment_selected");
            }
            if(!btn_cheque.getStyleClass().contains("btn_payment")){
                btn_cheque.getStyleClass().add("btn_payment");
            }
            if(btn_cashDro.getStyleClass().contains("btn_payment_selected")){
                btn_cashDro.getStyleClass().remove("btn_payment_selected");
            }
            if(!btn_cashDro.getStyleClass().contains("btn_payment")){
                btn_cashDro.getStyleClass().add("btn_payment");
            }
            trScan_pane.getChildren().clear();
            body_pane.getChildren().clear();
            body_pane.getChildren().add(keyborad_coins_pane);
            textTR.setVisible(false);
        }    
    }
    
    /**
     * Puts the scan field back as the first child of trScan_pane and focuses it, so a scanner's
     * keystrokes and its ENTER reach the handler set up in init.
     */
    public void selectTR(){
        if (cheacker!=null&&(cheacker.getState() == Worker.State.RUNNING || cheacker.getState() == Worker.State.SCHEDULED || cheacker.getState() == Worker.State.READY) ) {
           new NotifyWindow(new JFrame(), NotifyType.WARNING_NOTIFICATION, "veuillez annuler ou finaliser l'operation .",   4000, NPosition.BOTTOM_RIGHT);
        }
        else
        {  
            typePayment="ticketresto";
            if(btn_cach.getStyleClass().contains("btn_payment_selected")){
                btn_cach.getStyleClass().remove("btn_payment_selected");
            }
            if(!btn_cach.getStyleClass().contains("btn_payment")){
                btn_cach.getStyleClass().add("btn_payment");
            }
            if(btn_cb.getStyleClass().contains("btn_payment_selected")){
                btn_cb.getStyleClass().remove("btn_payment_selected");
            }
            if(!btn_cb.getStyleClass().contains("btn_payment")){
                btn_cb.getStyleClass().add("btn_payment");
            }
            if(btn_tr.getStyleClass().contains("btn_payment")){
                btn_tr.getStyleClass().remove("btn_payment");
            }
            if(!btn_tr.getStyleClass().contains("btn_payment_selected")){
                btn_tr.getStyleClass().add("btn_payment_selected");
            }
            if(btn_free.getStyleClass().contains("btn_payment_selected")){
                btn_free.getStyleClass().remove("btn_payment_selected");
            }
            if(!btn_free.getStyleClass().contains("btn_payment")){
                btn_free.getStyleClass().add("btn_payment");
            }
            if(btn_cheque.getStyleClass().contains("btn_payment_selected")){
                btn_cheque.getStyleClass().remove("btn_payment_selected");
            }
            if(!btn_cheque.getStyleClass().contains("btn_payment")){
                btn_cheque.getStyleClass().add("btn_payment");
            }
            if(btn_cashDro.getStyleClass().contains("btn_payment_selected")){
                btn_cashDro.getStyleClass().remove("btn_payment_selected");
            }
            if(!btn_cashDro.getStyleClass().contains("btn_payment")){
                btn_cashDro.getStyleClass().add("btn_payment");
            }
            body_pane.getChildren().clear();
            body_pane.getChildren().add(keyborad_coins_pane);
            label_price.setText("");
            trScan_pane.getChildren().clear();
            trScan_pane.getChildren().add(0,textTR);
            textTR.setVisible(true);
            textTR.requestFocus();
        }
    }
    
    /**
     * Selects free, whose entries addPayment records as PaymentInfoFree, and starts from an empty
     * amount.
     */
    public void selectFree(){
         if (cheacker!=null&&(cheacker.getState() == Worker.State.RUNNING || cheacker.getState() == Worker.State.SCHEDULED || cheacker.getState() == Worker.State.READY) ) {
          
               new NotifyWindow(new JFrame(), NotifyType.WARNING_NOTIFICATION, "veuillez annuler ou finaliser l'operation .",   4000, NPosition.BOTTOM_RIGHT);
           
        }
        else
        {
            typePayment="free";
            if(btn_cach.getStyleClass().contains("btn_payment_selected")){
                btn_cach.getStyleClass().remove("btn_payment_selected");
            }
            if(!btn_cach.getStyleClass().contains("btn_payment")){
                btn_cach.getStyleClass().add("btn_payment");
            }
            if(btn_cb.getStyleClass().contains("btn_payment_selected")){
                btn_cb.getStyleClass().remove("btn_payment_selected");
            }
            if(!btn_cb.getStyleClass().contains("btn_payment")){
                btn_cb.getStyleClass().add("btn_payment");
            }
            if(btn_tr.getStyleClass().contains("btn_payment_selected")){
                btn_tr.getStyleClass().remove("btn_payment_selected");
            }
            if(!btn_tr.getStyleClass().contains("btn_payment")){
                btn_tr.getStyleClass().add("btn_payment");
            }
            if(btn_free.getStyleClass().contains("btn_payment")){
                btn_free.getStyleClass().remove("btn_payment");
            }
            if(!btn_free.getStyleClass().contains("btn_payment_selected")){
                btn_free.getStyleClass().add("btn_payment_selected");
            }
            if(btn_cheque.getStyleClass().contains("btn_payment_selected")){
                btn_cheque.getStyleClass().remove("btn_payment_selected");
            }
            if(!btn_cheque.getStyleClass().contains("btn_payment")){
                btn_cheque.getStyleClass().add("btn_payment");
            }
            if(btn_cashDro.getStyleClass().contains("btn_payment_selected")){
                btn_cashDro.getStyleClass().remove("btn_payment_selected");
            }
            if(!btn_cashDro.getStyleClass().contains("btn_payment")){
                btn_cashDro.getStyleClass().add("btn_payment");
            }
            trScan_pane.getChildren().clear();
            body_pane.getChildren().clear();
            body_pane.getChildren().add(keyborad_coins_pane);
            label_price.setText("") ;
            textTR.setVisible(false);
        }
    }
    
    /**
     * Cheque entries are stored as PaymentInfoTicket_1 under the name cheque, and the amount due
     * is prefilled the same way as for cb. Clearing trScan_pane takes the scan field out of view.
     */
    public void selectCheque(){
         if (cheacker!=null&&(cheacker.getState() == Worker.State.RUNNING || cheacker.getState() == Worker.State.SCHEDULED || cheacker.getState() == Worker.State.READY) ) {
              new NotifyWindow(new JFrame(), NotifyType.WARNING_NOTIFICATION, "veuillez annuler ou finaliser l'operation .",   4000, NPosition.BOTTOM_RIGHT);
          
        }
        else
        {
            typePayment="cheque";
            if(btn_cach.getStyleClass().contains("btn_payment_selected")){
                btn_cach.getStyleClass().remove("btn_payment_selected");
            }
            if(!btn_cach.getStyleClass().contains("btn_payment")){
                btn_cach.getStyleClass().add("btn_payment");
            }
            if(btn_cb.getStyleClass().contains("btn_payment_selected")){
                btn_cb.getStyleClass().remove("btn_payment_selected");
            }
            if(!btn_cb.getStyleClass().contains("btn_payment")){
                btn_cb.getStyleClass().add("btn_payment");
            }
            if(btn_tr.getStyleClass().contains("btn_payment_selected")){
                btn_tr.getStyleClass().remove("btn_payment_selected");
            }
            if(!btn_tr.getStyleClass().contains("btn_payment")){
                btn_tr.getStyleClass().add("btn_payment");
            }
            if(btn_free.getStyleClass().contains("btn_payment_selected")){
                btn_free.getStyleClass().remove("btn_payment_selected");
            }
            if(!btn_free.getStyleClass().contains("btn_payment")){
                btn_free.getStyleClass().add("btn_payment");
            }
            if(btn_cheque.getStyleClass().contains("btn_payment")){
                btn_cheque.getStyleClass().remove("btn_payment");
            }
            if(!btn_cheque.getStyleClass().contains("btn_payment_selected")){
                btn_cheque.getStyleClass().add("btn_payment_selected");
            }
            if(btn_cashDro.getStyleClass().contains("btn_payment_selected")){
                btn_cashDro.getStyleClass().remove("btn_payment_selected");
            }
            if(!btn_cashDro.getStyleClass().contains("btn_payment")){
                btn_cashDro.getStyleClass().add("btn_payment");
            }
            trScan_pane.getChildren().clear();
            body_pane.getChildren().clear();
            body_pane.getChildren().add(keyborad_coins_pane);
            label_price.setText(Formats.DOUBLE.formatValue(remaining)) ;
        }
    }
    
    /**
     * Switches to the CashDro panel only when doTest returns 1, and has no pending-task guard. It
     * prefills montant_text with remaining, enables pay unless remaining is negative, and keeps
     * cancel and finish disabled until doSaleOnCashDro starts an operation.
     */
    public void selectCashDro(){
         if (cashDro.doTest().intValue() == 1) {
            typePayment="cashdro";
            if(btn_cach.getStyleClass().contains("btn_payment_selected")){
                btn_cach.getStyleClass().remove("btn_payment_selected");
            }
            if(!btn_cach.getStyleClass().contains("btn_payment")){
                btn_cach.getStyleClass().add("btn_payment");
            }
            if(btn_cb.getStyleClass().contains("btn_payment_selected")){
                btn_cb.getStyleClass().remove("btn_payment_selected");
            }
            if(!btn_cb.getStyleClass().contains("btn_payment")){
                btn_cb.getStyleClass().add("btn_payment");
            }
            if(btn_tr.getStyleClass().contains("btn_payment_selected")){
                btn_tr.getStyleClass().remove("btn_payment_selected");
            }
            if(!btn_tr.getStyleClass().contains("btn_payment")){
                btn_tr.getStyleClass().add("btn_payment");
            }
            if(btn_free.getStyleClass().contains("btn_payment_selected")){
                btn_free.getStyleClass().remove("btn_payment_selected");
            }
            if(!btn_free.getStyleClass().contains("btn_payment")){
                btn_free.getStyleClass().add("btn_payment");
            }
            if(btn_cheque.getStyleClass().contains("btn_payment")){
                btn_cheque.getStyleClass().remove("btn_payment");
            }
            if(!btn_cheque.getStyleClass().contains("btn_payment")){
                btn_cheque.getStyleClass().add("btn_payment");
            }
            if(btn_cashDro.getStyleClass().contains("btn_payment")){
                btn_cashDro.getStyleClass().remove("btn_payment");
            }
            if(!btn_cashDro.getStyleClass().contains("btn_payment_selected")){
                btn_cashDro.getStyleClass().add("btn_payment_selected");
            }
            montant_text.setText(Formats.DOUBLE.formatValue(remaining));
            // A remaining of exactly zero still leaves pay enabled; only a surplus disables it.
            payButton.setDisable(remaining < 0);
            cancelButton.setDisable(true);
            finishButton.setDisable(true);
            totalIn_label.setText(Formats.CURRENCY.formatValue(0));
            totalRest_label.setText(Formats.CURRENCY.formatValue(remaining));
            body_pane.getChildren().clear();
            body_pane.getChildren().add(cashdro_pane);
            textTR.setVisible(false);
            
            new NotifyWindow(new JFrame(), NotifyType.SUCCESS_NOTIFICATION, "Connexion au CashDro a réussis.",   4000, NPosition.BOTTOM_RIGHT);
        }
        else {
            new NotifyWindow(new JFrame(), NotifyType.WARNING_NOTIFICATION, "Connexion au CashDro a echoué.",   4000, NPosition.BOTTOM_RIGHT); 
        }
    }
    
    
    
    
    
    /**
     * Digit keys append to label_price as plain text, with no limit on length or on digits after
     * the point; the text is parsed only in addTotal.
     */
    public void select0(){
        label_price.setText(label_price.getText()+"0") ;
    }
    public void select1(){
        label_price.setText(label_price.getText()+"1") ;  
    }
    public void select2(){
        label_price.setText(label_price.getText()+"2") ;    
    }
    public void select3(){
        label_price.setText(label_price.getText()+"3") ;   
    }
    public void select4(){
        label_price.setText(label_price.getText()+"4") ;  
    }
    public void select5(){
        label_price.setText(label_price.getText()+"5") ;   
    }
    public void select6(){
        label_price.setText(label_price.getText()+"6") ;   
    }
    public void select7(){
        label_price.setText(label_price.getText()+"7") ; 
    }
    public void select8(){
        label_price.setText(label_price.getText()+"8") ;   
    }
    public void select9(){
        label_price.setText(label_price.getText()+"9") ;   
    }
    
    /**
     * A point can be added only after at least one character, so the amount never starts with ".",
     * and only once.
     */
    public void selectPoint(){
        if(label_price.getText().length()>=1 && !label_price.getText().contains(".")){
            label_price.setText(label_price.getText()+".") ;  
        }
    }
    
    /**
     * Drops the last character and does nothing on an empty amount. Removing the point lets
     * selectPoint add one again.
     */
    public void selectBack(){
        if(label_price.getText().length()>=1){
            label_price.setText(label_price.getText().substring(0, label_price.getText().length()-1)) ;  
        }
    }
    
    
     /**
      * Records one payment of the tendered amount m_dPaid in the current type and recomputes what
      * is due; it does nothing once remaining is zero or below. Each type builds its entry with
      * the applied amount first, capped at remaining, and the tendered amount last. Example: with
      * 12.50 remaining, a 20 cash note gives PaymentInfoCash_original(12.50, 20), remaining
      * becomes -7.50, and the footer shows 7.50 to give back.
      */
     public void addPayment(double m_dPaid) {
         
        if (remaining > 0) {
             PaymentInfo payment = null;

        // A switch on a String compares with equals, so typePayment must match these lowercase
        // keys exactly; a value that matches none leaves payment null and adds nothing to the
        // list.
        switch (typePayment) {
            case "cash" :
                // m_dPaid - remaining >= 0 means the tendered amount covers everything due, an
                // exact match included.
                if(m_dPaid-remaining>=0) {
                    payment = new PaymentInfoCash_original(remaining, m_dPaid);
                }
                else {
                    payment = new PaymentInfoCash_original(m_dPaid, m_dPaid);
                }
                break;
            case "cashdro" :
                if(m_dPaid-remaining>=0) {
                  payment = new PaymentCashDroInfo(remaining, m_dPaid);
                }
                else {  
                  payment = new PaymentCashDroInfo(m_dPaid, m_dPaid);

                }
                break;
            case "ticketresto" :
                if(m_dPaid-remaining>=0) {
                    payment = new PaymentInfoTicket(remaining, m_dPaid);
                }
                else {
                    payment = new PaymentInfoTicket(m_dPaid, m_dPaid);
                }
                break;    
            case "free" :
                if(m_dPaid-remaining>=0) {
                    payment = new PaymentInfoFree(remaining, m_dPaid);
                }
                else {
                    payment = new PaymentInfoFree(m_dPaid, m_dPaid);
                }
                break;
            case "cheque" :
                if(m_dPaid-remaining>=0) {
                    // cheque and cb share PaymentInfoTicket_1 and differ only in the name string
                    // passed in.
                    payment = new PaymentInfoTicket_1(remaining, "cheque", m_dPaid);
                }
                else {
                    payment = new PaymentInfoTicket_1(m_dPaid, "cheque", m_dPaid);
                }
                break;
            case "cb" :
                if(m_dPaid-remaining>=0) {
                    payment = new PaymentInfoTicket_1(remaining, "CB", m_dPaid);
                }
                else {
                    payment = new PaymentInfoTicket_1(m_dPaid, "CB", m_dPaid);
                }
                break;
        }

            

            if (payment!=null) {   
                   m_aPaymentInfo.add(payment);
            }

            // The list is redrawn before remaining changes; the delete buttons read remaining only
            // when clicked.
            loadPayment();
            label_price.setText("");
            // remaining drops by the tendered amount, not the capped one, so a surplus appears as
            // a negative value. Rounding to two places removes binary fraction noise, such as 0.1
            // + 0.2 giving 0.30000000000000004.
            remaining = remaining - m_dPaid;
            remaining = round(remaining, 2);
            if (remaining > 0) {
               total_pane.getChildren().clear();
               total_pane.add(label_reste, 0, 0);
               label_reste.setText("Reste à payer : " + Formats.CURRENCY.formatValue(remaining));
               accepted = false;
            }
            else if (remaining < 0) {
                // printAvoir picks the label. If the getPaid values of all entries named exactly
                // Ticket Resto add up to at least the sale total, the surplus is offered as credit
                // (Imprimer Avoir); otherwise it is offered as change (A rendre). Example: with a
                // total of 10, two ticket entries whose getPaid is 6 each sum to 12, so the 2
                // surplus prints as credit.
                int printAvoir = -1 ;
                   double totalAvoir = 0;

                for (PaymentInfo  paymentInfo :  m_aPaymentInfo) {

                       // This name comparison is exact and case-sensitive, unlike the cashdro
                       // checks elsewhere.
                       if ("Ticket Resto".equals(paymentInfo.getName())) {
                           totalAvoir += paymentInfo.getPaid();
                       }

                }

                   if (totalAvoir >= m_dTotal) {
                   printAvoir = 1 ;
                   }

               total_pane.getChildren().clear();
               total_pane.add(btn_Valider, 0, 0);
                if (printAvoir == 1) {
                  btn_Valider.setText("Imprimer Avoir : " + Formats.CURRENCY.formatValue(Math.abs(remaining)));
                }
                else {
                    btn_Valider.setText("A rendre : " + Formats.CURRENCY.formatValue(Math.abs(remaining)));
                }
               accepted = true;
            }
            else {
                // remaining is exactly zero after rounding, so the footer becomes the Terminer
                // button.
                total_pane.getChildren().clear();
                total_pane.add(btn_Valider, 0, 0);
                btn_Valider.setText("Terminer");
                accepted = true;
            }
        }

        
         
     }
    
     /**
      * Rounds to the given number of decimal places by scaling, rounding to a long and scaling
      * back; halves round toward positive infinity, as Math.round does. Example: round(3.14159, 2)
      * scales to 314.159, rounds to 314 and returns 3.14, while round(-7.5, 2) stays -7.5.
      * Negative places throw, and scaled values beyond the long range are clamped by Math.round.
      */
     public static double round(double value, int places)  {
        if (places < 0) throw new IllegalArgumentException();

        long factor = (long) Math.pow(10, places);
        value = value * factor;
        long tmp = Math.round(value);
        return (double) tmp / factor;
    }
     
     
     /**
      * Returns the live list, not a copy, so changes made by the caller show in this pop-up and in
      * getResult.
      */
     public List<PaymentInfo> getSelectedPayments() {
        return m_aPaymentInfo;
    }
     
     /**
      * Rebuilds the list view from scratch, with one row per entry showing its name, its printPaid
      * text and a delete button. Each delete handler captures its own entry, so it removes that
      * exact object and adds its getPaid back to remaining.
      */
     public void loadPayment(){
         payment_pane.getChildren().clear();
         for (PaymentInfo paymentInfo : m_aPaymentInfo) {
             FlowPane panePayment = new FlowPane();
             panePayment.setPrefWidth(250);
             panePayment.setPrefHeight(20);
             Label namePayment = new Label();
             namePayment.setText(paymentInfo.getName());
             Label totalPayment = new Label();
             totalPayment.setText(paymentInfo.printPaid());
             Button btnDelete = new Button();
             btnDelete.setText("X");
             btnDelete.getStyleClass().add("btn_delete_list");
             // The name and the amount take 40% each of the 250 px row and the button takes 10%,
             // which is 100, 100 and 25.
             namePayment.setPrefWidth(panePayment.getPrefWidth()*0.40);
             totalPayment.setPrefWidth(panePayment.getPrefWidth()*0.40);
             btnDelete.setPrefWidth(panePayment.getPrefWidth()*0.10);
             panePayment.getChildren().add(namePayment);
             panePayment.getChildren().add(totalPayment);
             panePayment.getChildren().add(btnDelete);
             btnDelete.setOnAction(new EventHandler<ActionEvent>() {
                 @Override
                 public void handle(ActionEvent event) {
                     // The entry's getPaid is restored to remaining before the entry is removed;
                     // the footer then follows the same three cases as in addPayment.
                     remaining = remaining + paymentInfo.getPaid() ;
                     m_aPaymentInfo.remove(paymentInfo);
                     // The recursive call redraws the list without the removed entry; the old rows
                     // and their handlers go away with the cleared children.
                     loadPayment();
                     label_price.setText("");
                        if (remaining > 0) {
                           total_pane.getChildren().clear();
                           total_pane.add(label_reste, 0, 0);
                           label_reste.setText("Reste à payer : " + Formats.CURRENCY.formatValue(remaining));
                           accepted = false;
                        }
                        else if(remaining<0){
                            int printAvoir = -1 ;
                            for (PaymentInfo  otherPayment :  m_aPaymentInfo) {
                               // Here a single Ticket Resto entry has to reach the sale total on
                               // its own for the surplus to be offered as credit, whereas
                               // addPayment sums all such entries.
                               if ("Ticket Resto".equals(otherPayment.getName()) && otherPayment.getPaid() >= m_dTotal) {
                                 printAvoir = 1 ;

                               }

                            }
                           total_pane.getChildren().clear();
                           total_pane.add(btn_Valider, 0, 0);
                            if (printAvoir == 1) {
                            btn_Valider.setText("Imprimer Avoir : " + Formats.CURRENCY.formatValue(Math.abs(remaining)));
                            }
                            else {
                                btn_Valider.setText("A rendre : " + Formats.CURRENCY.formatValue(Math.abs(remaining)));
                            }
                           accepted = true;
                        }
                        else {
                            total_pane.getChildren().clear();
                            total_pane.add(btn_Valider, 0, 0);
                            btn_Valider.setText("Terminer");
                            accepted = true;
                        }
                        // Deleting a cashdro entry starts a CashDro payment operation for that
                        // entry's getPaid amount, which the polling task tracks like any payment.
                        if (paymentInfo.getName().equalsIgnoreCase("cashdro")) {
                            doPaymentOnCashDro(paymentInfo.getPaid());
                        }
                 }
             });
              
             payment_pane.getChildren().add(panePayment);
         }
     }
     
     /**
      * Fixed-value buttons. Each call goes through addPayment in the current type, so in cb mode
      * add20 records a 20 cb entry.
      */
     public void add5(){
         addPayment(5.0);
     }
     public void add10(){
         addPayment(10.0);
     }
     public void add20(){
         addPayment(20.0);
     }
     public void add50(){
         addPayment(50.0);
     }
     public void add100(){
         addPayment(100.0);
     }
     
     public void add200(){
         addPayment(200.0);
     }
     
     
     /**
      * Pays the amount typed on the keypad or prefilled by cb and cheque, and ignores an empty
      * amount. A comma is replaced by a point so that Double.parseDouble accepts it: "12,50"
      * becomes 12.5, and text like "5." parses as 5.0.
      */
     public void addTotal(){
         if (!label_price.getText().isEmpty()) {
             String replace = label_price.getText().replace(',', '.');
             double m_dPaid = Double.parseDouble(replace);
             // In cashdro mode the loading label replaces the scan area before the amount is
             // recorded.
             if (typePayment.equalsIgnoreCase("cashdro")) {
                 trScan_pane.getChildren().clear();
                 trScan_pane.getChildren().add(loadingCashDro);
                 trScan_pane.setVisible(true);
                 loadingCashDro.setVisible(true);
                 System.out.println("la mmmmmmmmmmmmmmmmmmmmmmmmmm");
             }
             addPayment(m_dPaid);
         }
     }
     
     /**
      * Refreshes slot 0 with the current list before returning it; slot 1 is true only after
      * Valider.
      */
     public Object[] getResult(){
         result[0] = m_aPaymentInfo;
         return result  ;
     }     

    public void insertTR() {
        
    }
    
    /**
     * Starts a CashDro sale for the amount in montant_text and, when the device answers with code
     * 1, polls it on a daemon thread. Pay is disabled and cancel and finish are enabled before the
     * call, so the operator can stop the sale while the task runs.
     */
    public void doSaleOnCashDro() {
        payButton.setDisable(true);
        cancelButton.setDisable(false);
        finishButton.setDisable(false);
        
        String replace = montant_text.getText().replace(',', '.');
        double m_dPaid = Double.parseDouble(replace);
        
        JSONObject operationResult = cashDro.doSale("1", "Lucas ", m_dPaid);

        if (operationResult.getInt("code") == 1) {
            trScan_pane.getChildren().clear();
            trScan_pane.getChildren().add(bar);
            new NotifyWindow(new JFrame(), NotifyType.SUCCESS_NOTIFICATION, "Commande enregistré dans CashDro.",   1500, NPosition.BOTTOM_RIGHT);
            
            // The data field of the response is the operation id that the task polls and later
            // ends, cancels or marks as imported.
            idOperationCashDro = operationResult.getString("data") ;
            cheacker = new OperationCheackerSales(idOperationCashDro,"sale");
            // The binding lets the bar follow the updateProgress calls made from the task's
            // thread.
            bar.progressProperty().bind(cheacker.progressProperty());
            cheackerThread = new Thread(cheacker);
            // A daemon thread, so this polling does not keep the JVM running at exit.
            cheackerThread.setDaemon(true);
            cheackerThread.start();
            
        }
    }
    
    private Thread cheackerThread;
    
    /**
     * Starts a CashDro payment operation for total and polls it; it is called from the close
     * handler and when a cashdro entry is deleted. Pay, cancel and finish are all disabled, so the
     * operator has no button to stop this operation.
     */
    public void doPaymentOnCashDro(double total) {
        payButton.setDisable(true);
        cancelButton.setDisable(true);
        finishButton.setDisable(true);
        JSONObject operationResult = cashDro.doPayment("1", "Lucas ", total);

        if (operationResult.getInt("code") == 1) {
            
            trScan_pane.getChildren().clear();
            trScan_pane.getChildren().add(bar);
            
            new NotifyWindow(new JFrame(), NotifyType.WARNING_NOTIFICATION, "Payement en cours .",   4000, NPosition.BOTTOM_RIGHT);
            
            idOperationCashDro = operationResult.getString("data") ;
            cheacker = new OperationCheackerSales(idOperationCashDro,"payment");
            bar.progressProperty().bind(cheacker.progressProperty());
            cheackerThread = new Thread(cheacker);
            // Not a daemon thread, so the JVM keeps running while this payment is still being
            // polled, even after the window has closed.
            cheackerThread.setDaemon(false);
            cheackerThread.start();
            
        }
    }
    
    /**
     * cancelType has to be set before cancel(), because cancelled() reads it to choose between
     * ending and cancelling the operation on the device. Task.cancel interrupts the polling
     * thread, which breaks it out of Thread.sleep. It requires a task to have been created.
     */
    public void cancelCashDroSale() {
        cancelType="C";
        cheacker.cancel();
    }
    
    /**
     * Finish path: the device operation is ended rather than cancelled, and the net amount counted
     * so far is recorded as a payment.
     */
    public void finishCashDroSale() {
        
        cancelType="F";
        cheacker.cancel();
    }
    
    
    /**
     * Background task that polls one CashDro operation once a second and pushes its progress and
     * totals to the UI. It ends in succeeded when the device reports state F, or in cancelled when
     * it is stopped from this controller.
     */
    private class OperationCheackerSales extends Task<Void> { 
        String operationId = "";
        String operationType = "" ;
        /**
         * Totals as last reported by the device. Each display divides them by 100, so a reported
         * 1250 shows as 12.50.
         */
        double totalIn = 0 ;
        double totalOut = 0 ;
        double total = 0 ;
        
        
        public OperationCheackerSales(String operationId,String operationType) {
            this.operationId = operationId;
            this.operationType = operationType;
        }
        
        @Override
        protected Void call() throws Exception {
            JSONObject op = null ;
            boolean bol = true ;
            cashDro.test = 1;
            // poll the CashDro every second until the operation reaches state F
            while (bol&&!this.isCancelled()) {
                Thread.sleep(1000);
                op = cashDro.checkOperationStatus(operationId);
                System.out.println(" op " + op);          
                // A null status skips this round, state check included, so polling continues until
                // a later answer or until the task is cancelled.
                if (op == null) {
                    continue;
                }
                
                if (operationType.equals("sale")) {
                    totalIn = op.getDouble("totalin");
                    totalOut = op.getDouble("totalout");
                    total = op.getDouble("total"); 
                    // For a sale, progress is the money taken in against the total, and the bar
                    // stays at full once more than the total has come in. Example: a total of 2000
                    // with 2500 taken in gives progress 1, and the labels show 25.00 in and -5.00
                    // still to pay.
                    if (totalIn <= total) {
                        updateProgress(totalIn, total);

                        Platform.runLater(new Runnable() {
                            @Override
                            public void run()  {
                                totalIn_label.setText(Formats.CURRENCY.formatValue(totalIn / 100));
                                totalRest_label.setText(Formats.CURRENCY.formatValue((total - totalIn) / 100));

                            }
                        });
                       
                    }
                    else {
                        updateProgress(total, total);

                        Platform.runLater(new Runnable() {
                            @Override
                            public void run()  {
                                totalIn_label.setText(Formats.CURRENCY.formatValue(totalIn / 100));
                                totalRest_label.setText(Formats.CURRENCY.formatValue((total - totalIn) / 100));

                            }
                        });
                    }
                }
                else if (operationType.equals("payment")) {
                    // For a payment, progress is the money given out against the total, and
                    // montant_text shows the total being paid.
                    totalIn = op.getDouble("totalin");
                    totalOut = op.getDouble("totalout");
                    total = op.getDouble("total"); 
                    
                    
                    updateProgress(totalOut, total);
                    
                    Platform.runLater(new Runnable() {
                        @Override
                        public void run()  {
                            montant_text.setText(Formats.DOUBLE.formatValue(total / 100));
                            totalIn_label.setText(Formats.CURRENCY.formatValue(total / 100));
                            totalRest_label.setText(Formats.CURRENCY.formatValue((total - totalOut) /100));

                        }
                    });
                }
                       
                System.out.println("*******************************" + op.getString("state") );
                // State F, compared ignoring case, ends the loop; call then returns normally and
                // the task moves on to succeeded.
                if (op.getString("state").equalsIgnoreCase("F")){
                    
                    break;
                }
            }
            
          
            
           return null ;
        }
        
        /**
         * Delegates unchanged to Task.updateProgress, which sets the progress property that bar is
         * bound to.
         */
        @Override
        protected void updateProgress(double workDone, double max) {
            super.updateProgress(workDone, max);
        }

        /**
         * Task calls this on the FX thread after cancel(), so the UI changes here need no
         * runLater. With cancelType F the operation is ended on the device, and the net amount,
         * totalIn minus totalOut divided by 100, is added as a payment when it is positive;
         * otherwise the operation is cancelled on the device. Either way it is marked imported and
         * the panel is reset from remaining.
         */
        @Override
        protected void cancelled() {
        
            if (cancelType.equals("F")) {
                cashDro.doEndFinish(operationId);
                cashDro.setOperationImported(operationId);
                trScan_pane.getChildren().clear();
                trScan_pane.getChildren().add(loadingCashDro);
                // Example: 1500 taken in and 200 given out show 13.00, and a 13.00 payment is
                // recorded under the current typePayment.
                loadingCashDro.setText("L'operation est arrêtée à " + Formats.CURRENCY.formatValue((totalIn-totalOut)/100));
                loadingCashDro.setStyle("-fx-text-fill: red ;");
                if ((totalIn-totalOut)>0) {
                    addPayment((totalIn-totalOut)/100);
                }
            }
            else {
                trScan_pane.getChildren().clear();
                trScan_pane.getChildren().add(loadingCashDro);
                loadingCashDro.setText("L'operation est annulée ");
                loadingCashDro.setStyle("-fx-text-fill: red ;");
                cashDro.doEndCancel(operationId);
                cashDro.setOperationImported(operationId);
            }
            // remaining already includes any payment just added, so pay is enabled again only if
            // money is still due.
            if (remaining>0) {
                payButton.setDisable(false);
                montant_text.setText(Formats.DOUBLE.formatValue(remaining));
            }
            else {
                montant_text.setText(Formats.DOUBLE.formatValue(0));
            }
            // The panel labels are reset here in the plain number format, whereas polling uses the
            // currency format.
            totalRest_label.setText(Formats.DOUBLE.formatValue(remaining));
            totalIn_label.setText(Formats.DOUBLE.formatValue(0));
            cancelButton.setDisable(true);
            finishButton.setDisable(true);
           
            super.cancelled(); 
        }

        /**
         * Task calls this after call returns, once the device has reached state F. For a sale, the
         * full reported total divided by 100 is added as a payment; for a payment, only the label
         * changes.
         */
        @Override
        protected void succeeded() {
            // The UI work is queued with runLater, so it runs after this method returns and after
            // setOperationImported.
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    cancelButton.setDisable(true);
                    finishButton.setDisable(true);
                    trScan_pane.getChildren().clear();
                    trScan_pane.getChildren().add(loadingCashDro);
                    if (remaining>0) {
                        payButton.setDisable(false);
                        montant_text.setText(Formats.DOUBLE.formatValue(remaining));
                    }
                    else {
                        montant_text.setText(Formats.DOUBLE.formatValue(0));
                    }
                    
                    if (operationType.equals("payment")) {
                        loadingCashDro.setText("Fin de payement en CashDro");
                    }
                    else {
                        // The amount recorded is the reported total, not totalIn, so a total of
                        // 2000 records 20.00 even if more money was inserted.
                        addPayment(total/100);
                        loadingCashDro.setText("Fin d'encaissement en CashDro");
                    }
                    
                    loadingCashDro.setStyle("-fx-text-fill: white ;");
                }
            });
            cashDro.setOperationImported(operationId);
            super.succeeded();
        }
    } 
    
    
}
