/*
 * Stand-in for the licence library com.license4j, which no registry serves. It validates
 * nothing: no licence text is ever issued, so no instance of this class exists.
 */
package com.license4j;

import java.util.Date;

/**
 * The terms of a valid licence. The stand-in accepts no licence, so it never makes one.
 */
public class LicenseText {

    private LicenseText() {
    }

    /**
     * @return the licence's validity period in days
     */
    public int getLicenseValidityPeriod() {
        return 0;
    }

    /**
     * @param date the day counted from
     * @return the days left before the licence expires
     */
    public int getLicenseExpireDaysRemaining(Date date) {
        return 0;
    }
}
