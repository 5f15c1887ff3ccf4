package com.telvozo.pos.util;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * A stored user password accepts the right PIN and refuses a wrong one.
 */
public class HashcypherTest {

    @Test
    public void acceptsRightPasswordOnly() {
        // The stored value is built from the PIN and authenticate checks against it. A PIN that
        // differs by one digit must be refused.
        String stored = Hashcypher.hashString("1234");

        assertTrue(Hashcypher.authenticate("1234", stored));
        assertFalse(Hashcypher.authenticate("1235", stored));
    }
}
