package com.telvozo.pos.util;

import java.awt.AWTEvent;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import javax.swing.Action;
import javax.swing.Timer;

/**
 * Runs an action (the automatic logoff) once no key or mouse event has reached the application
 * for the given delay. Every key or mouse event starts the delay again.
 */
public class InactivityListener implements ActionListener, AWTEventListener {

    /**
     * The masks are single bits, so + works as | here.
     */
    private static final long EVENT_MASK = AWTEvent.KEY_EVENT_MASK
            + AWTEvent.MOUSE_EVENT_MASK + AWTEvent.MOUSE_MOTION_EVENT_MASK;

    private final Action m_action;
    private final Timer m_timer;

    /**
     * @param action the action run after the delay; with null, nothing is run
     * @param interval the delay in milliseconds
     */
    public InactivityListener(Action action, int interval) {
        m_action = action;
        m_timer = new Timer(interval, this);
        // The timer fires once; after that, start must be called again to watch anew.
        m_timer.setRepeats(false);
    }

    /**
     * Starts watching the key and mouse events and starts the delay.
     */
    public void start() {
        Toolkit.getDefaultToolkit().addAWTEventListener(this, EVENT_MASK);
        m_timer.start();
    }

    /**
     * The delay has passed with no activity: stops watching and runs the action.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // A Swing timer runs this on the event dispatch thread. The listener is removed so that
        // later events no longer reach this object.
        Toolkit.getDefaultToolkit().removeAWTEventListener(this);
        if (m_action != null) {
            m_action.actionPerformed(e);
        }
    }

    /**
     * A key or mouse event: the delay starts again.
     */
    @Override
    public void eventDispatched(AWTEvent event) {
        // The restart happens only while the timer runs, so events before start or after the delay
        // has passed do not bring the timer back.
        if (m_timer.isRunning()) {
            m_timer.restart();
        }
    }
}
