package com.telvozo.pos.payment;

/**
 * The settings of one payment type on the register parameters page; the page only declares them.
 */
public class PaymentConfiguration {
}
