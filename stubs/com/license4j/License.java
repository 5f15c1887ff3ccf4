/*
 * Stand-in for the licence library com.license4j, which no registry serves. It validates
 * nothing: every licence comes back not valid.
 */
package com.license4j;

import java.util.Date;

/**
 * The result of checking a licence string: always a licence that is not valid and has no text.
 */
public class License {

    private final ValidationStatus m_status;

    License(ValidationStatus status) {
        m_status = status;
    }

    public ValidationStatus getValidationStatus() {
        return m_status;
    }

    /**
     * @return false: a licence that is not valid is never activated
     */
    public boolean isActivationRequired() {
        return false;
    }

    /**
     * @param date the day counted from
     * @return 0: no activation period is open
     */
    public int getLicenseActivationDaysRemaining(Date date) {
        return 0;
    }

    /**
     * @return null: a licence that is not valid has no text
     */
    public LicenseText getLicenseText() {
        return null;
    }
}
