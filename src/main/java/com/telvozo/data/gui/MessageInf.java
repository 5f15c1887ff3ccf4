package com.telvozo.data.gui;

/**
 * A message for the user: its severity, its text and, when it comes from a failure, the exception
 * behind it. {@link JMessageDialog} shows it.
 */
public class MessageInf {

    /**
     * JMessageDialog tests only for SGN_DANGER, so any other value is shown like a warning.
     */
    public static final int SGN_WARNING = 1;
    public static final int SGN_DANGER = 2;

    private final int signal;
    private final String message;
    private final Throwable exception;

    public MessageInf(int signal, String message) {
        this(signal, message, null);
    }

    /**
     * The exception may be null, and JMessageDialog then shows the message alone.
     */
    public MessageInf(int signal, String message, Throwable exception) {
        this.signal = signal;
        this.message = message;
        this.exception = exception;
    }

    public int getSignal() {
        return signal;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Null when the message comes from no exception.
     */
    public Throwable getException() {
        return exception;
    }
}
