/*
 * Drives the start screen, which shows a logo, two role buttons and an exit action. Each role
 * button loads the shared login FXML into a full-screen scene with the common stylesheet. It then
 * hands the new LoginController the app, the role constant and this screen's own scene, so that
 * its back() can return here. exit records a journal event before ending the process.
 */
package com.telvozo.controllers;

import com.telvozo.pos.forms.JRootApp;
import com.telvozo.pos.util.AppVarUtils;
import com.telvozo.pos.util.Event;
import com.telvozo.pos.util.Journal;

import java.io.IOException;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.embed.swing.JFXPanel;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

public class RootAppController {

    private JRootApp app;

    private int role;
    private final int MANAGER = 1;
    private final int CAISSIER = 2;
    @FXML
    private ImageView logo;
    /**
     * The start scene passed in by init. Login screens receive it as their return target.
     */
    private Scene scene;
    @FXML
    Button btn_exit;

    /**
     * Must run after FXML loading because it fills the injected logo and btn_exit. Both images
     * load from the classpath.
     */
    public void init(JRootApp app, Scene scene) {
        this.app = app;

        Image img_logo = new Image(getClass().getResourceAsStream("/images/chef.png"));
        logo.setSmooth(true);
        logo.setPreserveRatio(true);
        logo.setImage(img_logo);

        this.scene = scene;
        Image image = new Image(getClass().getResourceAsStream("/com/telvozo/images/exit.png"));
        btn_exit.setGraphic(new ImageView(image));
    }

    @FXML
    private void toLoginManager(ActionEvent actionEvent) throws IOException {
        // Records the last role chosen here. The login controller receives the constant directly,
        // not this field.
        role = MANAGER;

        String fxmlFilelogin = "/fxml/login/login.fxml";
        FXMLLoader loaderLogin = new FXMLLoader();
        Parent rootNodeLogin = loaderLogin.load(getClass().getResourceAsStream(fxmlFilelogin));
        // The scene is sized to the AppVarUtils screen dimension and styled with the same
        // stylesheet as the other screens.
        Scene scene2 = new Scene(rootNodeLogin, AppVarUtils.getScreenDimension().getWidth(), AppVarUtils.getScreenDimension().getHeight());
        scene2.getStylesheets().add("/styles/styles.css");
        LoginController controller = (LoginController) loaderLogin.getController();
        // Passing this screen's scene lets the login keypad's back button restore it without
        // reloading the start FXML.
        controller.init(app, MANAGER, scene);
        JFXPanel fXPanel = app.getFxPanel();
        fXPanel.setScene(scene2);

    }

    @FXML
    private void toLoginCaissier(ActionEvent actionEvent) throws IOException {
        try {
            role = CAISSIER;

            String fxmlFilelogin = "/fxml/login/login.fxml";
            FXMLLoader loaderLogin = new FXMLLoader();
            Parent rootNodeLogin = loaderLogin.load(getClass().getResourceAsStream(fxmlFilelogin));
            Scene scene2 = new Scene(rootNodeLogin, AppVarUtils.getScreenDimension().getWidth(), AppVarUtils.getScreenDimension().getHeight());
            scene2.getStylesheets().add("/styles/styles.css");
            LoginController controller = (LoginController) loaderLogin.getController();
            controller.init(app, CAISSIER, scene);
            app.getFxPanel().setScene(scene2);
        } catch (IOException iOException) {
            iOException.printStackTrace();
        }

    }

    public void exit() {
        try {
            // The event, code 40, is stamped with the current time. A failure to write it is
            // logged and does not stop the shutdown.
            Journal.writeToJET(new Event(40, "Arret de l'application", " ", " ", new Date().getTime(), " "));
        } catch (Exception ex) {
            Logger.getLogger(RootAppController.class.getName()).log(Level.SEVERE, null, ex);
        }
        System.exit(0);
    }

}
