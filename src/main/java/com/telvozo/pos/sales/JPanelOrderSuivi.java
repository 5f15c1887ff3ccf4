package com.telvozo.pos.sales;

import com.telvozo.basic.BasicException;
import com.telvozo.controllers.SuiviController;
import com.telvozo.pos.forms.AppView;
import com.telvozo.pos.forms.BeanFactoryApp;
import com.telvozo.pos.forms.BeanFactoryException;
import com.telvozo.pos.forms.JPanelView;
import com.telvozo.pos.util.AppVarUtils;

import java.awt.BorderLayout;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Swing host of the order tracking screen (/fxml/suivi.fxml and its SuiviController). The scene
 * is built once, on the JavaFX thread; each activation reloads the view shown (or the call-centre
 * view when AppLocal.loadCallCenter asks for it).
 */
public class JPanelOrderSuivi extends JPanel implements JPanelView, BeanFactoryApp {

    protected AppView m_App;
    private SuiviController controller;
    /**
     * Creating a JFXPanel starts the JavaFX runtime, which the Platform.runLater in init needs.
     * That is why it is built with the panel.
     */
    private final JFXPanel fxPanel = new JFXPanel();

    public JPanelOrderSuivi() {
        setLayout(new BorderLayout());
        add(fxPanel, BorderLayout.CENTER);
    }

    @Override
    public void init(AppView app) throws BeanFactoryException {
        m_App = app;
        // The FXML and the scene must be built on the JavaFX thread, so init returns before either
        // exists.
        Platform.runLater(() -> {
            try {
                FXMLLoader loader = new FXMLLoader();
                Parent rootNode = loader.load(getClass().getResourceAsStream("/fxml/suivi.fxml"));
                SuiviController loaded = loader.getController();
                // The scene takes the whole screen's size, not this panel's.
                Scene scene = new Scene(rootNode, AppVarUtils.getScreenDimension().getWidth(), AppVarUtils.getScreenDimension().getHeight());
                scene.getStylesheets().add(AppVarUtils.FX_STYLESHEET_DEFAULT);
                scene.getStylesheets().add(AppVarUtils.FX_STYLESHEET_APP);
                loaded.init(m_App, scene);
                // Kept only once set up, so that activate finds no controller when it failed.
                controller = loaded;
                // The scene is shown only after the controller is set up, so when loading fails
                // the panel stays blank.
                fxPanel.setScene(scene);
            } catch (IOException | BasicException ex) {
                // A failure is only logged, and init itself never throws it.
                Logger.getLogger(JPanelOrderSuivi.class.getName()).log(Level.SEVERE, null, ex);
            }
        });
    }

    @Override
    public Object getBean() {
        return this;
    }

    @Override
    public JComponent getComponent() {
        return this;
    }

    /**
     * Runs after the scene is built, as both go through the JavaFX thread's queue in order.
     */
    @Override
    public void activate() throws BasicException {
        Platform.runLater(() -> {
            if (controller != null) {
                controller.load();
            }
        });
    }

    @Override
    public boolean deactivate() {
        // Leaving this view is never refused.
        return true;
    }

    @Override
    public String getTitle() {
        return "Suivi des commandes";
    }
}
