/*
 * Runs the home screen of the borne. `initialize` loads the home photos through `DataLogicSales`.
 * If there are any, a `java.util.Timer` shows a new one in `logo` every five seconds; if there are
 * none, a fixed image is shown instead. It also sets the button icons and attaches a numeric
 * on-screen keyboard to the scene. `showNext` and `exit` both rely on the `m_App` stored by
 * `initialize`, and both stop the timer before the screen is replaced.
 */
package com.telvozo.controllers.borne;

import com.telvozo.basic.BasicException;
import com.telvozo.pos.forms.DataLogicSales;
import com.telvozo.pos.forms.JRootApp;
import com.telvozo.pos.ticket.PhotoDispaly;
import com.telvozo.pos.util.AppVarUtils;
import com.telvozo.pos.util.FilerUtils;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.GridPane;

import org.comtel2000.keyboard.control.DefaultLayer;
import org.comtel2000.keyboard.control.KeyBoardPopup;
import org.comtel2000.keyboard.control.KeyBoardPopupBuilder;

public class MainController {

    private JRootApp m_App;
    private Scene scene;
    @FXML
    ImageView logo;
    @FXML
    Button btn_exit;
    @FXML
    GridPane main_pane;
    @FXML
    Button btn_touch;

    private Timer timer;
    private TimerTask task;
    private List<PhotoDispaly> listPhoto;
    private DataLogicSales dlSales;
    /**
     * Index of the next photo the timer task will show; only the timer task reads and changes it
     * after `initialize`, and it wraps to 0 after the last photo.
     */
    private int x = 0;
    /**
     * Target size for loaded images: the full screen width and 80% of the screen height, so a
     * 1920x1080 screen gives 1920 by 864.
     */
    private double height;
    private double width;
    /**
     * Screen size, read once when the controller object is created.
     */
    Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
    private FilerUtils m_FilerUtils = null;

    public void initialize(JRootApp app, Scene scene) throws BasicException {

        m_FilerUtils = FilerUtils.getInstance();
        m_App = app;
        this.height = dim.getHeight() * 0.80;
        this.width = dim.getWidth();
        dlSales = (DataLogicSales) m_App.getBean(DataLogicSales.class.getName());

        listPhoto = dlSales.getHomeBornePhoto();
        if (listPhoto.size() > 0) {

            // Shows the last photo straight away. With 3 photos this shows index 2, then the
            // timer's first run, at delay 0, moves to index 0.
            SetImageSize(listPhoto.size() - 1);
            timer = new Timer();
            // This task runs on the java.util.Timer thread, so the photo is changed on the JavaFX
            // application thread; the timer is cancelled when the home screen is left.
            task = new TimerTask() {

                @Override
                public void run() {
                    // Copies `x` before handing it to `runLater`, because the lambda runs later on
                    // the JavaFX thread while this thread has already advanced `x`.
                    final int photo = x;
                    Platform.runLater(() -> SetImageSize(photo));
                    x++;
                    if (x >= listPhoto.size()) {
                        x = 0;
                    }
                }
            };

            // First run at once, then every 5000 ms; being fixed-rate, runs that start late are
            // followed by quicker ones to keep the overall rate.
            timer.scheduleAtFixedRate(task, 0, 5000);
        } else {
            try {
                // Fallback when no home photo exists, scaled to the same width and height as the
                // photos.
                Image img_logo = new Image(getClass().getResource("/images/chef.png").toURI().toString(), width, height, false, false);

                logo.setSmooth(true);
                logo.setPreserveRatio(true);
                logo.setImage(img_logo);
            } catch (URISyntaxException ex) {
                Logger.getLogger(MainController.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        this.scene = scene;
        Image image = new Image(getClass().getResourceAsStream("/com/telvozo/images/exit.png"));
        btn_exit.setGraphic(new ImageView(image));
        try {
            Image imgRestau = new Image(getClass().getResource("/com/telvozo/images/restau.png").toURI().toString(), 100.0, 80.0, false, false);
            btn_touch.setGraphic(new ImageView(imgRestau));
        } catch (URISyntaxException ex) {
            Logger.getLogger(MainController.class.getName()).log(Level.SEVERE, null, ex);
        }
        // Numeric on-screen keyboard that attaches to whichever text field gains focus in the
        // scene.
        KeyBoardPopup popup = KeyBoardPopupBuilder.create().initLocale(Locale.ENGLISH).layer(DefaultLayer.NUMBLOCK).build();
        popup.addFocusListener(scene);

    }

    public void showNext() {
        // `timer` stays null when there were no photos, so it is only cancelled when it was
        // created.
        if (timer != null) {
            timer.cancel();
        }
        try {
            FXMLLoader loader = new FXMLLoader();
            // The next page's controller is built by the loader and receives the new scene before
            // that scene replaces the current one. On a load or init error it is only logged and
            // this screen stays shown, though the timer is already stopped.
            Parent rootNode = loader.load(getClass().getResourceAsStream(
                    "/fx/templates/borne/typeOrder_page.fxml"));
            TypeOrdercontroller controller = (TypeOrdercontroller) loader.getController();
            // Sized from `AppVarUtils.getScreenDimension()`, not from `dim`.
            Scene scene = new Scene(rootNode, AppVarUtils.getScreenDimension().getWidth(), AppVarUtils.getScreenDimension().getHeight());
            scene.getStylesheets().add("/styles/styles.css");
            scene.getStylesheets().add("/styles/app.css");
            controller.initialize(m_App, scene);
            m_App.getFxPanel().setScene(scene);
        } catch (BasicException | IOException ex) {
            Logger.getLogger(MainController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public void exit() {
        if (timer != null) {
            timer.cancel();
        }
        m_App.showCaisse();
    }

    private void SetImageSize(int i) {
        // Photo paths are relative to `images/photosBorne`, resolved by `FilerUtils`. A missing
        // file leaves the current image in place, so the slideshow just keeps the previous photo
        // for that turn.
        File image = m_FilerUtils.getFileFullPath("images/photosBorne/" + listPhoto.get(i).getPath());
        if (image.exists()) {
            // Loaded with `preserveRatio` and `smooth` both false, so the image is scaled to
            // exactly `width` by `height`.
            Image imageFX = new Image(image.toURI().toString(), width, height, false, false);
            logo.setSmooth(true);
            logo.setPreserveRatio(true);
            logo.setImage(imageFX);
        }
    }
}
