/*
 * Shares one stateless instance, whose writeValues binds obj to index 1 with setString, so a null
 * string is written as SQL NULL.
 */
package com.telvozo.data.loader;

import com.telvozo.basic.BasicException;

/**
 * Writes one string as the first parameter.
 */
public class SerializerWriteString implements SerializerWrite<String> {

    public static final SerializerWrite INSTANCE = new SerializerWriteString();

    private SerializerWriteString() {
    }

    @Override
    public void writeValues(DataWrite dp, String obj) throws BasicException {
        dp.setString(1, obj);
    }
}
