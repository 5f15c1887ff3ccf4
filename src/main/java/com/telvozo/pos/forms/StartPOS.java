package com.telvozo.pos.forms;

import com.telvozo.basic.BasicException;
import com.telvozo.pos.config.JPanelConfigurationStart;
import com.telvozo.pos.util.AppVarUtils;
import java.awt.Frame;
import javax.swing.JFrame;
import javax.swing.WindowConstants;

/**
 * Starts the till: reads the settings file and opens the main window on JRootApp; when the settings
 * name no database that can be reached, the window shows the database settings instead.
 */
public class StartPOS {

    public static void main(String[] args) {
        // Java2D's XRender pipeline draws no text on a second X screen, the customer display's
        System.setProperty("sun.java2d.xrender", "false");
        // The settings, the frame and the panels are all Swing work, so startup runs on the event
        // thread.
        java.awt.EventQueue.invokeLater(() -> {
            AppConfig config = new AppConfig(AppConfig.getDefaultFile());
            config.load();
            JFrame frame = new JFrame(AppLocal.APP_NAME + " " + AppLocal.APP_VERSION);
            frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
            JRootApp root = new JRootApp(config);
            if (root.initApp()) {
                frame.setContentPane(root);
            } else {
                // The settings panel replaces the till, so a database that cannot be reached can
                // still be fixed from the window.
                JPanelConfigurationStart start = new JPanelConfigurationStart(config);
                try {
                    start.activate();
                } catch (BasicException e) {
                    // the fields stay empty
                }
                frame.setContentPane(start);
            }
            frame.setExtendedState(Frame.MAXIMIZED_BOTH);
            // This size is what the frame uses when it is not maximised.
            frame.setSize(AppVarUtils.getScreenDimension());
            frame.setVisible(true);
        });
    }
}
