/*
 * One application starts on the event thread against a test database that was just dropped, with
 * online statistics on and an address set. The tests then read static AppLocal fields filled by
 * that start, and they share its session and beans. The statistics test serves a local HTTP
 * endpoint, saves a paid ticket, tracks it through the OKeenProject singleton and then resets that
 * singleton by reflection. The call-centre test switches the static token to act as two tills. The
 * order helper seeds its category and product with INSERT IGNORE, so it can be called again.
 */
package com.telvozo.pos.forms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.telvozo.data.loader.Datas;
import com.telvozo.data.loader.SerializerReadBasic;
import com.telvozo.data.loader.Session;
import com.telvozo.data.loader.StaticSentence;
import com.telvozo.keen.OKeenProject;
import com.telvozo.pos.ticket.TicketInfo;
import com.telvozo.pos.ticket.TicketLineInfo;
import com.telvozo.pos.ticket.UserInfo;
import java.awt.EventQueue;
import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.FutureTask;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Online statistics and call-centre orders, over a MariaDB test database made by the program's
 * start: the start reads the stats.online setting and the restaurant's address; a paid order is
 * sent to the statistics service (a small server on this machine) with its ticket number; a
 * call-centre order taken on another till is offered once to this till.
 */
public class OnlineStatsAndCallCenterTest {

    @TempDir
    static Path settingsFolder;
    static File file;
    static JRootApp app;

    @BeforeAll
    static void start() throws Exception {
        file = new File(settingsFolder.toFile(), "caisse.properties");
        System.setProperty(AppConfig.CONFIG_PROPERTY, file.getPath());
        String url = System.getProperty("test.db.url", "jdbc:mariadb://127.0.0.1:3306/");
        Session root = new Session(url, "root", "");
        new StaticSentence(root, "DROP DATABASE IF EXISTS caisse_test_online").exec();
        root.close();
        AppConfig config = new AppConfig(file);
        config.setProperty("db.URL", url + "caisse_test_online");
        config.setProperty("db.user", "root");
        config.setProperty("db.password", "");
        // "yes" is the value under which start sets IS_STATS_ONLINE_ENABLED.
        config.setProperty("stats.online", "yes");
        config.setProperty("address.resto", "10 rue de la Paix Paris");
        config.setProperty("address.lat", "48.8686");
        config.setProperty("address.lon", "2.3314");
        config.save();
        config.load();
        app = new JRootApp(config);
        FutureTask<Boolean> init = new FutureTask<>(app::initApp);
        EventQueue.invokeAndWait(init);
        // initApp must succeed, or none of the tests have a database or beans.
        assertTrue(init.get());
    }

    @Test
    public void startReadsOnlineStatisticsAndTheRestaurantAddress() throws Exception {
        assertTrue(AppLocal.IS_STATS_ONLINE_ENABLED);
        assertEquals("10 rue de la Paix Paris", AppLocal.addressResto);
        assertEquals("48.8686", AppLocal.lat);
        assertEquals("2.3314", AppLocal.lon);

        // "no" is set only in memory. A second start with it clears the static flag, which shows
        // that each start writes the flag again; the flag then stays false for later tests in the
        // class.
        AppConfig off = new AppConfig(file);
        off.load();
        off.setProperty("stats.online", "no");
        FutureTask<Boolean> init = new FutureTask<>(new JRootApp(off)::initApp);
        EventQueue.invokeAndWait(init);
        assertTrue(init.get());
        assertFalse(AppLocal.IS_STATS_ONLINE_ENABLED);
    }

