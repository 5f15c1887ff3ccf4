package com.telvozo.pos.notify;

import java.awt.Color;

/**
 * The kinds of notification a {@link NotifyWindow} shows, each given as the window's background
 * colour.
 */
public final class NotifyType {

    /**
     * Any Color can serve as a type; NotifyWindow always draws white bold text over it.
     */
    public static final Color SUCCESS_NOTIFICATION = new Color(46, 160, 67);
    public static final Color WARNING_NOTIFICATION = new Color(230, 140, 20);
    public static final Color ERROR_NOTIFICATION = new Color(200, 40, 40);

    /**
     * This class only holds constants.
     */
    private NotifyType() {
    }
}
