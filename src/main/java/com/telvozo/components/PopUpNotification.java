package com.telvozo.components;

import com.telvozo.basic.BasicException;
import com.telvozo.pos.forms.AppLocal;
import com.telvozo.pos.forms.AppView;
import com.telvozo.pos.forms.DataLogicOrder;
import com.telvozo.pos.util.AppVarUtils;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

/**
 * The window telling the till that call-centre orders are waiting. It shows their number; "Voir"
 * marks them as notified and opens the call-centre view of the order tracking, "Fermer" only
 * closes the window.
 */
public class PopUpNotification {

    private static final double WIDTH = 400;
    private static final double HEIGHT = 180;

    private final Scene scene;
    private final Stage stage;
    private final DataLogicOrder dlOrders;
    /**
     * Set through setmAppView before "Voir" can be pressed; showOrders uses it unchecked.
     */
    private AppView mAppView;

    /**
     * The number of waiting orders at the last check, to tell when new ones come.
     */
    private int lastCount;

    @FXML
    private Label label_orders;

    /**
     * @param scene the till's scene, whose style sheets the window takes
     * @param stage the window to show the notification in
     * @param dlOrders the orders' data logic
     */
    public PopUpNotification(Scene scene, Stage stage, DataLogicOrder dlOrders) {
        this.scene = scene;
        this.stage = stage;
        this.dlOrders = dlOrders;
    }

    public void setmAppView(AppView mAppView) {
        this.mAppView = mAppView;
    }

    /**
     * Loads the window's view and places the window at the bottom right of the screen.
     */
    public void init() throws IOException {
        FXMLLoader loader = new FXMLLoader(getClass().getResource("/fxml/popUp_notification.fxml"));
        // The controller is set on the loader, so label_orders is injected into this instance and
        // the FXML must not name a controller class of its own.
        loader.setController(this);
        Parent root = loader.load();
        Scene scenePop = new Scene(root, WIDTH, HEIGHT);
        // The window takes the till's style sheets so that it looks the same.
        scenePop.getStylesheets().addAll(scene.getStylesheets());
        stage.setScene(scenePop);
        // initStyle fails once the stage has been shown, so init runs once, before the first show.
        stage.initStyle(StageStyle.UTILITY);
        stage.setTitle("Call center");
        stage.setAlwaysOnTop(true);
        // Bottom right, 20 from the right edge and 60 from the bottom. E.g. on 1920x1080: x =
        // 1500, y = 840.
        stage.setX(AppVarUtils.getScreenDimension().getWidth() - WIDTH - 20);
        stage.setY(AppVarUtils.getScreenDimension().getHeight() - HEIGHT - 60);
    }

    /**
     * Tells whether the window should be shown for the number of waiting orders just read: only
     * when it went up since the last check.
     */
    public boolean needUpdate(int total) {
        // lastCount starts at 0, so the first check reports any waiting order. A drop lowers the
        // base, so the next rise shows the window again.
        boolean newOrders = total > lastCount;
        lastCount = total;
        return newOrders;
    }

    public boolean isShowing() {
        return stage.isShowing();
    }

    /**
     * Sets the number of waiting orders the window shows.
     */
    public void setTotalOrders(int totalOrders) {
        label_orders.setText(totalOrders + " commande(s) call center en attente");
    }

    public void show() {
        stage.show();
        stage.toFront();
    }

    /**
     * Marks the waiting orders as notified and opens the order tracking on its call-centre view.
     */
    @FXML
    private void showOrders() {
        // Hidden first, so the window goes away even when the update below fails.
        stage.hide();
        try {
            dlOrders.setTicketCallCenterNotify(true);
        } catch (BasicException ex) {
            Logger.getLogger(PopUpNotification.class.getName()).log(Level.SEVERE, null, ex);
        }
        // Set before showTask, so the tracking view opens on its call-centre side.
        AppLocal.loadCallCenter = true;
        mAppView.getAppUserView().showTask("com.telvozo.pos.sales.JPanelOrderSuivi");
        // Going back from the tracking view leads to the till panel.
        AppLocal.view_back = "com.telvozo.pos.config.JCaissePanel";
        AppLocal.view_current = "com.telvozo.pos.sales.JPanelOrderSuivi";
    }

    @FXML
    private void close() {
        stage.hide();
    }
}
