package com.telvozo.pos.printer;

import com.telvozo.pos.forms.AppProperties;

import java.awt.Font;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import javax.swing.JTextArea;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;

/**
 * The till's customer display, one for the whole application: a window on the last screen (the
 * customer's; the right third of the screen when the till has only one), shown when the setting
 * machine.display is "window". With any other setting nothing is shown.
 */
public class DeviceTicket {

    private final boolean windowDisplay;
    private JWindow window;
    private JTextArea text;

    /**
     * @param props the settings (machine.display)
     */
    public DeviceTicket(AppProperties props) {
        windowDisplay = "window".equals(props.getProperty("machine.display"));
    }

    /**
     * Shows the text on the customer display, replacing what it showed.
     */
    void writeDisplay(String content) {
        if (!windowDisplay) {
            return;
        }
        SwingUtilities.invokeLater(() -> {
            if (window == null) {
                GraphicsDevice[] screens = GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices();
                window = new JWindow();
                window.setFocusableWindowState(false);
                Rectangle bounds = screens[screens.length - 1].getDefaultConfiguration().getBounds();
                if (screens.length == 1) {
                    // the till's own screen: the right third of it, so the till stays usable
                    bounds.x += bounds.width - bounds.width / 3;
                    bounds.width = bounds.width / 3;
                }
                window.setBounds(bounds);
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
