package com.telvozo.data.loader;

import com.telvozo.basic.BasicException;

/**
 * Turns the current row into an object.
 */
public interface SerializerRead {

    /**
     * Called once per row, while the result is positioned on that row.
     */
    public Object readValues(DataRead dr) throws BasicException;
}
