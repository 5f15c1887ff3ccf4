package com.telvozo.pos.sales;

import com.telvozo.pos.config.JCaissePanel;

/**
 * The ticket editor: the till, which opens on the order put in AppLocal.ticket when it is
 * activated. The delivery list shows it by this name to change an order; the other files use it
 * as a logger name.
 */
public class JPanelTicket extends JCaissePanel {
}
