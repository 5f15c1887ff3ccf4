package com.telvozo.data.loader;

import com.telvozo.basic.BasicException;

/**
 * An object that fills itself from a row (see SerializerReadClass).
 */
public interface SerializableRead {

    /**
     * Called on a fresh instance, with column indexes counted from 1.
     */
    public void readValues(DataRead dr) throws BasicException;
}
