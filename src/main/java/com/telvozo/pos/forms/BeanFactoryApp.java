package com.telvozo.pos.forms;

/**
 * An object that the application creates by class name and initialises with itself.
 */
public interface BeanFactoryApp {

    /**
     * @param app the application
     * @throws BeanFactoryException if the object cannot be initialised
     */
    public void init(AppView app) throws BeanFactoryException;

    /**
     * @return the object the application hands out for this factory
     */
    public Object getBean();
}
