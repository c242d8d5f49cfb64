package com.pelnonix.android.gas.util;

import android.content.Context;
import android.location.Address;

import com.pelnonix.android.gas.data.Location;
import com.pelnonix.android.gas.task.GoogleReverseGeoTask;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Utils for parsing Google geocoder results.
 * 
 *
 */
@SuppressWarnings("JavaDoc")
public abstract class GoogleUtil {

    /**
     * Extracts the two-letter US state code from the address lines.
     * @param addr Address object whose address lines are searched.
     * @return The last two-letter code found before "USA", or null if none
     */
    private static String getUSStateCode(Address addr) {
        // Starts empty and gains a leading space per line so the first two-letter token can still
        // match.
        String addressLines = "";
        
        // obtain whole address line
        for (int i = 0; i <= addr.getMaxAddressLineIndex(); i++) {
            if (addr.getAddressLine(i) != null) {
                addressLines += " " + addr.getAddressLine(i);
            }
        }
        
        // Matches two capitals surrounded by spaces, such as " CA " in " Los Angeles, CA 90012,
        // USA"; the comma after a city stops the city itself from matching.
        Pattern p = Pattern.compile(" [A-Z]{2} ");
        // Everything from "USA" onward is cut off first; without "USA" in the lines all of them
        // are searched.
        int usa = addressLines.toUpperCase().indexOf("USA");
        Matcher m = p.matcher(usa < 0 ? addressLines.toUpperCase() : addressLines.toUpperCase().substring( 0, usa));
        
        String stateCode = null;

        // The last match wins, since the state code normally sits just before the ZIP and country.
        while (m.find()) {
            stateCode = m.group().trim();
        }        
        
        return stateCode;
    }


    /**
     * Parse an android Address object into a Location array 
     * 
     * @param address The Address object, null if the request failed
     * @return An empty array if the address is null, not in the US or has
     *         neither locality nor admin area
     */
    public static Location[] parseGoogleAddress(Address address) {
        if (address == null) {
            return new Location[0];
        }

        List<Location> addresses = new ArrayList<Location>();
        
        String route1 = address.getAddressLine(0);  
        String locality = address.getLocality();  
        String adminArea = address.getAdminArea();  
        String countryName = address.getCountryName();  
        String postCode = address.getPostalCode();  
            
        // Country is compared by English name, so a geocoder returning another language for the US
        // yields no result.
        if (!"United States".equalsIgnoreCase(countryName)) 
            return new Location[0];   // Non-US does not return anything
        
        if (locality == null && adminArea == null)  // If no locality or admin area returned, then we have a problem
            return new Location[0];
        
        double lat = address.getLatitude();
        double lon = address.getLongitude();
        
        Location loc = new Location();
        loc.street = route1;
        loc.city = locality;
        loc.state = adminArea;
        loc.stateCode = getUSStateCode(address);       
        loc.zip = postCode;
        loc.latitude = lat;
        loc.longitude = lon;
        
        // Only include route_1 if US city not returned
        if (locality == null && route1 != null) {
            loc.fullName = UIUtil.formatAddress(route1, null, null, null);
        } else {
            loc.fullName = UIUtil.formatAddress(null, locality, adminArea, postCode);
        }
        addresses.add(loc);

        Location[] geoLocs = new Location[addresses.size()];
        addresses.toArray(geoLocs);
        return geoLocs;
    }

    /**
     * Parse a list of android Addresses into a Location array 
     * 
     * @param addressList The list of Addresses, null if the request failed
     * @return The US addresses with a locality or admin area; an empty
     *         array if the list is null
     */
    public static Location[] parseGoogleAddresses(List<Address> addressList) {
        // Unlike the single-address parser, the state code is not filled in for these locations.
        if (addressList == null) {
            return new Location[0];
        }

        String route1;
        String locality;
        String adminArea;
        String countryName;
        String postCode;
        List<Location> addresses = new ArrayList<Location>();
        
        for (int i = 0; i < addressList.size(); i++) {
            route1 = addressList.get(i).getAddressLine(0);
            locality = addressList.get(i).getLocality();
            adminArea = addressList.get(i).getAdminArea();
            countryName = addressList.get(i).getCountryName();
            postCode = addressList.get(i).getPostalCode();

            // Non-US entries and those with neither locality nor admin area are skipped instead of
            // ending the parse.
            if ("United States".equalsIgnoreCase(countryName) 
                && (locality != null || adminArea != null)) {
                double lat = addressList.get(i).getLatitude();
                double lon = addressList.get(i).getLongitude();
                Location loc = new Location();
                loc.street = route1;
                loc.city = locality;
                loc.state = adminArea;
                loc.latitude = lat;
                loc.longitude = lon;
                loc.zip = postCode;

                // Only include street if US city not returned
                if (locality == null && route1 != null) {
                    loc.fullName = UIUtil.formatAddress(route1, null, null, null);
                } else {
                    loc.fullName = UIUtil.formatAddress(null, locality, adminArea, postCode);
                }
                addresses.add(loc);
            }
        }

        Location[] geoLocs = new Location[addresses.size()];
        addresses.toArray(geoLocs);
        return geoLocs;
    }

    /**
     * Get the location from standard Google API. 
     * May return null if there was an error.
     *
     * @param context Any context to initialize task
     * @param deviceLocation The android location object 
     * @return Valid Location on success, <code>null</code> if problems occurred
     */
    public static Location parseGoogleLocation(Context context, android.location.Location deviceLocation) {
    	// execute runs the reverse geocode in the calling thread; any failure, including a null
    	// result, is caught and gives null.
    	GoogleReverseGeoTask task = new GoogleReverseGeoTask(context);
    	try {
    		task.setLatitude(deviceLocation.getLatitude());
    		task.setLongitude(deviceLocation.getLongitude());
			Location loc = task.execute();
            loc.accurate = true;
            loc.accuracy = deviceLocation.getAccuracy(); 
            // Accuracy is in meters; above 50 m the street is dropped and only city, state and ZIP
            // are shown.
            loc.source = 0;
            
            // Don't use street address if accuracy not very good
            if (deviceLocation.getAccuracy() > 50) {
                loc.fullName = UIUtil.formatAddress(null, loc.city, loc.state, 
                        loc.zip);
            }
            return loc;		
		} catch (Exception e) {
			e.printStackTrace();
		}
    	return null;
    }
}
