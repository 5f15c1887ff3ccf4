package com.telvozo.pos.sales;

/**
 * The order printing screen. The files only name it as the logger of their order printing and
 * loading errors.
 */
public class JOrderPrint {
}
