/*
 * Embeds a JavaFX screen in a Swing panel so the Swing frame can show it. init only queues the
 * FXML loading on the JavaFX thread, and activate queues each reload after it. Both tasks share
 * the controller field, which is left null when loading fails, so a later activation does nothing.
 */
package com.telvozo.pos.sales;

import com.telvozo.basic.BasicException;
import com.telvozo.controllers.StockHistoryController;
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
 * Swing host of the daily stock history (/fxml/stockHistory.fxml and its StockHistoryController),
 * beside panelStock. The scene is built once, on the JavaFX thread; each activation reloads the
 * history, so that the movements recorded meanwhile show.
 */
public class panelStockHistory extends JPanel implements JPanelView, BeanFactoryApp {

    protected AppView m_App;
    /**
     * Written and read only on the JavaFX thread.
     */
    private StockHistoryController controller;
    /**
     * Creating a JFXPanel starts the JavaFX runtime, which Platform.runLater needs before init can
     * queue the loading task.
     */
    private final JFXPanel fxPanel = new JFXPanel();

    public panelStockHistory() {
        setLayout(new BorderLayout());
        add(fxPanel, BorderLayout.CENTER);
    }

    @Override
    public void init(AppView app) throws BeanFactoryException {
        m_App = app;
        Platform.runLater(() -> {
            try {
                FXMLLoader loader = new FXMLLoader();
                Parent rootNode = loader.load(getClass().getResourceAsStream("/fxml/stockHistory.fxml"));
                StockHistoryController loaded = loader.getController();
                // The scene takes the full screen size, so the history fills the panel whatever
                // the frame size.
                Scene scene = new Scene(rootNode, AppVarUtils.getScreenDimension().getWidth(), AppVarUtils.getScreenDimension().getHeight());
                scene.getStylesheets().add(AppVarUtils.FX_STYLESHEET_DEFAULT);
                scene.getStylesheets().add(AppVarUtils.FX_STYLESHEET_APP);
                loaded.initialize(m_App, scene);
                // Set only after initialize returns, so a BasicException leaves the field null and
                // activate skips the reload.
                controller = loaded;
                fxPanel.setScene(scene);
            } catch (IOException | BasicException ex) {
                // The failure is only logged: the panel stays blank and init still returns
                // normally.
                Logger.getLogger(panelStockHistory.class.getName()).log(Level.SEVERE, null, ex);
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
                try {
                    // A load error is logged here, because the task runs after activate has
                    // returned and cannot reach its caller.
                    controller.load();
                } catch (BasicException ex) {
                    Logger.getLogger(panelStockHistory.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        });
    }

    @Override
    public boolean deactivate() {
        // Leaving the panel is never refused.
        return true;
    }

    @Override
    public String getTitle() {
        return "Historique du stock";
    }
}
