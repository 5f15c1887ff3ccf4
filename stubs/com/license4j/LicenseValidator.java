/*
 * Stand-in for the licence library com.license4j, which no registry serves. It validates
 * nothing: every licence it is given comes back not valid, and activation always fails.
 */
package com.license4j;

import java.util.Date;

/**
 * Checks and activates licences; here every check and every activation refuses.
 */
public class LicenseValidator {

    /**
     * Checks a licence string.
     *
     * @return a licence whose status is LICENSE_INVALID, whatever is given
     */
    public static License validate(String licenseString, String publicKey, String productId,
            String productEdition, String productVersion, Date currentDate, Date productVersionDate) {
        // Ignores every argument, whereas license4j checks the string against publicKey.
        return new License(ValidationStatus.LICENSE_INVALID);
    }

    /**
     * Activates a licence.
     *
     * @return a licence whose status is LICENSE_INVALID: activation always fails
     */
    public static License autoActivate(License license) {
        return new License(ValidationStatus.LICENSE_INVALID);
    }
}
