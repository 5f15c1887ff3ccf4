package com.telvozo.data.loader;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * A JDBC connection to the database, opened from a URL, a user and a password, and opened again
 * when it has been closed.
 */
public class Session {

    private final String m_sUrl;
    private final String m_sUser;
    private final String m_sPassword;
    private Connection m_c;

    public Session(String url, String user, String password) throws SQLException {
        m_sUrl = url;
        m_sUser = user;
        m_sPassword = password;
        connect();
    }

    private void connect() throws SQLException {
        m_c = DriverManager.getConnection(m_sUrl, m_sUser, m_sPassword);
        // With autocommit, each statement commits on its own, so no transaction spans statements.
        m_c.setAutoCommit(true);
    }

    public Connection getConnection() throws SQLException {
        // isValid waits up to 2 seconds. A dropped connection is replaced by a new one instead of
        // failing the call.
        if (m_c == null || m_c.isClosed() || !m_c.isValid(2)) {
            connect();
        }
        return m_c;
    }

    public void close() {
        try {
            if (m_c != null) {
                m_c.close();
            }
        } catch (SQLException e) {
            // already closed
        }
        // The next getConnection opens a new connection.
        m_c = null;
    }
}
