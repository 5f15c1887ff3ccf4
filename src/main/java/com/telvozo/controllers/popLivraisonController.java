/*
 * A JavaFX controller for the delivery-details dialog, which picks a delivery driver, a delivery
 * time and one of five payment modes. init fills the driver combo, copies the incoming values into
 * a four-slot result, preselects the combos and puts an icon on each payment button. It then
 * highlights the button that matches the given mode, with null counted as cash. Each select method
 * records its mode code in typePayment and switches the CSS classes, so that its own button alone
 * carries "btn_payment_selected" and the other four carry "btn_payment". valider copies the
 * current choices into result and closes the stage. The caller reads getResult.
 */
package com.telvozo.controllers;

import com.telvozo.pos.ticket.LivreurInfo;

import java.util.List;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.stage.Stage;

public class popLivraisonController {

    private Stage stage;

    @FXML
    Button btn_cach;
    @FXML
    Button btn_cb;
    @FXML
    Button btn_tr;
    @FXML
    Button btn_free;
    @FXML
    Button btn_cheque;
    /**
     * Holds one of "cash", "cb", "ticketresto", "free" or "cheque", as set by the select methods.
     * If init receives a mode that is none of these, no select method runs and this stays null
     * until a button is pressed.
     */
    private String typePayment;
    /**
     * Slots are [0] LivreurInfo, [1] payment mode string, [2] delivery time string and [3] a
     * Boolean. init fills them with its arguments, so a dialog closed without valider gives the
     * caller back what it passed in, with slot 3 holding the update argument.
     */
    private Object[] result;

    private List<LivreurInfo> livreurs;

    private ObservableList<LivreurInfo> data;

    @FXML
    ComboBox livreurCombo;

    @FXML
    ComboBox ftempsCombo;

    public void init(Stage stage, List<LivreurInfo> listLivreurs, LivreurInfo livreur, String tempsLV, String modePayment, boolean update) {
        this.stage = stage;
        livreurs = listLivreurs;
        // The driver list is wrapped in an observable list because ComboBox.setItems takes an
        // ObservableList.
        data = FXCollections.observableArrayList(livreurs);
        livreurCombo.setItems(data);
        result = new Object[4];
        result[0] = livreur;
        result[1] = modePayment;
        result[2] = tempsLV;
        result[3] = update;
        // The time and driver are preselected by value, so the dialog opens showing the current
        // delivery settings.
        ftempsCombo.getSelectionModel().select(tempsLV);
        livreurCombo.getSelectionModel().select(livreur);

        // The icon paths start with "/", so getResourceAsStream resolves them from the classpath
        // root and not from this class's package.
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
        // The parameter is reassigned only after result[1] has been set from it. A null mode
        // therefore highlights cash, while result[1] stays null until valider writes typePayment.
        modePayment = modePayment == null ? "cash" : modePayment;
        // A string that matches no case selects no button and leaves typePayment unset.
        switch (modePayment) {
            case "cash":
                selectCash();
                break;
            case "cb":
                selectCB();
                break;
            case "ticketresto":
                selectTR();
                break;
            case "free":
                selectFree();
                break;
            case "cheque":
                selectCheque();
                break;
        }
    }

    public void valider() {

        // There is no null check here: a combo with no selection stores null in result[0] or
        // result[2], and the dialog still closes.
        LivreurInfo livreur = (LivreurInfo) livreurCombo.getSelectionModel().getSelectedItem();
        String time = (String) ftempsCombo.getSelectionModel().getSelectedItem();
        result[0] = livreur;
        result[1] = typePayment;
        result[2] = time;
        // Slot 3 becomes true on every validation, whatever update value init received.
        result[3] = true;
        stage.close();

    }

    public Object[] getResult() {
        return result;
    }

