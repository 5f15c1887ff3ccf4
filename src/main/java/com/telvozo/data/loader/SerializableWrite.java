package com.telvozo.data.loader;

import com.telvozo.basic.BasicException;

/**
 * An object that writes itself as the parameters of a statement.
 */
public interface SerializableWrite {

    /**
     * Sets parameters by index, counted from 1, on the DataWrite given.
     */
    public void writeValues(DataWrite dp) throws BasicException;
}
