package com.telvozo.data.loader;

import com.telvozo.basic.BasicException;

/**
 * Reads a row into a new instance of a SerializableRead class, made with its no-argument
 * constructor.
 */
public class SerializerReadClass implements SerializerRead {

    private final Class<?> m_clazz;

    public SerializerReadClass(Class<?> clazz) {
        m_clazz = clazz;
    }

    @Override
    public Object readValues(DataRead dr) throws BasicException {
        try {
            // The class needs an accessible no-argument constructor and must implement
            // SerializableRead. Otherwise each row read throws BasicException.
            SerializableRead sr = (SerializableRead) m_clazz.getDeclaredConstructor().newInstance();
            sr.readValues(dr);
            return sr;
        } catch (ReflectiveOperationException | ClassCastException e) {
            throw new BasicException(e);
        }
    }
}