    /**
     * All five select methods follow one pattern. They swap "btn_payment" for
     * "btn_payment_selected" on their own button and the reverse on the other four. The contains
     * checks come before each add so that a class is never listed twice. With a duplicate, a
     * single remove would leave one copy behind.
     */
    public void selectCash() {
        typePayment = "cash";

        // Checking first makes the method idempotent: pressing cash twice leaves the style list
        // the same as pressing it once.
        if (btn_cach.getStyleClass().contains("btn_payment")) {
            btn_cach.getStyleClass().remove("btn_payment");
        }
        if (!btn_cach.getStyleClass().contains("btn_payment_selected")) {
            btn_cach.getStyleClass().add("btn_payment_selected");
        }

        if (btn_cb.getStyleClass().contains("btn_payment_selected")) {
            btn_cb.getStyleClass().remove("btn_payment_selected");
        }
        if (!btn_cb.getStyleClass().contains("btn_payment")) {
            btn_cb.getStyleClass().add("btn_payment");
        }

        if (btn_tr.getStyleClass().contains("btn_payment_selected")) {
            btn_tr.getStyleClass().remove("btn_payment_selected");
        }
        if (!btn_tr.getStyleClass().contains("btn_payment")) {
            btn_tr.getStyleClass().add("btn_payment");
        }

        if (btn_free.getStyleClass().contains("btn_payment_selected")) {
            btn_free.getStyleClass().remove("btn_payment_selected");
        }
        if (!btn_free.getStyleClass().contains("btn_payment")) {
            btn_free.getStyleClass().add("btn_payment");
        }

        if (btn_cheque.getStyleClass().contains("btn_payment_selected")) {
            btn_cheque.getStyleClass().remove("btn_payment_selected");
        }
        if (!btn_cheque.getStyleClass().contains("btn_payment")) {
            btn_cheque.getStyleClass().add("btn_payment");
        }

    }

    /**
     * Same pattern as selectCash, with btn_cb highlighted and the code "cb".
     */
    public void selectCB() {
        typePayment = "cb";

        if (btn_cach.getStyleClass().contains("btn_payment_selected")) {
            btn_cach.getStyleClass().remove("btn_payment_selected");
        }
        if (!btn_cach.getStyleClass().contains("btn_payment")) {
            btn_cach.getStyleClass().add("btn_payment");
        }

        if (btn_cb.getStyleClass().contains("btn_payment")) {
            btn_cb.getStyleClass().remove("btn_payment");
        }
        if (!btn_cb.getStyleClass().contains("btn_payment_selected")) {
            btn_cb.getStyleClass().add("btn_payment_selected");
        }

        if (btn_tr.getStyleClass().contains("btn_payment_selected")) {
            btn_tr.getStyleClass().remove("btn_payment_selected");
        }
        if (!btn_tr.getStyleClass().contains("btn_payment")) {
            btn_tr.getStyleClass().add("btn_payment");
        }

        if (btn_free.getStyleClass().contains("btn_payment_selected")) {
            btn_free.getStyleClass().remove("btn_payment_selected");
        }
        if (!btn_free.getStyleClass().contains("btn_payment")) {
            btn_free.getStyleClass().add("btn_payment");
        }

        if (btn_cheque.getStyleClass().contains("btn_payment_selected")) {
            btn_cheque.getStyleClass().remove("btn_payment_selected");
        }
        if (!btn_cheque.getStyleClass().contains("btn_payment")) {
            btn_cheque.getStyleClass().add("btn_payment");
        }

    }

