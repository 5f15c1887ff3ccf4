/*
 * Each constant picks the DataRead getter of its own type, so getValue returns what that getter
 * gives for column i, and a SQL NULL comes back as null.
 */
package com.telvozo.data.loader;

import com.telvozo.basic.BasicException;

/**
 * The column types that SerializerReadBasic reads.
 */
public enum Datas {
    INT, STRING, DOUBLE, BOOLEAN, TIMESTAMP, BYTES;

    public Object getValue(DataRead dr, int i) throws BasicException {
        switch (this) {
            case INT:
                return dr.getInt(i);
            case STRING:
                return dr.getString(i);
            case DOUBLE:
                return dr.getDouble(i);
            case BOOLEAN:
                return dr.getBoolean(i);
            case TIMESTAMP:
                return dr.getTimestamp(i);
            // BYTES is the only constant left at this point, so it falls to the default branch.
            default:
                return dr.getBytes(i);
        }
    }
}
