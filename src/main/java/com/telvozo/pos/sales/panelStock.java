/*
 * Hosts a JavaFX stock screen inside a Swing panel. The constructor gives the panel a
 * BorderLayout. init then loads the FXML layout, takes the StockController it declares and builds
 * a Scene sized to the screen with two stylesheets. It passes the application and scene to the
 * controller, then places the scene in a JFXPanel at the center. activate does nothing and
 * deactivate always returns true, so the screen is built once, in init.
 */
package com.telvozo.pos.sales;

import com.telvozo.basic.BasicException;
import com.telvozo.controllers.StockController;
import com.telvozo.pos.config.JCaissePanel;
import com.telvozo.pos.forms.AppView;
import com.telvozo.pos.forms.BeanFactoryApp;
import com.telvozo.pos.forms.BeanFactoryException;
import com.telvozo.pos.forms.JPanelView;
import com.telvozo.pos.util.AppVarUtils;

import java.awt.BorderLayout;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.embed.swing.JFXPanel;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class panelStock extends JPanel
        implements JPanelView, BeanFactoryApp {

    protected AppView m_App;

    private StockController controller;

    /**
     * Creates new form panelStock
     */
    public panelStock() {

        initComponents();

    }

    public void init(AppView app) throws BeanFactoryException {
        this.m_App = app;
        try {
            m_App = app;
            FXMLLoader loader = new FXMLLoader();

            Parent rootNode = loader.load(getClass().getResourceAsStream("/fxml/stock.fxml"));

            // The controller is the instance FXMLLoader created while loading, so it can only be
            // read after load returns; a controller of another type makes this cast throw
            // ClassCastException, which the catch below does not handle.
            controller = (StockController) loader.getController();


            Scene scene = new Scene(rootNode,
                    AppVarUtils.getScreenDimension().getWidth(),
                    AppVarUtils.getScreenDimension().getHeight()
            );
            scene.getStylesheets().add("/styles/styles.css");
            scene.getStylesheets().add("/styles/app.css");

            controller.initialize(m_App, scene);

            JFXPanel fxPanel = new JFXPanel();
            fxPanel.setScene(scene);

            this.add(fxPanel, BorderLayout.CENTER);
        } catch (IOException | BasicException ex) {
            Logger.getLogger(JCaissePanel.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public Object getBean() {
        return this;
    }

    public JComponent getComponent() {
        return this;
    }

    public void activate() throws BasicException {
    }

    public boolean deactivate() {
        return true;
    }

    @Override
    public String getTitle() {
        return "Stock";
    }

    private void initComponents() {

        this.setLayout(new BorderLayout());

    }

}
