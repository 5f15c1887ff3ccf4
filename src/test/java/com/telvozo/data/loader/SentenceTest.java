/*
 * Builds a SUPPLEMENTS table with three rows once before the test, through a prepared insert on a
 * shared session, then reads them back three ways: a filtered list mapped by SupplementInfo's own
 * serializer, a single row as an Object array, and a find that matches nothing.
 */
package com.telvozo.data.loader;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telvozo.basic.BasicException;
import com.telvozo.pos.ticket.SupplementInfo;
import java.util.List;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Reads rows from a MariaDB test database through the sentences and a model's own serializer.
 */
public class SentenceTest {

    static Session s;

    @BeforeAll
    static void createTable() throws Exception {
        // The server comes from the test.db.url system property, else a local MariaDB; the
        // database name is appended to it below.
        String url = System.getProperty("test.db.url", "jdbc:mariadb://127.0.0.1:3306/");
        Session root = new Session(url, "root", "");
        new StaticSentence(root, "CREATE DATABASE IF NOT EXISTS caisse_test_loader").exec();
        root.close();
        s = new Session(url + "caisse_test_loader", "root", "");
        // Dropping the table first makes every run start from the same three rows.
        new StaticSentence(s, "DROP TABLE IF EXISTS SUPPLEMENTS").exec();
        new StaticSentence(s, "CREATE TABLE SUPPLEMENTS (ID INT PRIMARY KEY, NAME VARCHAR(50), HAS_OPTIONS BOOLEAN,"
                + " MIN_OPTIONS INT, MAX_OPTIONS INT, IS_INGREDIENT BOOLEAN, ISBOLD BOOLEAN, COLOR VARCHAR(20),"
                + " NUMBER_CLICK INT, PATH VARCHAR(100), ORDER_NAME BOOLEAN)").exec();
        // Only ID, NAME and MAX_OPTIONS are bound, by position; every row gets HAS_OPTIONS true,
        // ORDER_NAME false and COLOR null.
        PreparedSentence insert = new PreparedSentence(s, "INSERT INTO SUPPLEMENTS VALUES (?, ?, 1, 0, ?, 0, 1, NULL, 1, NULL, 0)",
                SerializerWriteParams.INSTANCE);
        // Row i is named "Sauce i" with MAX_OPTIONS 2i, so 2, 4 and 6; each insert must report one
        // row changed.
        for (int i = 1; i <= 3; i++) {
            final int id = i;
            assertEquals(1, insert.exec(new DataParams() {
                @Override
                public void writeValues() throws BasicException {
                    setInt(1, id);
                    setString(2, "Sauce " + id);
                    setInt(3, id * 2);
                }
            }));
        }
    }

    @Test
    public void listAndFindThroughModelSerializer() throws BasicException {
        // With 2 bound, MAX_OPTIONS > 2 drops id 1 and keeps ids 2 and 3 (values 4 and 6), ordered
        // so id 2 comes first.
        List<?> all = new StaticSentence(s, "SELECT * FROM SUPPLEMENTS WHERE MAX_OPTIONS > ? ORDER BY ID",
                SerializerWriteParams.INSTANCE, SupplementInfo.getSerializerRead()).list(new DataParams() {
            @Override
            public void writeValues() throws BasicException {
                setInt(1, 2);
            }
        });
        assertEquals(2, all.size());
        SupplementInfo second = (SupplementInfo) all.get(0);
        assertEquals(2, second.getiD());
        assertEquals("Sauce 2", second.getName());
        assertEquals(4, second.getMax_options());
        assertTrue(second.getHas_options());
        assertFalse(second.isOrder_name());
        assertNull(second.getColor());

        // The Datas array gives the type of each column read, so id 3 comes back as the string
        // Sauce 3 and the int 6.
        Object[] row = (Object[]) new StaticSentence(s, "SELECT NAME, MAX_OPTIONS FROM SUPPLEMENTS WHERE ID = ?",
                SerializerWriteParams.INSTANCE, new SerializerReadBasic(new Datas[] {Datas.STRING, Datas.INT})).find(new DataParams() {
            @Override
            public void writeValues() throws BasicException {
                setInt(1, 3);
            }
        });
        assertEquals("Sauce 3", row[0]);
        assertEquals(6, row[1]);
        // find gives null when no row matches.
        assertNull(new PreparedSentence(s, "SELECT NAME FROM SUPPLEMENTS WHERE NAME = ?", SerializerWriteString.INSTANCE,
                new SerializerReadBasic(new Datas[] {Datas.STRING})).find("none"));
    }
}
