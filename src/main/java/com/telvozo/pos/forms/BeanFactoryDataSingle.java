package com.telvozo.pos.forms;

import com.telvozo.data.loader.Session;

/**
 * Base of the data logic classes: one instance per application, given the database session
 * once before use.
 */
public abstract class BeanFactoryDataSingle {

    /**
     * @param s the database session the queries run through
     */
    public abstract void init(Session s);
}
