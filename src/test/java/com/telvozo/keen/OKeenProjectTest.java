/*
 * Builds a fresh caisse_test_keen database from the program's schema with one paid ticket of one
 * line, starts a local HTTP server that records each request's path and JSON body, and saves that
 * server's address in the settings under OKeenProject.CONFIG_STATS_URL. One synchronization is
 * run, then the test checks that a single order was posted to /stats/orders carrying the ticket's
 * id, total and line details, and that the ticket is marked as sent.
 */
package com.telvozo.keen;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.sun.net.httpserver.HttpServer;
import com.telvozo.data.loader.Datas;
import com.telvozo.data.loader.SerializerReadBasic;
import com.telvozo.data.loader.Session;
import com.telvozo.data.loader.StaticSentence;
import com.telvozo.pos.forms.AppConfig;
import com.telvozo.pos.forms.AppLocal;
import com.telvozo.pos.forms.DataLogicItems;
import com.telvozo.pos.forms.JRootApp;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The synchronization with the online statistics service, against a small server on this machine
 * (the setting stats.online.url points at it) and a MariaDB test database made from the schema.
 */
public class OKeenProjectTest {

    @TempDir
    Path settingsFolder;

    @Test
    public void paidOrderIsPostedWithItsLinesAndMarkedSent() throws Exception {
        String url = System.getProperty("test.db.url", "jdbc:mariadb://127.0.0.1:3306/");
        Session root = new Session(url, "root", "");
        new StaticSentence(root, "DROP DATABASE IF EXISTS caisse_test_keen").exec();
        new StaticSentence(root, "CREATE DATABASE caisse_test_keen").exec();
        root.close();
        Session s = new Session(url + "caisse_test_keen", "root", "");
        // runSchema creates the tables in the empty database before any row is inserted.
        JRootApp.runSchema(s);
        DataLogicItems dl = new DataLogicItems();
        dl.init(s);
        AppLocal.token = "caisse1";
        new StaticSentence(s, "INSERT INTO CATEGORIES (ID, NAME) VALUES (4, 'Burgers')").exec();
        // Product 50 costs 2.5 to buy; ticket T1 holds one line of 2 units at 6.0, matching its
        // total of 12.0.
        new StaticSentence(s, "INSERT INTO PRODUCTS (ID, NAME, PRICEBUY, PRICESELL, CATEGORY) VALUES (50, 'Burger', 2.5, 6.0, 4)").exec();
        new StaticSentence(s, "INSERT INTO RECEIPTS (ID, DATENEW) VALUES ('T1', NOW())").exec();
        new StaticSentence(s, "INSERT INTO TICKETS (ID, TICKETID, STATUS, type, total, paid, caisse) VALUES ('T1', 7, 'paid', 'sur place', 12.0, 1, 1)").exec();
        new StaticSentence(s, "INSERT INTO TICKETLINES (TICKET, PRODUCT, NAME, UNITS, PRICE) VALUES ('T1', 50, 'Burger', 2, 6.0)").exec();

        List<String> paths = new ArrayList<>();
        List<JSONObject> events = new ArrayList<>();
        // Port 0 lets the system pick a free port, read back below for the URL; backlog 0 takes
        // the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            paths.add(exchange.getRequestURI().getPath());
            events.add(new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            // 201 with length -1 answers the post with no body.
            exchange.sendResponseHeaders(201, -1);
            exchange.close();
        });
        server.start();
        File settings = new File(settingsFolder.toFile(), "caisse.properties");
        // Points the program at this temporary settings file so the URL saved here is the one
        // read.
        System.setProperty(AppConfig.CONFIG_PROPERTY, settings.getPath());
        AppConfig config = new AppConfig(settings);
        config.setProperty(OKeenProject.CONFIG_STATS_URL, "http://127.0.0.1:" + server.getAddress().getPort() + "/stats");
        config.save();

        try {
            OKeenProject keen = OKeenProject.getInstance();
            keen.setDlItems(dl);
            keen.doSynchronize();
        } finally {
            // Stopping in finally shuts the server down even when synchronization throws.
            server.stop(0);
        }

        // The base path /stats is kept and orders appended, with exactly one request made.
        assertEquals(List.of("/stats/orders"), paths);
        JSONObject order = events.get(0);
        assertEquals("T1", order.getString("order_id"));
        assertEquals(dl.getUserKeenIo(), order.getString("user_id"));
        assertEquals(12.0, order.getDouble("total"), 1e-9);
        JSONObject item = order.getJSONArray("items").getJSONObject(0);
        assertEquals("Burger", item.getString("item_name"));
        assertEquals("Burgers", item.getString("category_name"));
        assertEquals(2.5, item.getDouble("price_buy"), 1e-9);
        // Quantity is the line's UNITS and price_buy the product's PRICEBUY.
        assertEquals(2.0, item.getDouble("quantity"), 1e-9);
        Object[] sync = (Object[]) new StaticSentence(s, "SELECT is_sync_keenio FROM TICKETS WHERE ID = 'T1'", null,
                new SerializerReadBasic(new Datas[]{Datas.BOOLEAN})).find();
        // After the post the ticket's is_sync_keenio flag reads back true.
        assertEquals(Boolean.TRUE, sync[0]);
        s.close();
    }
}
