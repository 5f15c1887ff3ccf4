package com.telvozo.pos.util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HexFormat;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Reversible encryption of a short text with a passphrase, used for the database password of the
 * settings file (stored as "crypt:" + encrypt(password), with the passphrase "cypherkey" + the
 * database user). AES with a key made from the SHA-256 of the passphrase; the text is the hex of
 * a random IV followed by the cipher text.
 */
public class AltEncrypter {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    /**
     * 16 bytes is the AES block size, the length CBC needs for its IV.
     */
    private static final int IV_LENGTH = 16;

    private final SecretKeySpec m_key;

    /**
     * @param passPhrase the passphrase the key is made from
     */
    public AltEncrypter(String passPhrase) {
        try {
            // SHA-256 gives 32 bytes, so this is an AES-256 key, and the same passphrase always
            // gives the same key.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(passPhrase.getBytes(StandardCharsets.UTF_8));
            m_key = new SecretKeySpec(digest, "AES");
        } catch (GeneralSecurityException ex) {
            throw new IllegalStateException(ex);
        }
    }

    /**
     * Encrypts the text; each call gives a different result because of the random IV.
     *
     * @param str the clear text
     * @return the hex text of IV and cipher text, or null if encryption fails
     */
    public String encrypt(String str) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, m_key, new IvParameterSpec(iv));
            byte[] enc = cipher.doFinal(str.getBytes(StandardCharsets.UTF_8));
            // The output is the IV followed by the cipher text, and decrypt reads the first 16
            // bytes back as the IV. For example, an 8-byte password pads to 16 bytes, giving 32
            // bytes or 64 hex characters.
            byte[] out = new byte[iv.length + enc.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(enc, 0, out, iv.length, enc.length);
            return HexFormat.of().formatHex(out);
        } catch (GeneralSecurityException ex) {
            Logger.getLogger(AltEncrypter.class.getName()).log(Level.SEVERE, null, ex);
            return null;
        }
    }

    /**
     * Decrypts a text made by encrypt with the same passphrase.
     *
     * @param str the hex text of IV and cipher text
     * @return the clear text, or null if the text is not one this passphrase made
     */
    public String decrypt(String str) {
        try {
            byte[] in = HexFormat.of().parseHex(str);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // A text shorter than 16 bytes, or hex of odd length or with other characters, raises
            // IllegalArgumentException and gives null. A wrong passphrase usually fails the
            // padding check.
            cipher.init(Cipher.DECRYPT_MODE, m_key, new IvParameterSpec(in, 0, IV_LENGTH));
            byte[] dec = cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH);
            return new String(dec, StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException ex) {
            Logger.getLogger(AltEncrypter.class.getName()).log(Level.SEVERE, null, ex);
            return null;
        }
    }
}
