package com.telvozo.pos.notify;

/**
 * Where on the screen a {@link NotifyWindow} appears.
 */
public enum NPosition {
    TOP_RIGHT,
    BOTTOM_LEFT,
    BOTTOM_RIGHT,
    /**
     * NotifyWindow also uses the CENTER placement for any constant that its switch does not name.
     */
    CENTER
}
