/*
 * Each call gets the session's connection, prepares m_sentence on it, binds the parameters through
 * m_SerWrite wrapped in a StatementWrite, then runs it. Every SQLException comes back as a
 * BasicException. The statement and the result set are closed by try-with-resources, while the
 * connection stays open because the Session owns it.
 */
package com.telvozo.data.loader;

import com.telvozo.basic.BasicException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * A SQL statement whose "?" parameters are written by a SerializerWrite and whose rows are read
 * back by a SerializerRead: exec for updates, find for one row, list for all rows.
 */
public class PreparedSentence {

    protected final Session m_s;
    protected final String m_sentence;
    /**
     * Null means no parameter is bound, which suits a sentence with no "?".
     */
    protected final SerializerWrite m_SerWrite;
    /**
     * Null only works with exec; list and find call readValues on it.
     */
    protected final SerializerRead m_SerRead;

    public PreparedSentence(Session s, String sentence, SerializerWrite serwrite, SerializerRead serread) {
        m_s = s;
        m_sentence = sentence;
        m_SerWrite = serwrite;
        m_SerRead = serread;
    }

    public PreparedSentence(Session s, String sentence, SerializerWrite serwrite) {
        this(s, sentence, serwrite, null);
    }

    public PreparedSentence(Session s, String sentence) {
        this(s, sentence, null, null);
    }

    /**
     * Passes null params, which still reach m_SerWrite.writeValues when a writer is set.
     */
    public int exec() throws BasicException {
        return exec(null);
    }

    /**
     * Returns the update count from executeUpdate, for example 1 when one row is changed.
     */
    public int exec(Object params) throws BasicException {
        try (PreparedStatement stmt = prepare(params)) {
            return stmt.executeUpdate();
        } catch (SQLException e) {
            throw new BasicException(e);
        }
    }

    public List list() throws BasicException {
        return list(null);
    }

    /**
     * Adds one object per row, in the order the result set gives them; a query with no rows gives
     * an empty list.
     */
    public List list(Object params) throws BasicException {
        List<Object> result = new ArrayList<>();
        try (PreparedStatement stmt = prepare(params); ResultSet rs = stmt.executeQuery()) {
            // A single ResultSetRead serves every row, because it reads whatever row rs is on;
            // each readValues call sees the row that next() just moved to.
            DataRead dr = new ResultSetRead(rs);
            while (rs.next()) {
                result.add(m_SerRead.readValues(dr));
            }
            return result;
        } catch (SQLException e) {
            throw new BasicException(e);
        }
    }

    public Object find() throws BasicException {
        return find(null);
    }

    /**
     * Reads the first row only and ignores any further rows; no row gives null.
     */
    public Object find(Object params) throws BasicException {
        try (PreparedStatement stmt = prepare(params); ResultSet rs = stmt.executeQuery()) {
            return rs.next() ? m_SerRead.readValues(new ResultSetRead(rs)) : null;
        } catch (SQLException e) {
            throw new BasicException(e);
        }
    }

    /**
     * m_SerWrite is a raw type, so any params object is handed over unchecked, and a mismatch
     * shows up as a ClassCastException inside writeValues.
     */
    @SuppressWarnings("unchecked")
    private PreparedStatement prepare(Object params) throws SQLException, BasicException {
        Connection c = m_s.getConnection();
        PreparedStatement stmt = c.prepareStatement(m_sentence);
        if (m_SerWrite != null) {
            m_SerWrite.writeValues(new StatementWrite(stmt), params);
        }
        return stmt;
    }

    /** The parameters of a prepared statement. */
    private static class StatementWrite implements DataWrite {

        private final PreparedStatement m_ps;

        StatementWrite(PreparedStatement ps) {
            m_ps = ps;
        }

        /**
         * A null goes through setNull with the declared SQL type, and any other value goes through
         * setObject with that same type, so the driver converts it consistently.
         */
        private void set(int i, Object value, int sqlType) throws BasicException {
            try {
                if (value == null) {
                    m_ps.setNull(i, sqlType);
                } else {
                    m_ps.setObject(i, value, sqlType);
                }
            } catch (SQLException e) {
                throw new BasicException(e);
            }
        }

        @Override
        public void setInt(int paramIndex, Integer iValue) throws BasicException {
            set(paramIndex, iValue, Types.INTEGER);
        }

        @Override
        public void setString(int paramIndex, String sValue) throws BasicException {
            set(paramIndex, sValue, Types.VARCHAR);
        }

        @Override
        public void setDouble(int paramIndex, Double dValue) throws BasicException {
            set(paramIndex, dValue, Types.DOUBLE);
        }

        @Override
        public void setBoolean(int paramIndex, Boolean bValue) throws BasicException {
            set(paramIndex, bValue, Types.BOOLEAN);
        }

        @Override
        public void setTimestamp(int paramIndex, java.util.Date dValue) throws BasicException {
            set(paramIndex, dValue == null ? null : new Timestamp(dValue.getTime()), Types.TIMESTAMP);
        }

        @Override
        public void setBytes(int paramIndex, byte[] value) throws BasicException {
            set(paramIndex, value, Types.VARBINARY);
        }
    }

    /** The current row of a result set. */
    private static class ResultSetRead implements DataRead {

        private final ResultSet m_rs;

        ResultSetRead(ResultSet rs) {
            m_rs = rs;
        }

        @Override
        public Integer getInt(int columnIndex) throws BasicException {
            try {
                // getInt gives 0 for a SQL NULL, so wasNull, called right after the read, tells a
                // NULL (returned as null) from a stored 0 (returned as 0).
                int i = m_rs.getInt(columnIndex);
                return m_rs.wasNull() ? null : i;
            } catch (SQLException e) {
                throw new BasicException(e);
            }
        }

        @Override
        public String getString(int columnIndex) throws BasicException {
            try {
                return m_rs.getString(columnIndex);
            } catch (SQLException e) {
                throw new BasicException(e);
            }
        }

        @Override
        public Double getDouble(int columnIndex) throws BasicException {
            try {
                // As with getInt, a NULL reads as 0.0 and is turned into null only through
                // wasNull.
                double d = m_rs.getDouble(columnIndex);
                return m_rs.wasNull() ? null : d;
            } catch (SQLException e) {
                throw new BasicException(e);
            }
        }

        @Override
        public Boolean getBoolean(int columnIndex) throws BasicException {
            try {
                // A NULL reads as false, so wasNull keeps it apart from a stored false.
                boolean b = m_rs.getBoolean(columnIndex);
                return m_rs.wasNull() ? null : b;
            } catch (SQLException e) {
                throw new BasicException(e);
            }
        }

        @Override
        public java.util.Date getTimestamp(int columnIndex) throws BasicException {
            try {
                Timestamp ts = m_rs.getTimestamp(columnIndex);
                // The Timestamp becomes a plain java.util.Date with the same milliseconds, the
                // reverse of setTimestamp.
                return ts == null ? null : new java.util.Date(ts.getTime());
            } catch (SQLException e) {
                throw new BasicException(e);
            }
        }

        @Override
        public byte[] getBytes(int columnIndex) throws BasicException {
            try {
                return m_rs.getBytes(columnIndex);
            } catch (SQLException e) {
                throw new BasicException(e);
            }
        }
    }
}
