package com.telvozo.controllers;

import com.telvozo.basic.BasicException;
import com.telvozo.pos.forms.AppLocal;
import com.telvozo.pos.forms.AppUser;
import com.telvozo.pos.forms.JRootApp;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.stage.WindowEvent;

/**
 * Screen shown to a cashier whose register is closed: it opens the register with a counted float
 * through the open-register dialog, or goes back to the start screen.
 */
public class caisseFermeController {

    private int role;
    private JRootApp app;
    private AppUser user;
    private Scene scene;

    /**
     * The role and user are handed on to the open-register dialog, which opens the main view for
     * them once the register is open.
     */
    public void init(int role, JRootApp app, AppUser user, Scene scene) {
        this.role = role;
        this.app = app;
        this.user = user;
        this.scene = scene;
    }

    /**
     * Shows the open-register keypad as a modal dialog over this screen.
     */
    @FXML
    private void openCaisse() {
        try {
            FXMLLoader loader = new FXMLLoader();
            Parent rootNode = loader.load(getClass().getResourceAsStream("/fxml/open_caisse.fxml"));
            openCaisseController controller = loader.getController();
            Scene scenePop = new Scene(rootNode, 400, 500);
            scenePop.getStylesheets().add("/styles/styles.css");
            final Stage modalStage = new Stage();
            modalStage.setTitle("Ouverture de caisse");
            modalStage.setScene(scenePop);
            // initOwner, initModality and initStyle must come before show. APPLICATION_MODAL
            // blocks every other window of the application until the dialog closes.
            modalStage.initOwner(scene.getWindow());
            modalStage.initModality(Modality.APPLICATION_MODAL);
            modalStage.initStyle(StageStyle.UTILITY);
            modalStage.setAlwaysOnTop(true);
            // Initialized before show so the keypad is ready when it appears; this screen's scene
            // is passed, not the dialog's.
            controller.init(modalStage, scene, role, app, user);
            modalStage.show();
            // Listed while open; the handler below takes it off again once it is hidden, however
            // it is closed.
            AppLocal.listPopUp.add(modalStage);
            modalStage.setOnHidden(new EventHandler<WindowEvent>() {
                @Override
                public void handle(WindowEvent event) {
                    AppLocal.listPopUp.remove(modalStage);
                }
            });
        } catch (IOException | BasicException ex) {
            // On failure no dialog opens and only a log entry remains.
            Logger.getLogger(caisseFermeController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Leaves without opening the register; closeAppView brings back the start screen.
     */
    @FXML
    private void back() {
        app.closeAppView();
    }

}