    @Test
    public void paidOrderIsSentWithItsTicketNumber() throws Exception {
        List<JSONObject> events = new ArrayList<>();
        // Port 0 lets the system pick a free port. The handler records each body as JSON and
        // answers 200 with no body (-1).
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            events.add(new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        AppConfig config = new AppConfig(file);
        config.load();
        // The service URL uses the port actually bound and is saved to the settings file the
        // application points at.
        config.setProperty(OKeenProject.CONFIG_STATS_URL, "http://127.0.0.1:" + server.getAddress().getPort());
        config.save();
        // The token is the one this till got at start, as the tracked order belongs to it.
        AppLocal.token = "caisse1";
        DataLogicSales dl = (DataLogicSales) app.getBean("com.telvozo.pos.forms.DataLogicSales");
        TicketInfo ticket = order(dl, "paid");
        try {
            dl.saveTicket(ticket, "0", 0, true);
            OKeenProject keen = OKeenProject.getInstance();
            // The tracker gets the items access before trackOrder is called.
            keen.setDlItems(app.getM_dlItems());
            keen.trackOrder(ticket);
        } finally {
            server.stop(0);
            // The instance keeps the till's id on the service of this database: drop it for the other tests.
            Field instance = OKeenProject.class.getDeclaredField("INSTANCE");
            instance.setAccessible(true);
            instance.set(null, null);
        }

        // The stored row holds the ticket number the save gave and the sync flag the tracking set.
        Object[] row = (Object[]) new StaticSentence(app.getSession(), "SELECT TICKETID, is_sync_keenio FROM TICKETS WHERE ID = ?",
                com.telvozo.data.loader.SerializerWriteString.INSTANCE, new SerializerReadBasic(new Datas[]{Datas.INT, Datas.BOOLEAN})).find(ticket.getId());
        // Exactly one event reached the server, and its ticket_number is the stored TICKETID.
        assertEquals(1, events.size());
        assertEquals(row[0], events.get(0).getInt("ticket_number"));
        assertEquals(Boolean.TRUE, row[1]);
    }

    @Test
    public void callCentreOrderOfAnotherTillIsOfferedOnce() throws Exception {
        // A second register row with token 'agent' stands for the other till.
        new StaticSentence(app.getSession(), "INSERT INTO caisse (token) VALUES ('agent')").exec();
        DataLogicSales dl = (DataLogicSales) app.getBean("com.telvozo.pos.forms.DataLogicSales");
        DataLogicOrder orders = (DataLogicOrder) app.getBean("com.telvozo.pos.forms.DataLogicOrder");
        AppLocal.token = "agent";
        dl.saveTicketAttente(order(dl, "pending"), "0", false); // taken by a call-centre agent

        // Back on this till's token, the agent's order appears once. After
        // setTicketCallCenterNotify(true) it is no longer offered, yet loadCallCenter still lists
        // it.
        AppLocal.token = "caisse1";
        assertEquals(1, orders.loadTicketCallCenter().size());
        orders.setTicketCallCenterNotify(true);
        assertEquals(0, orders.loadTicketCallCenter().size());
        assertEquals(1, orders.loadCallCenter().size());
    }

    private static TicketInfo order(DataLogicSales dl, String status) throws Exception {
        // INSERT IGNORE keeps the second call, from another test, from failing on the existing
        // ids.
        new StaticSentence(app.getSession(), "INSERT IGNORE INTO CATEGORIES (ID, NAME) VALUES (6, 'Pizzas')").exec();
        new StaticSentence(app.getSession(), "INSERT IGNORE INTO PRODUCTS (ID, NAME, PRICESELL, TAXCAT, CATEGORY) VALUES (60, 'Pizza', 10, '2', 6)").exec();
        TicketInfo ticket = new TicketInfo();
        // One pizza at 10.0 under tax id '2' at a rate of 0.1.
        ticket.addLine(new TicketLineInfo(dl.getProductInfoById(60), 1.0, 10.0, dl.getTaxById("2"), new ArrayList<>(),
                new ArrayList<>(), false, 0.1, new ArrayList<>(), null, 0.0, null, false, null));
        ticket.setUser(new UserInfo("1", "Manager"));
        ticket.setType("Sur Place");
        ticket.setDate(new Date());
        ticket.setStatus(status);
        // The address id -1 is used as this order's address.
        ticket.setAddress(-1);
        return ticket;
    }
}
