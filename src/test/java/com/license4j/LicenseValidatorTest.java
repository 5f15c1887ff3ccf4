/*
 * Checks that validating an arbitrary licence text and key for the product procaisse, and then
 * auto-activating the result, both give a status other than LICENSE_VALID.
 */
package com.license4j;

import static org.junit.jupiter.api.Assertions.assertNotEquals;

import org.junit.jupiter.api.Test;

/**
 * The licence stand-in refuses every licence, and activation fails.
 */
public class LicenseValidatorTest {

    @Test
    public void refusesLicenceAndActivation() {
        License license = LicenseValidator.validate("any-licence", "any-key", "procaisse", null, null, null, null);

        assertNotEquals(ValidationStatus.LICENSE_VALID, license.getValidationStatus());
        assertNotEquals(ValidationStatus.LICENSE_VALID, LicenseValidator.autoActivate(license).getValidationStatus());
    }
}
