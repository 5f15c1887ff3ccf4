package com.telvozo.data.loader;

import com.telvozo.basic.BasicException;

/**
 * One row of a result, read by column index (from 1). A SQL NULL reads as null.
 */
public interface DataRead {

    /**
     * Values come back boxed so that null can stand for SQL NULL instead of 0 or false.
     */
    public Integer getInt(int columnIndex) throws BasicException;

    public String getString(int columnIndex) throws BasicException;

    public Double getDouble(int columnIndex) throws BasicException;

    public Boolean getBoolean(int columnIndex) throws BasicException;

    public java.util.Date getTimestamp(int columnIndex) throws BasicException;

    public byte[] getBytes(int columnIndex) throws BasicException;
}
