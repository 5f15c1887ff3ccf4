package com.telvozo.pos.sales;

/**
 * The lines of a ticket on screen. The delivery list only declares a field of this type.
 */
public class JTicketLines {
}
