/*
 * Starts a JDK HttpServer on a free loopback port that returns fixed JSON for autocomplete, place
 * details and geocoding. It then writes an API key and the server's base URL into a temporary
 * settings file. The tests check that an address search yields a place with address and
 * coordinates, and that an address is geocoded. The static server starts once in @BeforeAll and
 * stops in @AfterAll, so both tests share it.
 */
package se.walkercrou.places;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.maps.model.LatLng;
import com.sun.net.httpserver.HttpServer;
import com.telvozo.pos.forms.AppConfig;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The delivery address search and the geocoding of the restaurant's address, against a small
 * server on this machine that answers as the Google web services do; the settings point at it.
 */
public class GoogleServicesTest {

    /**
     * This is a single prediction with place_id P1. The expected postal code exists only in
     * DETAILS, so getPlace must fetch the details reply to pass.
     */
    private static final String AUTOCOMPLETE = "{\"status\": \"OK\", \"predictions\": [{"
            + "\"description\": \"12 Rue de la Paix, Paris, France\", \"place_id\": \"P1\","
            + "\"terms\": [{\"offset\": 0, \"value\": \"12 Rue de la Paix\"}],"
            + "\"types\": [\"street_address\"], \"matched_substrings\": [{\"offset\": 0, \"length\": 6}]}]}";

    private static final String DETAILS = "{\"status\": \"OK\", \"result\": {\"place_id\": \"P1\","
            + "\"name\": \"12 Rue de la Paix\", \"scope\": \"GOOGLE\", \"formatted_address\": \"12 Rue de la Paix, 75002 Paris, France\","
            + "\"geometry\": {\"location\": {\"lat\": 48.8686, \"lng\": 2.3314}}}}";

    private static final String GEOCODE = "{\"status\": \"OK\", \"results\": [{"
            + "\"formatted_address\": \"1 Place du Capitole, 31000 Toulouse, France\", \"place_id\": \"G1\","
            + "\"geometry\": {\"location\": {\"lat\": 43.6045, \"lng\": 1.4440}}}]}";

    @TempDir
    static Path settingsFolder;

    static HttpServer server;

    /**
     * Each context answers every request under its path with status 200 and the given JSON. The
     * handler never reads the query, so any key or input gets the same reply. The length sent is
     * the UTF-8 byte count, not the character count.
     */
    private static void serve(String path, String json) {
        server.createContext(path, exchange -> {
            byte[] body = json.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json; charset=UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
    }

    @BeforeAll
    static void startServer() throws Exception {
        // Port 0 lets the system pick a free port, read back below for the base URL. Backlog 0
        // asks for the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        serve("/maps/api/place/autocomplete/json", AUTOCOMPLETE);
        serve("/maps/api/place/details/json", DETAILS);
        serve("/maps/api/geocode/json", GEOCODE);
        server.start();

        File settings = new File(settingsFolder.toFile(), "caisse.properties");
        // The property is set before GoogleServices reads any settings, so the key and URL saved
        // below are the ones it sees.
        System.setProperty(AppConfig.CONFIG_PROPERTY, settings.getPath());
        AppConfig config = new AppConfig(settings);
        config.setProperty(GoogleServices.CONFIG_KEY, "AIza-test");
        // Only the scheme, host and port are stored; the /maps/api paths served above must be
        // appended by the client.
        config.setProperty(GoogleServices.CONFIG_URL, "http://127.0.0.1:" + server.getAddress().getPort());
        config.save();
    }

    @AfterAll
    static void stopServer() {
        // stop(0) closes the server at once, without waiting for open exchanges.
        server.stop(0);
    }

    @Test
    public void addressSearchGivesPlacesWithAddressAndCoordinates() {
        List<Prediction> predictions = new GoogleServices().getPlacePredictions("France, 12 rue de la P");

        assertEquals(1, predictions.size());
        Place place = predictions.get(0).getPlace();
        assertEquals("12 Rue de la Paix, 75002 Paris, France", place.getAddress());
        assertEquals(48.8686, place.getLatitude(), 1e-9);
        assertEquals(2.3314, place.getLongitude(), 1e-9);
    }

    @Test
    public void restaurantAddressIsGeocoded() {
        // The geocode reply is fixed, so these coordinates come from GEOCODE whatever address is
        // passed.
        LatLng latLng = AddressFinderHelper.localizationAddressResto("1 place du Capitole, Toulouse");

        assertEquals(43.6045, latLng.lat, 1e-9);
        assertEquals(1.4440, latLng.lng, 1e-9);
    }
}
