package se.walkercrou.places;

import com.google.maps.GeoApiContext;
import com.google.maps.GeocodingApi;
import com.google.maps.model.GeocodingResult;
import com.google.maps.model.LatLng;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Finds the coordinates of an address (the restaurant's) with the Geocoding service, reached as
 * {@link GoogleServices} reaches it (settings google.key and google.url).
 */
public class AddressFinderHelper {

    private AddressFinderHelper() {
    }

    /**
     * The coordinates of the first place the Geocoding service finds for the address.
     *
     * @param address the address, e.g. "12 rue de la Paix, 75002 Paris"
     * @return the coordinates, or null when none is found or the service cannot be reached
     */
    public static LatLng localizationAddressResto(String address) {
        // Each call makes a new GoogleServices, which reads the settings file again. Its context
        // is shut down in finally so that its thread does not outlive the call.
        GeoApiContext context = new GoogleServices().getContext();
        try {
            GeocodingResult[] results = GeocodingApi.geocode(context, address).await();
            // Only the first result is kept. An empty array means the address was not found.
            return results.length == 0 ? null : results[0].geometry.location;
        } catch (Exception e) {
            Logger.getLogger(AddressFinderHelper.class.getName()).log(Level.WARNING, "Geocoding failed", e);
            return null;
        } finally {
            context.shutdown();
        }
    }
}
