/*
 * Hosts the JavaFX statistics screen inside a Swing panel and refreshes it on activation. init
 * sets a BorderLayout, loads the FXML layout and keeps its StatsController. It then builds a
 * screen-sized Scene with four stylesheets, lets the controller initialize against the application
 * and scene, and embeds the scene in a JFXPanel. Each activate call runs initalizeAction and, from
 * the second call on, also queues initializer on the JavaFX thread.
 */
package com.telvozo.pos.statistic;

import com.telvozo.basic.BasicException;
import com.telvozo.controllers.StatsController;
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
 * @brief Look /src/main/resources/fx/templates/stats/index.fxml to found main
 * javafx interface
 */
public class JPanelStats extends JPanel implements JPanelView, BeanFactoryApp {

    protected AppView m_App;

    protected StatsController m_statsController;

    /**
     * Counts activate calls over the panel's life; it is never reset, so it only serves to tell
     * the first activation from the later ones.
     */
    private int number_call = 0;

    @Override
    public String getTitle() {
        return "Statistiques";
    }

    @Override
    public void activate() throws BasicException {

        // From the second activation on, the charts are re-initialized
        this.number_call++;

        this.m_statsController.initalizeAction();

        System.out.println("Number Call " + this.number_call);

        if (this.number_call >= 2) {
            // runLater returns at once, so initializer runs on the JavaFX application thread after
            // activate has returned, and after the initalizeAction call above.
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    m_statsController.initializer();
                }
            });
        }

    }

    @Override
    public boolean deactivate() {
        return true;
    }

    @Override
    public JComponent getComponent() {
        return this;
    }

    @Override
    public void init(AppView app) throws BeanFactoryException {

        this.m_App = app;
        // The layout must be set before the JFXPanel is added with BorderLayout.CENTER below.
        setLayout(new BorderLayout());

        try {
            FXMLLoader loader = new FXMLLoader();
            Parent rootNode = loader.load(getClass().getResourceAsStream("/fx/templates/stats/index.fxml"));
            m_statsController = (StatsController) loader.getController();
            Scene scene = new Scene(rootNode,
                    AppVarUtils.getScreenDimension().getWidth(),
                    AppVarUtils.getScreenDimension().getHeight()
            );
            scene.getStylesheets().add("/styles/bootstrap3.css");
            scene.getStylesheets().add("/styles/styles.css");
            scene.getStylesheets().add("/styles/helpers.css");
            // JavaFX applies stylesheets in list order, so for equally specific rules app.css
            // overrides the three added before it.
            scene.getStylesheets().add("/styles/app.css");

            m_statsController.initialize(m_App, scene);

            JFXPanel fxPanel = new JFXPanel();
            fxPanel.setScene(scene);

            this.add(fxPanel, BorderLayout.CENTER);
        } catch (IOException | BasicException ex) {
            Logger.getLogger(JPanelStats.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    @Override
    public Object getBean() {
        return this;
    }
}
