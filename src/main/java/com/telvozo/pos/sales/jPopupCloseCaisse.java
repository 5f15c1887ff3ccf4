package com.telvozo.pos.sales;

import com.telvozo.basic.BasicException;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Modal pop-up of the register history's Z closings: the cash counted in the drawer at the close
 * (the closing float) is typed on a keypad and given back.
 */
public class jPopupCloseCaisse extends JDialog {

    private final JLabel labelFond = new JLabel();

    private jPopupCloseCaisse(Component parent) {
        // With a null parent the dialog has no owner window. Application modality makes
        // setVisible(true) block until the dialog is hidden.
        super(parent == null ? null : SwingUtilities.getWindowAncestor(parent), ModalityType.APPLICATION_MODAL);
    }

    /**
     * Shows the pop-up over the parent's window and waits until it is closed.
     *
     * @return the amount typed, 0.0 when none was typed
     * @throws IOException when the window icon cannot be read
     * @throws BasicException declared for the callers, which handle data errors with it
     */
    public static double showMessage(Component parent) throws BasicException, IOException {
        jPopupCloseCaisse popup = new jPopupCloseCaisse(parent);
        popup.setTitle("Fermeture de la caisse");
        // The icon is read before anything shows, so an IOException here means the pop-up never
        // opens.
        popup.setIconImage(ImageIO.read(jPopupCloseCaisse.class.getClassLoader().getResourceAsStream("com/telvozo/images/favicon.png")));
        popup.initComponents();
        popup.pack();
        popup.setLocationRelativeTo(parent);
        // Blocks here until Valider, or the window's close button, hides the dialog.
        popup.setVisible(true);
        String text = popup.labelFond.getText();
        // The keypad only builds texts that parse. For example, "12." gives 12.0, and nothing
        // typed gives 0.0.
        return text.isEmpty() ? 0.0 : Double.parseDouble(text);
    }

    private JButton keyButton(final String key) {
        JButton button = new JButton(key);
        button.setFocusPainted(false);
        button.setPreferredSize(new Dimension(80, 50));
        button.addActionListener(e -> {
            String text = labelFond.getText();
            if ("<".equals(key)) {
                if (!text.isEmpty()) {
                    // "<" drops the last character and does nothing on an empty text.
                    labelFond.setText(text.substring(0, text.length() - 1));
                }
            } else if (!".".equals(key) || (!text.isEmpty() && !text.contains("."))) {
                // A dot only after a digit and only once, so the text always reads as a number.
                labelFond.setText(text + key);
            }
        });
        return button;
    }

    private void initComponents() {
        setLayout(new BorderLayout(5, 5));
        JLabel labelTitle = new JLabel("Fond de caisse à la fermeture");
        labelTitle.setHorizontalAlignment(SwingConstants.CENTER);
        labelFond.setHorizontalAlignment(SwingConstants.CENTER);
        labelFond.setFont(labelFond.getFont().deriveFont(Font.BOLD, 18f));
        // The height is fixed so the amount line keeps its place while it is still empty.
        labelFond.setPreferredSize(new Dimension(0, 40));
        JPanel panelHeader = new JPanel(new GridLayout(0, 1));
        panelHeader.add(labelTitle);
        panelHeader.add(labelFond);
        add(panelHeader, BorderLayout.NORTH);

        // Twelve keys in a 4 by 3 grid, laid out like a calculator keypad with 7 8 9 on the top
        // row.
        JPanel panelKeys = new JPanel(new GridLayout(4, 3, 4, 4));
        for (String key : new String[]{"7", "8", "9", "4", "5", "6", "1", "2", "3", ".", "0", "<"}) {
            panelKeys.add(keyButton(key));
        }
        add(panelKeys, BorderLayout.CENTER);

        JButton btnValider = new JButton("Valider");
        btnValider.setPreferredSize(new Dimension(0, 40));
        // This only closes the dialog; showMessage then reads the typed text.
        btnValider.addActionListener(e -> dispose());
        add(btnValider, BorderLayout.SOUTH);
    }
}
