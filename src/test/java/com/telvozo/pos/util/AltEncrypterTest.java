package com.telvozo.pos.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import org.junit.jupiter.api.Test;

/**
 * The database password of the settings file, stored as "crypt:" + encrypt(password) with the key
 * "cypherkey" + user, is read back as DataLogicOrder reads it.
 */
public class AltEncrypterTest {

    @Test
    public void settingsPasswordReadsBack() {
        String user = "caisse";
        // The key depends on the user, so the password only reads back with the same user.
        String stored = "crypt:" + new AltEncrypter("cypherkey" + user).encrypt("s3cret-mdp");

        assertNotEquals("crypt:s3cret-mdp", stored);
        // substring(6) drops the "crypt:" prefix, which is 6 characters long.
        assertEquals("s3cret-mdp", new AltEncrypter("cypherkey" + user).decrypt(stored.substring(6)));
    }
}
