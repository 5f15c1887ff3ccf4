package com.telvozo.controllers.borne;

import com.telvozo.basic.BasicException;
import com.telvozo.pos.forms.AppLocal;
import com.telvozo.pos.forms.JRootApp;
import com.telvozo.pos.ticket.TicketInfo;
import com.telvozo.pos.util.AppVarUtils;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;

/**
 * Controller for the kiosk's order type page: the customer chooses to eat in or take away, which
 * starts a new kiosk ticket of that type and opens the catalogue.
 */
public class TypeOrdercontroller {

    private JRootApp m_App;

    public void initialize(JRootApp app, Scene scene) throws BasicException {
        m_App = app;
    }

    @FXML
    public void chooseSurPlace() {
        chooseType("Sur Place");
    }

    @FXML
    public void chooseEmporter() {
        chooseType("A Emporter");
    }

    /**
     * Back to the kiosk home page.
     */
    @FXML
    public void back() {
        m_App.showBorne();
    }

    /**
     * Starts the kiosk ticket with the order type and shows the catalogue in a scene of its own,
     * which the catalogue's controller receives.
     */
    private void chooseType(String type) {
        // A new ticket on each choice, replacing any earlier kiosk ticket.
        AppLocal.ticketBorne = new TicketInfo();
        AppLocal.ticketBorne.setType(type);
        try {
            FXMLLoader loader = new FXMLLoader();
            Parent rootNode = loader.load(getClass().getResourceAsStream(AppVarUtils.FX_VIEW_BORNE_CATALOG));
            CatalogueController controller = loader.getController();
            // Sized to the whole screen, like the other kiosk pages.
            Scene catalogScene = new Scene(rootNode, AppVarUtils.getScreenDimension().getWidth(), AppVarUtils.getScreenDimension().getHeight());
            catalogScene.getStylesheets().add(AppVarUtils.FX_STYLESHEET_DEFAULT);
            catalogScene.getStylesheets().add(AppVarUtils.FX_STYLESHEET_APP);
            // The controller gets its own scene, which the later pages use to come back to the
            // catalogue.
            controller.initialize(m_App, catalogScene);
            m_App.getFxPanel().setScene(catalogScene);
        } catch (BasicException | IOException ex) {
            // On failure the new ticket is already set but the catalogue does not open; the page
            // stays.
            Logger.getLogger(TypeOrdercontroller.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
}
