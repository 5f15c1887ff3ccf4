package com.telvozo.pos.payment;

import com.telvozo.pos.forms.AppView;

import java.awt.Component;
import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

/**
 * Modal dialog that selects the payments of a ticket, owned by the window of the panel that asks
 * for it. Its kinds (receipt, refund) give one through their getDialog; init binds it to the
 * application.
 */
public abstract class JPaymentSelect extends JDialog {

    protected AppView m_App;

    /**
     * @param parent a component of the owner window; without one the dialog has no owner
     */
    protected JPaymentSelect(Component parent) {
        // getWindowAncestor gives null when the parent is not in a window; either way the dialog
        // then has no owner. APPLICATION_MODAL blocks every window of the application.
        super(parent == null ? null : SwingUtilities.getWindowAncestor(parent), ModalityType.APPLICATION_MODAL);
    }

    public void init(AppView app) {
        m_App = app;
    }
}