    /**
     * Same pattern, with btn_tr highlighted and the code "ticketresto".
     */
    public void selectTR() {
        typePayment = "ticketresto";

        if (btn_cach.getStyleClass().contains("btn_payment_selected")) {
            btn_cach.getStyleClass().remove("btn_payment_selected");
        }
        if (!btn_cach.getStyleClass().contains("btn_payment")) {
            btn_cach.getStyleClass().add("btn_payment");
        }

        if (btn_cb.getStyleClass().contains("btn_payment_selected")) {
            btn_cb.getStyleClass().remove("btn_payment_selected");
        }
        if (!btn_cb.getStyleClass().contains("btn_payment")) {
            btn_cb.getStyleClass().add("btn_payment");
        }

        if (btn_tr.getStyleClass().contains("btn_payment")) {
            btn_tr.getStyleClass().remove("btn_payment");
        }
        if (!btn_tr.getStyleClass().contains("btn_payment_selected")) {
            btn_tr.getStyleClass().add("btn_payment_selected");
        }

        if (btn_free.getStyleClass().contains("btn_payment_selected")) {
            btn_free.getStyleClass().remove("btn_payment_selected");
        }
        if (!btn_free.getStyleClass().contains("btn_payment")) {
            btn_free.getStyleClass().add("btn_payment");
        }

        if (btn_cheque.getStyleClass().contains("btn_payment_selected")) {
            btn_cheque.getStyleClass().remove("btn_payment_selected");
        }
        if (!btn_cheque.getStyleClass().contains("btn_payment")) {
            btn_cheque.getStyleClass().add("btn_payment");
        }
    }

    /**
     * Same pattern, with btn_free highlighted and the code "free".
     */
    public void selectFree() {
        typePayment = "free";

        if (btn_cach.getStyleClass().contains("btn_payment_selected")) {
            btn_cach.getStyleClass().remove("btn_payment_selected");
        }
        if (!btn_cach.getStyleClass().contains("btn_payment")) {
            btn_cach.getStyleClass().add("btn_payment");
        }

        if (btn_cb.getStyleClass().contains("btn_payment_selected")) {
            btn_cb.getStyleClass().remove("btn_payment_selected");
        }
        if (!btn_cb.getStyleClass().contains("btn_payment")) {
            btn_cb.getStyleClass().add("btn_payment");
        }

        if (btn_tr.getStyleClass().contains("btn_payment_selected")) {
            btn_tr.getStyleClass().remove("btn_payment_selected");
        }
        if (!btn_tr.getStyleClass().contains("btn_payment")) {
            btn_tr.getStyleClass().add("btn_payment");
        }

        if (btn_free.getStyleClass().contains("btn_payment")) {
            btn_free.getStyleClass().remove("btn_payment");
        }
        if (!btn_free.getStyleClass().contains("btn_payment_selected")) {
            btn_free.getStyleClass().add("btn_payment_selected");
        }

        if (btn_cheque.getStyleClass().contains("btn_payment_selected")) {
            btn_cheque.getStyleClass().remove("btn_payment_selected");
        }
        if (!btn_cheque.getStyleClass().contains("btn_payment")) {
            btn_cheque.getStyleClass().add("btn_payment");
        }
    }

    /**
     * Same pattern, with btn_cheque highlighted and the code "cheque".
     */
    public void selectCheque() {
        typePayment = "cheque";

        if (btn_cach.getStyleClass().contains("btn_payment_selected")) {
            btn_cach.getStyleClass().remove("btn_payment_selected");
        }
        if (!btn_cach.getStyleClass().contains("btn_payment")) {
            btn_cach.getStyleClass().add("btn_payment");
        }

        if (btn_cb.getStyleClass().contains("btn_payment_selected")) {
            btn_cb.getStyleClass().remove("btn_payment_selected");
        }
        if (!btn_cb.getStyleClass().contains("btn_payment")) {
            btn_cb.getStyleClass().add("btn_payment");
        }

        if (btn_tr.getStyleClass().contains("btn_payment_selected")) {
            btn_tr.getStyleClass().remove("btn_payment_selected");
        }
        if (!btn_tr.getStyleClass().contains("btn_payment")) {
            btn_tr.getStyleClass().add("btn_payment");
        }

        if (btn_free.getStyleClass().contains("btn_payment_selected")) {
            btn_free.getStyleClass().remove("btn_payment_selected");
        }
        if (!btn_free.getStyleClass().contains("btn_payment")) {
            btn_free.getStyleClass().add("btn_payment");
        }

        if (btn_cheque.getStyleClass().contains("btn_payment")) {
            btn_cheque.getStyleClass().remove("btn_payment");
        }
        if (!btn_cheque.getStyleClass().contains("btn_payment_selected")) {
            btn_cheque.getStyleClass().add("btn_payment_selected");
        }
    }

}
