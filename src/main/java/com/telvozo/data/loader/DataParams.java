/*
 * The setters forward each value unchanged to dw, so a subclass sets parameters by index without
 * holding the statement. SerializerWriteParams sets dw just before writeValues() and sets it back
 * to null after writeValues() returns, so dw is live only during that call.
 */
package com.telvozo.data.loader;

import com.telvozo.basic.BasicException;

/**
 * Parameters written by an anonymous subclass: writeValues() calls the setters, which go to the
 * statement that SerializerWriteParams hands in.
 */
public abstract class DataParams implements DataWrite {

    /**
     * Null outside a SerializerWriteParams call, so the setters only work from within
     * writeValues().
     */
    protected DataWrite dw;

    /**
     * Implementations call the setters with indexes from 1 that match the "?" of the sentence, in
     * any order.
     */
    public abstract void writeValues() throws BasicException;

    public void setDataWrite(DataWrite dw) {
        this.dw = dw;
    }

    @Override
    public void setInt(int paramIndex, Integer iValue) throws BasicException {
        dw.setInt(paramIndex, iValue);
    }

    @Override
    public void setString(int paramIndex, String sValue) throws BasicException {
        dw.setString(paramIndex, sValue);
    }

    @Override
    public void setDouble(int paramIndex, Double dValue) throws BasicException {
        dw.setDouble(paramIndex, dValue);
    }

    @Override
    public void setBoolean(int paramIndex, Boolean bValue) throws BasicException {
        dw.setBoolean(paramIndex, bValue);
    }

    @Override
    public void setTimestamp(int paramIndex, java.util.Date dValue) throws BasicException {
        dw.setTimestamp(paramIndex, dValue);
    }

    @Override
    public void setBytes(int paramIndex, byte[] value) throws BasicException {
        dw.setBytes(paramIndex, value);
    }
}
