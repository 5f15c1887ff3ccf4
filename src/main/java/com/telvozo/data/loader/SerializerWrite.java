package com.telvozo.data.loader;

import com.telvozo.basic.BasicException;

/**
 * Writes a value as the parameters of a statement.
 */
public interface SerializerWrite<T> {

    /**
     * obj may be null, because PreparedSentence passes null when run without parameters.
     */
    public void writeValues(DataWrite dp, T obj) throws BasicException;
}
