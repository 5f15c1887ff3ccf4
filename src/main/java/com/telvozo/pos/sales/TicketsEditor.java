package com.telvozo.pos.sales;

/**
 * An editor of tickets. The order panels only declare a field of this type.
 */
public interface TicketsEditor {
}
