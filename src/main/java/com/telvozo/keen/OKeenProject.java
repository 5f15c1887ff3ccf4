package com.telvozo.keen;

import com.telvozo.basic.BasicException;
import com.telvozo.pos.forms.AppConfig;
import com.telvozo.pos.forms.DataLogicItems;
import com.telvozo.pos.payment.PaymentInfo;
import com.telvozo.pos.ticket.OptionItemOrder;
import com.telvozo.pos.ticket.TicketInfo;
import com.telvozo.pos.ticket.TicketLineInfo;

import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sends the till's orders to the online statistics service (setting stats.online). Each paid order
 * is posted as a JSON event to the collection "orders" of the service, and an order cancelled
 * after it was sent is posted to the collection "cancelled_orders"; the service's address is the
 * setting stats.online.url, and every event names the till by its id on the service (kept in the
 * caisse table). An order is marked sent (TICKETS.is_sync_keenio) only once the service has taken
 * it, and a cancellation that did not go through stays marked (detach_sync_keenio), so that
 * doSynchronize sends them later. A failure is only logged: nothing here stops the till.
 */
public class OKeenProject {

    public static final String CONFIG_STATS_URL = "stats.online.url";

    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    private static final Logger LOGGER = Logger.getLogger(OKeenProject.class.getName());

    /**
     * Guarded by the lock of getInstance.
     */
    private static OKeenProject INSTANCE = null;

    private final OkHttpClient client;
    /**
     * Must be set before any send or doSynchronize, because every method here reads and writes
     * through it.
     */
    private DataLogicItems dlItems;
    /**
     * Cached after the first read and guarded by the lock of getUserId.
     */
    private String userId;

    private OKeenProject() {
        // Ten-second limits keep a slow or unreachable service from holding the calling thread for
        // long.
        client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .build();
    }

