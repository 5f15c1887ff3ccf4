package com.telvozo.controllers.borne;

import com.telvozo.basic.BasicException;
import com.telvozo.pos.forms.AppLocal;
import com.telvozo.pos.forms.JRootApp;

import javafx.fxml.FXML;
import javafx.scene.Scene;

/**
 * Controller for the kiosk's cancel page: the customer confirms that the order is given up, which
 * drops the kiosk ticket and goes back to the home page, or goes back to the catalogue.
 */
public class CancelOrdercontroller {

    private JRootApp m_App;
    /**
     * The catalogue's scene, to go back to it.
     */
    private Scene catalogScene;

    public void initialize(JRootApp app, Scene scene) throws BasicException {
        m_App = app;
        catalogScene = scene;
    }

    /**
     * Drops the kiosk ticket (nothing of it was saved) and shows the home page.
     */
    @FXML
    public void confirmCancel() {
        // Cleared before showBorne so the home page starts with no ticket; the order type page
        // makes a new one.
        AppLocal.ticketBorne = null;
        m_App.showBorne();
    }

    /**
     * Back to the catalogue with the order as it was.
     */
    @FXML
    public void back() {
        // The same scene object is shown again, so the catalogue keeps its state.
        m_App.getFxPanel().setScene(catalogScene);
    }
}
