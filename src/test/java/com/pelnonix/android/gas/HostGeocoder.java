/*
 * Replaces Android's Geocoder under Robolectric with lookups over the static PLACES list, which
 * tests fill and edit directly. A reverse lookup returns the nearest listed place, relabelled with
 * the asked coordinates. A forward lookup returns the listed places whose town or zip matches the
 * typed text by prefix, in list order.
 */
package com.pelnonix.android.gas;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The host's geocoder: answers from the places that the host knows (see Host), the nearest one
 * for a position and those whose town, "town, state" or zip starts with the typed name.
 */
@Implements(Geocoder.class)
public class HostGeocoder {
    /**
     * Static and shared by every geocoder instance, so entries a test adds or edits stay until
     * something clears the list.
     */
    static final List<Address> PLACES = new ArrayList<>();

    /**
     * The line uses the short state code and the admin area the full name, so place(37.2090,
     * -93.2923, "Springfield", "Missouri", "MO", "65806") reads "Springfield, MO 65806, USA".
     */
    static Address place(double lat, double lon, String city, String state, String code, String zip) {
        Address address = new Address(Locale.US);
        address.setAddressLine(0, city + ", " + code + " " + zip + ", USA");
        address.setLatitude(lat);
        address.setLongitude(lon);
        address.setLocality(city);
        address.setAdminArea(state);
        address.setPostalCode(zip);
        address.setCountryCode("US");
        address.setCountryName("United States");
        return address;
    }

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double lat, double lon, int max) {
        Address nearest = null;
        for (Address a : PLACES) {
            // Strict less-than keeps the earlier entry on a tie. An empty PLACES list gives an
            // empty result, and max is not consulted since at most one address comes back.
            if (nearest == null || distance(a, lat, lon) < distance(nearest, lat, lon)) {
                nearest = a;
            }
        }
        List<Address> result = new ArrayList<>();
        if (nearest != null) {
            Address here = new Address(Locale.US);
            here.setAddressLine(0, nearest.getAddressLine(0));
            here.setLocality(nearest.getLocality());
            here.setAdminArea(nearest.getAdminArea());
            here.setPostalCode(nearest.getPostalCode());
            here.setCountryCode("US");
            here.setCountryName("United States");
            // The result carries the asked position, not the place's own, and the PLACES entry
            // itself is left unchanged.
            here.setLatitude(lat);
            here.setLongitude(lon);
            result.add(here);
        }
        return result;
    }

    @Implementation
    protected List<Address> getFromLocationName(String name, int max) {
        String text = name.toLowerCase(Locale.US).trim();
        List<Address> result = new ArrayList<>();
        for (Address a : PLACES) {
            String city = a.getLocality().toLowerCase(Locale.US);
            // Matches when the town starts with the text ("round" finds Round Rock), when the text
            // starts with the town ("round rock, tx"), or when the text starts with the zip; max
            // caps the count.
            if (result.size() < max && (city.startsWith(text) || text.startsWith(city) || text.startsWith(a.getPostalCode()))) {
                result.add(a);
            }
        }
        return result;
    }

    private static double distance(Address a, double lat, double lon) {
        // Plain distance in degrees, not along the Earth's surface; it is only used to rank
        // places.
        return Math.hypot(a.getLatitude() - lat, a.getLongitude() - lon);
    }
}
