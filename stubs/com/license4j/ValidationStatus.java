/*
 * Stand-in for the licence library com.license4j, which no registry serves. It validates
 * nothing: every licence comes back not valid.
 */
package com.license4j;

/**
 * Result of a licence check.
 */
public enum ValidationStatus {
    LICENSE_VALID,
    LICENSE_INVALID
}
