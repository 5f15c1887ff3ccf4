package com.telvozo.pos.sales;

/**
 * The list of orders on hold. The files only name it as the logger of their payment and
 * cancelling errors.
 */
public class JPanelOrderAttente {
}
