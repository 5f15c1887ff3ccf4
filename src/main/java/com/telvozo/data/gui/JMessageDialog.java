package com.telvozo.data.gui;

import com.telvozo.pos.forms.AppLocal;

import java.awt.Component;

import javax.swing.JOptionPane;

/**
 * Shows a {@link MessageInf} in a modal dialog: a danger as an error, anything else as a warning,
 * with the exception's own message under the text when there is one.
 */
public final class JMessageDialog {

    private JMessageDialog() {
    }

    public static void showMessage(Component parent, MessageInf inf) {
        String text = inf.getMessage();
        Throwable exception = inf.getException();
        // Both checks keep the text free of a "null" line when the exception is absent or carries
        // no message.
        if (exception != null && exception.getLocalizedMessage() != null) {
            text = text + "\n" + exception.getLocalizedMessage();
        }
        // Only SGN_DANGER shows as an error. SGN_WARNING and any other value show as a warning.
        int type = inf.getSignal() == MessageInf.SGN_DANGER
                ? JOptionPane.ERROR_MESSAGE
                : JOptionPane.WARNING_MESSAGE;
        JOptionPane.showMessageDialog(parent, text, AppLocal.getIntString("message.title"), type);
    }
}
