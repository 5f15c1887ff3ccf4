package com.telvozo.basic;

/**
 * The checked exception of the data layer and of the screens that use it.
 */
public class BasicException extends Exception {

    /**
     * Fixed serial version; changing it makes instances serialized earlier unreadable by this
     * class.
     */
    private static final long serialVersionUID = 1L;

    public BasicException() {
        super();
    }

    public BasicException(String msg) {
        super(msg);
    }

    public BasicException(Throwable cause) {
        super(cause);
    }

    public BasicException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
