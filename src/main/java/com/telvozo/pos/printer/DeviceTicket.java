package com.telvozo.pos.printer;

import com.telvozo.pos.forms.AppProperties;

import java.awt.Font;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import javax.swing.JTextArea;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;

/**
 * The till's customer display, one for the whole application: a window on the last screen (the
 * customer's), shown when the setting machine.display is "window" and the till has a second
 * screen. With one screen, or any other setting, nothing is shown.
 */
public class DeviceTicket {

    private final boolean windowDisplay;
    private JWindow window;
    private JTextArea text;

    /**
     * @param props the settings (machine.display)
     */
    public DeviceTicket(AppProperties props) {
        // Read once; a later change of the setting takes effect only with a new DeviceTicket.
        windowDisplay = "window".equals(props.getProperty("machine.display"));
    }

    /**
     * Shows the text on the customer display, replacing what it showed.
     */
    void writeDisplay(String content) {
        if (!windowDisplay) {
            return;
        }
        // Swing components are made and changed on the event thread; calls from any thread queue
        // there in order.
        SwingUtilities.invokeLater(() -> {
            if (window == null) {
                GraphicsDevice[] screens = GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices();
                // No window is kept, so each later call checks the screens again.
                if (screens.length < 2) {
                    return; // the till's own screen: a window there would cover the till
                }
                GraphicsConfiguration config = screens[screens.length - 1].getDefaultConfiguration();
                window = new JWindow(config);
                // The window never takes focus, so the till keeps the keyboard while it shows.
                window.setFocusableWindowState(false);
                window.setBounds(config.getBounds());
                text = new JTextArea();
                text.setEditable(false);
                text.setFont(new Font(Font.MONOSPACED, Font.BOLD, 28));
                window.add(text);
            }
            text.setText(content);
            window.setVisible(true);
        });
    }
}
