package com.telvozo.pos.sales;

/**
 * The configurable buttons of a sales panel. The delivery list only declares a field of this type.
 */
public class JPanelButtons {
}
