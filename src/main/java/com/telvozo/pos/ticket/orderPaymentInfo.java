package com.telvozo.pos.ticket;

/**
 * The payments of a month in the register history; the history only declares a list of them.
 */
public class orderPaymentInfo {
}
