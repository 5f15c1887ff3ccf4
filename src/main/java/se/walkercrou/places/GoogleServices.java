package se.walkercrou.places;

import com.google.maps.DirectionsApi;
import com.google.maps.DistanceMatrixApi;
import com.google.maps.GeoApiContext;
import com.google.maps.OkHttpRequestHandler;
import com.google.maps.model.DirectionsResult;
import com.google.maps.model.DistanceMatrix;
import com.google.maps.model.DistanceMatrixElement;
import com.google.maps.model.DistanceMatrixElementStatus;
import com.google.maps.model.LatLng;
import com.google.maps.model.TravelMode;
import com.telvozo.pos.forms.AppConfig;
import com.telvozo.pos.ticket.Point;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import okhttp3.HttpUrl;

/**
 * The till's access to the Google web services for delivery addresses (a class of the project,
 * kept in the package of google-places-api-java): the address search through {@link GooglePlaces},
 * and the travel time and route between the restaurant and a customer through
 * google-maps-services. The API key is the setting google.key; the services' address (scheme, host
 * and port; the libraries add their own paths such as /maps/api/place/...) is the setting
 * google.url. Every request of both libraries is sent to that address.
 */
public class GoogleServices {

    public static final String CONFIG_KEY = "google.key";
    public static final String CONFIG_URL = "google.url";

    private static final Logger LOGGER = Logger.getLogger(GoogleServices.class.getName());

    /**
     * The services' address from the settings, null when it is not set (every request then fails).
     */
    private final HttpUrl baseUrl;
    private final String key;
    private final GooglePlaces places;
    /**
     * Made on first use: it keeps a thread until it is shut down, and the address search does not
     * need it.
     */
    private GeoApiContext context;

    /**
     * Reads the key and the address from the settings file.
     */
    public GoogleServices() {
        AppConfig config = new AppConfig(AppConfig.getDefaultFile());
        config.load();
        key = config.getProperty(CONFIG_KEY);
        String url = config.getProperty(CONFIG_URL);
        // HttpUrl.parse gives null for a malformed address too, so a bad setting behaves like a
        // missing one.
        baseUrl = url == null ? null : HttpUrl.parse(url);

        // Both overrides pass through redirect, so every Places request goes to the configured
        // address, whether it is read as text or as a stream. A missing setting makes each request
        // throw an IOException.
        places = new GooglePlaces(key, new DefaultRequestHandler() {
            @Override
            public String get(String url) throws IOException {
                return super.get(redirect(url));
            }

            @Override
            public InputStream getInputStream(String url) throws IOException {
                return super.getInputStream(redirect(url));
            }
        });
    }

    /**
     * The given request address moved to the services' address of the settings: same path and
     * query, the scheme, host and port of the setting.
     */
    private String redirect(String url) throws IOException {
        if (baseUrl == null) {
            throw new IOException("The setting " + CONFIG_URL + " is not set");
        }
        // The path and the query, key included, stay as the library built them, and only the
        // scheme, host and port change. For example, with google.url naming a local server on port
        // 8080, a /maps/api/place/... request keeps its path and goes to that server.
        return HttpUrl.get(url).newBuilder()
                .scheme(baseUrl.scheme()).host(baseUrl.host()).port(baseUrl.port())
                .build().toString();
    }

    /**
     * The context of google-maps-services (also used by {@link AddressFinderHelper}), its requests
     * sent to the services' address of the settings.
     */
    synchronized GeoApiContext getContext() {
        // The method is synchronized so that two threads asking at once build one context, not two
        // contexts each with its own thread. Nothing in this class shuts the context down.
        if (context == null) {
            OkHttpRequestHandler.Builder handler = new OkHttpRequestHandler.Builder();
            // The interceptor rewrites each request's address just before it is sent. An
            // IOException from redirect fails that single request.
            handler.okHttpClientBuilder().addInterceptor(chain -> chain.proceed(
                    chain.request().newBuilder().url(redirect(chain.request().url().toString())).build()));
            context = new GeoApiContext.Builder(handler).apiKey(key).build();
        }
        return context;
    }

    /**
     * The places that the Places autocomplete service suggests for the typed text.
     *
     * @param input the text typed so far
     * @return the suggestions, each giving its place (address and coordinates) with getPlace(); null
     * when the service cannot be reached or refuses
     */
    public List<Prediction> getPlacePredictions(String input) {
        try {
            return places.getPlacePredictions(input);
        } catch (RuntimeException e) {
            // Only runtime failures are caught here, and callers get null for them.
            LOGGER.log(Level.WARNING, "Address search failed", e);
            return null;
        }
    }

    /**
     * The driving time between two points, as the Distance Matrix service words it in French
     * (e.g. "12 minutes").
     *
     * @return the time, or "error" when the service gives none
     */
    public String duration(double latSrc, double lonSrc, double latDest, double lonDest) {
        try {
            DistanceMatrix matrix = DistanceMatrixApi.newRequest(getContext())
                    .origins(new LatLng(latSrc, lonSrc))
                    .destinations(new LatLng(latDest, lonDest))
                    .mode(TravelMode.DRIVING)
                    .language("fr")
                    .await();
            // One origin and one destination give a 1×1 matrix, so the only answer is at [0][0].
            DistanceMatrixElement element = matrix.rows[0].elements[0];
            // An element whose status is not OK carries no duration, so reading its duration would
            // fail.
            if (element.status != DistanceMatrixElementStatus.OK) {
                return "error";
            }
            return element.duration.humanReadable;
        } catch (Exception e) {
            // Any failure, a missing google.url among them, gives the same "error" text as a
            // missing route.
            LOGGER.log(Level.WARNING, "Travel time failed", e);
            return "error";
        }
    }

    /**
     * The driving route between two points, as the points of its outline. The list runs from the
     * destination back to the source: the first point is the customer, the last the restaurant.
     *
     * @return the points, or null when the service gives no route
     */
    public List<Point> getDirectionLatLon(double latSrc, double lonSrc, double latDest, double lonDest) {
        try {
            DirectionsResult result = DirectionsApi.newRequest(getContext())
                    .origin(new LatLng(latSrc, lonSrc))
                    .destination(new LatLng(latDest, lonDest))
                    .mode(TravelMode.DRIVING)
                    .await();
            if (result.routes.length == 0) {
                return null;
            }
            List<Point> points = new ArrayList<>();
            // Only the first route's overview outline is used.
            for (LatLng latLng : result.routes[0].overviewPolyline.decodePath()) {
                // Inserting at index 0 reverses the decoded order, so the list starts at the
                // destination.
                points.add(0, new Point(latLng.lat, latLng.lng));
            }
            return points;
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Route failed", e);
            return null;
        }
    }
}
