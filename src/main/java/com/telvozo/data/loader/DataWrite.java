package com.telvozo.data.loader;

import com.telvozo.basic.BasicException;

/**
 * The parameters of a statement, set by index (from 1). A null value is written as SQL NULL.
 */
public interface DataWrite {

    /**
     * Values are boxed so that null can be passed. PreparedSentence binds each setter with a fixed
     * SQL type, so the NULL is typed.
     */
    public void setInt(int paramIndex, Integer iValue) throws BasicException;

    public void setString(int paramIndex, String sValue) throws BasicException;

    public void setDouble(int paramIndex, Double dValue) throws BasicException;

    public void setBoolean(int paramIndex, Boolean bValue) throws BasicException;

    public void setTimestamp(int paramIndex, java.util.Date dValue) throws BasicException;

    public void setBytes(int paramIndex, byte[] value) throws BasicException;
}
