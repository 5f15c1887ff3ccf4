package com.telvozo.pos.notify;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JTextArea;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * A short-lived message window: it appears as soon as it is created, at the given place on the
 * screen, and closes by itself after the given number of milliseconds. It can be created from the
 * Swing event thread or from any other thread (the JavaFX screens create it from the FX thread);
 * the window itself is always built and shown on the Swing event thread.
 */
public class NotifyWindow {

    private static final int MARGIN = 20;

    /**
     * @param owner frame that owns the window; callers pass a bare new JFrame(), and an owner that
     * is not showing is disposed together with the window
     * @param type background colour, one of the {@link NotifyType} constants
     * @param message text shown; line breaks start new lines
     * @param millis how long the window stays on screen
     * @param position where on the screen the window appears
     */
    public NotifyWindow(JFrame owner, Color type, String message, int millis, NPosition position) {
        // Off the event thread the window is only queued, so the constructor returns before the
        // window exists.
        if (SwingUtilities.isEventDispatchThread()) {
            show(owner, type, message, millis, position);
        } else {
            SwingUtilities.invokeLater(() -> show(owner, type, message, millis, position));
        }
    }

    private static void show(JFrame owner, Color type, String message, int millis, NPosition position) {
        // This is checked before the window exists. A hidden owner, such as the bare new JFrame()
        // that callers pass, is disposed along with the window, which frees its native resources.
        boolean disposeOwner = !owner.isShowing();
        JWindow window = new JWindow(owner);

        JTextArea text = new JTextArea(message);
        text.setEditable(false);
        text.setFocusable(false);
        text.setOpaque(true);
        text.setBackground(type);
        text.setForeground(Color.WHITE);
        text.setFont(new Font("Arial", Font.BOLD, 16));
        text.setBorder(BorderFactory.createEmptyBorder(15, 25, 15, 25));
        window.getContentPane().add(text, BorderLayout.CENTER);

        // The window never takes keyboard focus, so typing in the till or kiosk goes on
        // undisturbed.
        window.setFocusableWindowState(false);
        window.setAlwaysOnTop(true);
        // The position below needs the window's size, so pack must come first.
        window.pack();

        // The usable area of the default screen, without taskbars. Example for TOP_RIGHT on a
        // 1920-wide area at x 0 with a 300-wide window: x = 1920 - 300 - 20 = 1600.
        Rectangle screen = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
        int x;
        int y;
        switch (position) {
            case TOP_RIGHT:
                x = screen.x + screen.width - window.getWidth() - MARGIN;
                y = screen.y + MARGIN;
                break;
            case BOTTOM_LEFT:
                x = screen.x + MARGIN;
                y = screen.y + screen.height - window.getHeight() - MARGIN;
                break;
            case BOTTOM_RIGHT:
                x = screen.x + screen.width - window.getWidth() - MARGIN;
                y = screen.y + screen.height - window.getHeight() - MARGIN;
                break;
            default:
                x = screen.x + (screen.width - window.getWidth()) / 2;
                y = screen.y + (screen.height - window.getHeight()) / 2;
                break;
        }
        window.setLocation(x, y);
        window.setVisible(true);

        // The Swing Timer fires on the event thread, so the windows are disposed there.
        Timer timer = new Timer(millis, e -> {
            window.dispose();
            if (disposeOwner) {
                owner.dispose();
            }
        });
        // The timer fires only once.
        timer.setRepeats(false);
        timer.start();
    }
}
