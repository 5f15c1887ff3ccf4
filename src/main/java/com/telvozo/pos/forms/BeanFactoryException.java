package com.telvozo.pos.forms;

/**
 * Thrown when an object that the application creates by class name cannot be created or
 * initialised.
 */
public class BeanFactoryException extends RuntimeException {

    /**
     * @param cause what made the creation fail
     */
    public BeanFactoryException(Throwable cause) {
        // Unchecked, so callers of getBean need not declare it. The cause carries the real
        // failure.
        super(cause);
    }
}
