/*
 * Runs the PIN keypad screen that signs a user in for a chosen role. init stores the app, the role
 * and the scene to return to. writeNumber and deleteNumber keep the typed digits and the masked
 * label in step. login then looks the user up and picks the next screen from the role and the cash
 * register state: the main view, the register-closed screen, or a warning followed by a return to
 * the saved scene.
 */
package com.telvozo.controllers;

import com.telvozo.basic.BasicException;
import com.telvozo.pos.forms.AppLocal;
import com.telvozo.pos.forms.AppUser;
import com.telvozo.pos.forms.JRootApp;
import com.telvozo.pos.notify.NPosition;
import com.telvozo.pos.notify.NotifyType;
import com.telvozo.pos.notify.NotifyWindow;
import com.telvozo.pos.ticket.CaisseInfo;
import com.telvozo.pos.util.AppVarUtils;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

import javax.swing.JFrame;

public class LoginController {

    private JRootApp app;
    private Scene m_scene;
    @FXML
    private Label labelPassword;
    @FXML
    Button btn_back;
    /**
     * Holds the raw key texts. labelPassword shows only one star per press, and both are appended
     * and trimmed together.
     */
    private String password = "";
    /**
     * Set by init. In login it decides whether a closed register still lets the user through.
     */
    private int role;
    private final int MANAGER = 1;
    private final int CAISSIER = 2;
    private Scene scene;

    /**
     * Must run after FXML loading because it sets the graphic on btn_back. The scene kept here is
     * the one back() restores.
     */
    public void init(JRootApp app, int role, Scene scene) {
        this.app = app;

        this.role = role;
        this.scene = scene;
        Image image = new Image(getClass().getResourceAsStream("/com/telvozo/images/go_back_xhdpi.png"));
        btn_back.setGraphic(new ImageView(image));

    }

    @FXML
    private void writeNumber(ActionEvent actionEvent) {
        // Caps the entry at seven characters. For example, once seven one-digit keys are pressed,
        // further presses change neither the label nor password.
        if (password.length() < 7) {
            labelPassword.setText(labelPassword.getText() + "*");
            // Reads the digit from the text of the pressed button, so one handler serves every key
            // of the pad.
            password = password + ((Button) actionEvent.getSource()).getText();
        }
    }

    @FXML
    private void deleteNumber(ActionEvent actionEvent) {
        // The length check on the label keeps substring from failing on an empty entry. Each press
        // removes one star and one character of password together.
        if (labelPassword.getText().length() > 0) {

            labelPassword.setText(labelPassword.getText().substring(0, labelPassword.getText().length() - 1));
            password = password.substring(0, password.length() - 1);

        }

    }

    @FXML
    private void login(ActionEvent actionEvent) {
        if (labelPassword.getText().length() >= 0) {

            try {
                // The whole typed string is checked at once. The register info is read before the
                // null check but is used only for a recognized user.
                AppUser user = app.login(password);
                CaisseInfo caisse = app.getCaisse();
                if (user != null) {

                    if (caisse.isOuverte() || role == MANAGER) // Managers, or anyone when the cash register is open
                    {
                        // Opens the main view for this user and role, raises AppLocal.changeUser,
                        // then shows on the embedded panel whatever scene app reports as current
                        // after the view was opened.
                        app.openAppView(user, role,true);
                        AppLocal.changeUser = true;
                        app.getFxPanel().setScene(app.getCurrentScene());
                    } else {
                        // The register-closed screen is offered only when none of the isClotured
                        // checks for "j", "m" and "a" returns true. If any of them is true, the
                        // user gets a warning and goes back instead.
                        if (!app.getM_dlItems().isClotured("j") &&
                                !app.getM_dlItems().isClotured("m") &&
                                !app.getM_dlItems().isClotured("a")) {
                            
                            String fxmlFilelogin = "/fxml/error_caisse.fxml";
                            FXMLLoader loaderLogin = new FXMLLoader();        
                            Parent rootNodeLogin = loaderLogin.load(getClass().getResourceAsStream(fxmlFilelogin));
                            Scene sceneCaisse = new Scene(rootNodeLogin, AppVarUtils.getScreenDimension().getWidth(), AppVarUtils.getScreenDimension().getHeight());
                            sceneCaisse.getStylesheets().add("/styles/styles.css");
                            // The controller exists only after load() has run. It receives the
                            // role, app, user and its own scene so it can carry on from there.
                            caisseFermeController controller = (caisseFermeController) loaderLogin.getController();
                            controller.init(role, app, user, sceneCaisse);
                            app.getFxPanel().setScene(sceneCaisse);
                        }
                        else {
                            // The warning stays for 4000 ms while back() returns the panel to the
                            // scene given to init.
                            new NotifyWindow(new JFrame(), NotifyType.WARNING_NOTIFICATION, "la période est cloturé ,vous ne pouvez pas passer des commandes ", 4000, NPosition.CENTER);
                            back();
                        }
                        
                        
                    }

                    // Set for every recognized user, whichever branch ran, including the one that
                    // went back.
                    AppLocal.user = user;

                } else {
                    // A null user means the password matched no one; the keypad is cleared, so
                    // the next key press starts a new entry.
                    password = "";
                    labelPassword.setText("");
                    new NotifyWindow(new JFrame(), NotifyType.WARNING_NOTIFICATION, "Mot de passe incorrect, veuillez réessayer !", 1500, NPosition.CENTER);
                }
            } catch (BasicException ex) {
                // Failures of the login lookup or of loading the register screen are only logged,
                // and the typed entry is kept.
                Logger.getLogger(RootAppController.class.getName()).log(Level.SEVERE, null, ex);
            } catch (IOException ex) {
                Logger.getLogger(LoginController.class.getName()).log(Level.SEVERE, null, ex);
            }

        }

    }

    public void back() {
        System.out.println("++++++++++++++++++++++++++back");
        app.getFxPanel().setScene(scene);
    }

}
