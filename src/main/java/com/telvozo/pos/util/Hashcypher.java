package com.telvozo.pos.util;

import java.awt.Component;
import java.awt.GridLayout;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HexFormat;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

/**
 * One-way hashing of the users' passwords (PIN codes). A stored password is the text
 * "sha256:" + hex(salt) + ":" + hex(SHA-256(salt + password)), with a random 16-byte salt for each
 * password.
 */
public class Hashcypher {

    private static final String PREFIX = "sha256:";
    private static final int SALT_LENGTH = 16;

    /**
     * Hashes a password with a new random salt.
     *
     * @param sPassword the clear password
     * @return the text to store for the user
     */
    public static String hashString(String sPassword) {
        byte[] salt = new byte[SALT_LENGTH];
        // A new salt is drawn on every call, so the same password hashes to a different text each
        // time; compare with authenticate, never with equals.
        new SecureRandom().nextBytes(salt);
        HexFormat hex = HexFormat.of();
        return PREFIX + hex.formatHex(salt) + ":" + hex.formatHex(digest(salt, sPassword));
    }

    /**
     * Tells whether the clear password is the one the stored text was made from. A user without a
     * stored password (null) matches no password.
     *
     * @param sPassword the password typed
     * @param sHashPassword the text stored for the user
     * @return true when the password is right
     */
    public static boolean authenticate(String sPassword, String sHashPassword) {
        // A stored text without the prefix, in any other format, matches no password.
        if (sPassword == null || sHashPassword == null || !sHashPassword.startsWith(PREFIX)) {
            return false;
        }
        // split drops trailing empty parts, so "sha256:abc:" gives one part and is refused.
        String[] parts = sHashPassword.substring(PREFIX.length()).split(":");
        if (parts.length != 2) {
            return false;
        }
        try {
            HexFormat hex = HexFormat.of();
            byte[] salt = hex.parseHex(parts[0]);
            // isEqual does not stop at the first differing byte, so timing tells nothing about
            // where a typed password diverges. Hex of odd length or non-hex text throws and is
            // refused below.
            return MessageDigest.isEqual(hex.parseHex(parts[1]), digest(salt, sPassword));
        } catch (IllegalArgumentException ex) {
            return false;
        }
    }

    /**
     * Asks for a new password twice and gives its stored text.
     *
     * @param parent the component the dialog is shown over
     * @return the hashed new password, or null when the dialog is cancelled or the two entries
     * differ
     */
    public static String changePassword(Component parent) {
        JPasswordField newPassword = new JPasswordField();
        JPasswordField confirmPassword = new JPasswordField();
        // Four rows, each label above its field.
        JPanel panel = new JPanel(new GridLayout(4, 1));
        panel.add(new JLabel("Nouveau mot de passe :"));
        panel.add(newPassword);
        panel.add(new JLabel("Confirmer le mot de passe :"));
        panel.add(confirmPassword);

        int result = JOptionPane.showConfirmDialog(parent, panel, "Changer le mot de passe",
                JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
        if (result != JOptionPane.OK_OPTION) {
            return null;
        }
        String sPassword = new String(newPassword.getPassword());
        if (!sPassword.equals(new String(confirmPassword.getPassword()))) {
            JOptionPane.showMessageDialog(parent, "Les mots de passe ne correspondent pas.",
                    "Changer le mot de passe", JOptionPane.WARNING_MESSAGE);
            return null;
        }
        return hashString(sPassword);
    }

    private static byte[] digest(byte[] salt, String sPassword) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            // The salt goes first, then the UTF-8 bytes of the password; changing this order or
            // the charset makes every stored password fail.
            md.update(salt);
            return md.digest(sPassword.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException ex) {
            throw new IllegalStateException(ex);
        }
    }
}