    /**
     * The single instance, made on first use.
     *
     * @return the OKeenProject of the application
     */
    public static synchronized OKeenProject getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new OKeenProject();
        }
        return INSTANCE;
    }

    public void setDlItems(DataLogicItems dlItems) {
        this.dlItems = dlItems;
    }

    /**
     * Sends a paid order and marks it sent when the service has taken it.
     *
     * @param ticket the order, with its lines and payments
     */
    public void trackOrder(TicketInfo ticket) {
        try {
            // The order is marked only on success. A refused or failed post leaves it unmarked, so
            // doSynchronize sends it again.
            if (post("orders", orderEvent(ticket))) {
                dlItems.setTicketSynchronized(ticket.getId(), true);
            }
        } catch (Exception e) {
            // Every exception, runtime ones included, stops here, so a failed send never reaches
            // the caller.
            LOGGER.log(Level.WARNING, "Order " + ticket.getId() + " not sent to the statistics service", e);
        }
    }

    /**
     * Tells the service that a sent order was cancelled. When the service has taken it the order is
     * no longer marked sent; otherwise it stays marked to be detached by doSynchronize.
     *
     * @param idTicket the id of the cancelled order
     */
    public void removeAttachedOrder(String idTicket) {
        try {
            JSONObject event = new JSONObject();
            event.put("user_id", getUserId());
            event.put("order_id", idTicket);
            boolean removed;
            // An IOException counts as not removed, so the mark below is still written.
            try {
                removed = post("cancelled_orders", event);
            } catch (IOException e) {
                LOGGER.log(Level.WARNING, "Cancellation of order " + idTicket + " not sent to the statistics service", e);
                removed = false;
            }
            // The detach mark is set when the post failed and cleared when it succeeded. Only a
            // successful post then clears the sent mark.
            dlItems.unsetTicketSynchronized(idTicket, !removed);
            if (removed) {
                dlItems.setTicketSynchronized(idTicket, false);
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Cancellation of order " + idTicket + " not sent to the statistics service", e);
        }
    }

    /**
     * Sends every paid order not sent yet, then every cancellation not sent yet.
     */
    public synchronized void doSynchronize() {
        // Synchronized, so two runs never send the same lists at the same time.
        try {
            // A failure on one order is logged inside trackOrder and the loop goes on. Only a
            // failure to load a list ends the run.
            for (TicketInfo ticket : dlItems.loadOrderNotSynchronized()) {
                trackOrder(ticket);
            }
            for (TicketInfo ticket : dlItems.loadOrderSynchronizedToUnattach()) {
                removeAttachedOrder(ticket.getId());
            }
        } catch (BasicException e) {
            LOGGER.log(Level.WARNING, "Orders not synchronized with the statistics service", e);
        }
    }

    /**
     * The till's id on the service: the one kept in the caisse table, or a new one kept there on
     * first use.
     */
    private synchronized String getUserId() throws BasicException {
        // Read once from the caisse table. A new id is generated and stored only when none is
        // stored, so the till keeps the same id across restarts.
        if (userId == null) {
            userId = dlItems.getUserKeenIo();
            if (userId == null) {
                userId = UUID.randomUUID().toString();
                dlItems.updateUserKeenIo(userId);
            }
        }
        return userId;
    }

    /**
     * The event of a paid order: the order, its lines with the product's catalogue data (category,
     * buying price) and options, and its payments.
     */
    private JSONObject orderEvent(TicketInfo ticket) throws BasicException {
        JSONObject order = new JSONObject();
        order.put("user_id", getUserId());
        order.put("order_id", ticket.getId());
        order.put("ticket_number", ticket.getTicketId());
        // Instant.toString gives ISO-8601 in UTC, ending in Z.
        order.put("date", ticket.getDate().toInstant().toString());
        order.put("type", ticket.getType());
        order.put("payment_mode", ticket.getModePayment());
        order.put("total", ticket.getTotal());

        JSONArray items = new JSONArray();
        for (TicketLineInfo line : ticket.getLines()) {
            // The product's catalogue data is the base. The keys put below overwrite any catalogue
            // key of the same name.
            JSONObject item = new JSONObject(dlItems.getItemInfoById(line.getProductID()));
            item.put("name", line.getNameProduct());
            item.put("quantity", line.getMultiply());
            item.put("price", line.getPrice());
            item.put("discount", line.getDiscount());
            JSONArray options = new JSONArray();
            for (OptionItemOrder option : line.getListSupplements()) {
                // The option's catalogue data is the base, and its ordered quantity is added under
                // "quantity".
                JSONObject o = new JSONObject(dlItems.getOptionInfoById(option.getSupplement()));
                o.put("quantity", option.getNumberOption());
                options.put(o);
            }
            item.put("options", options);
            items.put(item);
        }
        order.put("items", items);

        JSONArray payments = new JSONArray();
        for (PaymentInfo payment : ticket.getPayments()) {
            payments.put(new JSONObject().put("name", payment.getName()).put("total", payment.getTotal()));
        }
        order.put("payments", payments);
        return order;
    }

    /**
     * Posts an event to a collection of the service.
     *
     * @return true when the service answered with success
     */
    private boolean post(String collection, JSONObject event) throws IOException {
        // Settings are read from the file on every post, so a changed address takes effect without
        // a restart.
        AppConfig config = new AppConfig(AppConfig.getDefaultFile());
        config.load();
        String url = config.getProperty(CONFIG_STATS_URL);
        // A missing address counts as a failed send. trackOrder logs it, and removeAttachedOrder
        // keeps the order marked.
        if (url == null) {
            throw new IOException("The setting " + CONFIG_STATS_URL + " is not set");
        }
        // Trailing slashes are dropped so exactly one separates base and collection: "base//" with
        // "orders" gives "base/orders".
        Request request = new Request.Builder()
                .url(url.replaceAll("/+$", "") + "/" + collection)
                .post(RequestBody.create(event.toString(), JSON))
                .build();
        // The response is always closed to free the connection. A non-2xx answer is logged and
        // returns false instead of throwing.
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                LOGGER.log(Level.WARNING, "The statistics service answered {0} to {1}", new Object[]{response.code(), collection});
            }
            return response.isSuccessful();
        }
    }
}
