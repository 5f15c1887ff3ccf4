package com.telvozo.pos.forms;

import com.telvozo.data.loader.Session;
import com.telvozo.pos.printer.DeviceTicket;

/**
 * The application as its panels and screens see it: settings, shared objects, the logged-in
 * user's view and the register in use.
 */
public interface AppView {

    /**
     * @return the settings of the application
     */
    public AppProperties getProperties();

    /**
     * @return the database session
     */
    public Session getSession();

    /**
     * Returns the application's single object of the given class, created on first use (data
     * logic classes get the session, {@link BeanFactoryApp} ones get init(app)).
     *
     * @param beanfactory the full class name
     * @return the object
     * @throws BeanFactoryException if it cannot be created
     */
    public Object getBean(String beanfactory) throws BeanFactoryException;

    /**
     * @return the view of the logged-in user
     */
    public AppUserView getAppUserView();

    /**
     * @return the stock location the sales are taken from
     */
    public String getInventoryLocation();

    /**
     * @return the id of the register session (cash) in use
     */
    public String getActiveCashIndex();

    /**
     * @return the till's customer display
     */
    public DeviceTicket getDeviceTicket();

    /**
     * Closes the logged-in user's view and goes back to the start screen.
     */
    public void closeAppView();
}
