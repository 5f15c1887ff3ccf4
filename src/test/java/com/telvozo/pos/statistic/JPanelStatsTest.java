/*
 * Seeds a fresh database with three paid tickets dated today, totalling 22.50 + 12.00 + 24.00 =
 * 58.50. It then opens the statistics panel and checks the turnover label, the top product by
 * quantity and the month line chart. The static app built in @BeforeAll is shared with the test.
 * Swing calls run through onEdt and scene reads run through onFx.
 */
package com.telvozo.pos.statistic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static com.telvozo.FxTestSupport.onEdt;
import static com.telvozo.FxTestSupport.onFx;

import com.telvozo.data.loader.Session;
import com.telvozo.data.loader.StaticSentence;
import com.telvozo.format.Formats;
import com.telvozo.models.RankProduct;
import com.telvozo.pos.forms.AppConfig;
import com.telvozo.pos.forms.JRootApp;
import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Path;
import java.time.LocalDate;
import javafx.embed.swing.JFXPanel;
import javafx.event.ActionEvent;
import javafx.scene.Parent;
import javafx.scene.chart.LineChart;
import javafx.scene.chart.XYChart;
import javafx.scene.control.Label;
import javafx.scene.control.RadioMenuItem;
import javafx.scene.control.TableView;
import javafx.scene.layout.StackPane;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The statistics screen as the menu opens it, over three tickets sold today: the day's turnover,
 * the products ranked by quantity, and the month view that puts the day's sales on today's day.
 */
public class JPanelStatsTest {

    @TempDir
    static Path settingsFolder;
    static JRootApp app;

    @BeforeAll
    static void start() throws Exception {
        File file = new File(settingsFolder.toFile(), "caisse.properties");
        System.setProperty(AppConfig.CONFIG_PROPERTY, file.getPath());
        String url = System.getProperty("test.db.url", "jdbc:mariadb://127.0.0.1:3306/");
        Session root = new Session(url, "root", "");
        // Dropping the database first keeps tickets from earlier runs out of today's turnover and
        // ranking.
        new StaticSentence(root, "DROP DATABASE IF EXISTS caisse_test_stats").exec();
        root.close();
        AppConfig config = new AppConfig(file);
        config.setProperty("db.URL", url + "caisse_test_stats");
        config.setProperty("db.user", "root");
        config.setProperty("db.password", "");
        config.save();
        config.load();
        // initApp must return true; the INSERTs below rely on the app's tables existing once it
        // has.
        assertTrue(onEdt(() -> {
            app = new JRootApp(config);
            return app.initApp();
        }));
        Session s = app.getSession();
        // Each ticket gets a RECEIPTS row dated today at a fixed hour via CURDATE, so the sales
        // always fall on the day the test runs. It also gets a TICKETS row with its total, its
        // lines and one payment. Reine sells 1 + 2 = 3 units, Margherita 2 and Coca 1, so Reine
        // ranks first.
        String[] rows = {
            "INSERT INTO CATEGORIES (ID, NAME) VALUES (1, 'Pizzas'), (2, 'Boissons')",
            "INSERT INTO PRODUCTS (ID, NAME, PRICEBUY, PRICESELL, CATEGORY) VALUES (1, 'Margherita', 3, 10, 1), (2, 'Reine', 4, 12, 1), (3, 'Coca', 0.5, 2.5, 2)",
            "INSERT INTO RECEIPTS (ID, DATENEW) VALUES ('t1', CONCAT(CURDATE(), ' 12:15:00')), ('t2', CONCAT(CURDATE(), ' 13:05:00')), ('t3', CONCAT(CURDATE(), ' 19:40:00'))",
            "INSERT INTO TICKETS (ID, TICKETID, PERSON, STATUS, type, total, paid) VALUES ('t1', 1, '1', 'paid', 'Sur Place', 22.5, 1), "
            + "('t2', 2, '2', 'paid', 'A Emporter', 12, 1), ('t3', 3, '2', 'paid', 'En Livraison', 24, 1)",
            "INSERT INTO TICKETLINES (TICKET, PRODUCT, NAME, UNITS, PRICE, HT_AMOUNT, TAX_AMOUNT) VALUES ('t1', 1, 'Margherita', 2, 10, 18.18, 1.82), "
            + "('t1', 3, 'Coca', 1, 2.5, 2.27, 0.23), ('t2', 2, 'Reine', 1, 12, 10.91, 1.09), ('t3', 2, 'Reine', 2, 12, 21.82, 2.18)",
            "INSERT INTO PAYMENTS (RECEIPT, PAYMENT, TOTAL) VALUES ('t1', 'cash', 22.5), ('t2', 'CB', 12), ('t3', 'CB', 24)"
        };
        for (String sql : rows) {
            new StaticSentence(s, sql).exec();
        }
    }

    @Test
    public void showsTheDaysTurnoverRankingAndMonth() throws Exception {
        // activate runs on the Swing thread before the scene is read.
        JPanelStats panel = onEdt(() -> {
            JPanelStats p = (JPanelStats) app.getBean(JPanelStats.class.getName());
            p.activate();
            return p;
        });
        Parent root = ((JFXPanel) panel.getComponent(0)).getScene().getRoot();
        onFx(() -> {
            // The expected text is built with the app's own currency format, so the comparison
            // follows the same separators and symbol as the label. The expected amount is 22.5 +
            // 12 + 24 = 58.5.
            assertEquals(Formats.CURRENCY.formatValue(BigDecimal.valueOf(58.5)), ((Label) root.lookup("#turnoverLabel")).getText());
            RankProduct first = (RankProduct) ((TableView<?>) root.lookup("#tableViewProduits")).getItems().get(0);
            assertEquals("Reine", first.getName());
            assertEquals(3.0, first.getQuantity());

            // Calls the controller's filter handler directly with an event whose source is a
            // 'Mois' radio item, as if that choice had been picked on screen.
            panel.m_statsController.handleFilterType(new ActionEvent(new RadioMenuItem("Mois"), null));
            LineChart<?, ?> chart = (LineChart<?, ?>) ((StackPane) root.lookup("#paneLineChart")).getChildren().get(0);
            // X values are two-digit day numbers, so the 5th is "05". The series must have one
            // point per day of the month, for example 30 in April.
            String today = String.format("%02d", LocalDate.now().getDayOfMonth());
            assertEquals(LocalDate.now().lengthOfMonth(), chart.getData().get(0).getData().size());
            // Today's point must carry the whole 58.5 and every other day must be 0, within 0.001.
            // The x value labels any failure.
            for (XYChart.Data<?, ?> point : chart.getData().get(0).getData()) {
                assertEquals(today.equals(point.getXValue()) ? 58.5 : 0.0, ((Number) point.getYValue()).doubleValue(), 0.001, (String) point.getXValue());
            }
            return null;
        });
    }

}
