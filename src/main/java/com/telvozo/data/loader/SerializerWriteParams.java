package com.telvozo.data.loader;

import com.telvozo.basic.BasicException;

/**
 * Writes a DataParams: the params object sets its own values on the statement.
 */
public class SerializerWriteParams implements SerializerWrite<DataParams> {

    public static final SerializerWrite INSTANCE = new SerializerWriteParams();

    private SerializerWriteParams() {
    }

    @Override
    public void writeValues(DataWrite dp, DataParams obj) throws BasicException {
        obj.setDataWrite(dp);
        obj.writeValues();
        // Cleared after writing, so the params object keeps no reference to the statement.
        obj.setDataWrite(null);
    }
}
