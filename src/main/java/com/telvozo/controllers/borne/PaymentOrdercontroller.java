package com.telvozo.controllers.borne;

import com.telvozo.basic.BasicException;
import com.telvozo.pos.forms.AppLocal;
import com.telvozo.pos.forms.JRootApp;
import com.telvozo.pos.util.AppVarUtils;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Label;

/**
 * Controller for the kiosk's payment type page: the customer chooses to pay in cash or by card.
 * The choice is kept as the kiosk ticket's payment mode ("cash", "cb", as the till stores
 * them) and the order summary opens; the order is paid at the counter.
 */
public class PaymentOrdercontroller {

    private JRootApp m_App;
    /**
     * The catalogue's scene, to go back to it.
     */
    private Scene catalogScene;
    @FXML
    Label total_order_label;

    public void initialize(JRootApp app, Scene scene) throws BasicException {
        m_App = app;
        catalogScene = scene;
        // Needs AppLocal.ticketBorne, which the order type page creates; when it is null this line
        // fails.
        total_order_label.setText("Total : " + AppLocal.ticketBorne.printTotal());
    }

    @FXML
    public void payCash() {
        choosePayment("cash");
    }

    @FXML
    public void payCard() {
        choosePayment("cb");
    }

    /**
     * Back to the catalogue, as it was left.
     */
    @FXML
    public void back() {
        m_App.getFxPanel().setScene(catalogScene);
    }

    /**
     * Keeps the payment mode on the kiosk ticket and shows the summary, which gets the catalogue's
     * scene to go back to.
     */
    private void choosePayment(String modePayment) {
        // Set before the summary loads, and kept even if loading the summary fails.
        AppLocal.ticketBorne.setModePayment(modePayment);
        try {
            FXMLLoader loader = new FXMLLoader();
            // Loaded from a stream with no location set on the loader, so relative locations in
            // the FXML cannot be resolved.
            Parent rootNode = loader.load(getClass().getResourceAsStream(AppVarUtils.FX_VIEW_BORNE_SUMMARY));
            SummaryOrdercontroller controller = loader.getController();
            Scene summaryScene = new Scene(rootNode, AppVarUtils.getScreenDimension().getWidth(), AppVarUtils.getScreenDimension().getHeight());
            summaryScene.getStylesheets().add(AppVarUtils.FX_STYLESHEET_DEFAULT);
            summaryScene.getStylesheets().add(AppVarUtils.FX_STYLESHEET_APP);
            // The catalogue's scene, not this page's, is handed on, so the summary goes back to
            // the catalogue.
            controller.initialize(m_App, catalogScene);
            // Shown only after initialize succeeded; on failure the payment page stays.
            m_App.getFxPanel().setScene(summaryScene);
        } catch (BasicException | IOException ex) {
            // Errors are only logged and the customer stays on this page.
            Logger.getLogger(PaymentOrdercontroller.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
}
