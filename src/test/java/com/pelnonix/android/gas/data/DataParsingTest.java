/*
 * Parses data objects from hand-written JSON and checks how each copes with missing or oddly
 * shaped fields. It also checks that marshall followed by unmarshall carries fields into a copy.
 * Runs under Robolectric because it uses the app settings and session reached through Data.
 */
package com.pelnonix.android.gas.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataParsingTest {
    @Test
    public void accessTokenLoadsOnlyBeforeItsExpiry() {
        // Nothing loads with no saved token, nor with a token but no expiry.
        assertNull(AccessToken.loadFromAppSettings());
        Data.appSettings().accessToken().set("tok");
        assertNull(AccessToken.loadFromAppSettings());
        // One hour ahead.
        long later = System.currentTimeMillis() + 3600000L;
        Data.appSettings().accessTokenExpiration().set(later);
        AccessToken token = AccessToken.loadFromAppSettings();
        assertEquals("tok", token.token);
        AccessToken copy = new AccessToken();
        // The round trip keeps the expiry to the millisecond.
        copy.unmarshall(token.marshall());
        assertEquals(later, copy.tokenExpires.getTime());
        // An expiry one second in the past makes the saved token unloadable again.
        Data.appSettings().accessTokenExpiration().set(System.currentTimeMillis() - 1000L);
        assertNull(AccessToken.loadFromAppSettings());
    }

    @Test
    public void stationParsingWithMissingFields() throws Exception {
        // An empty object yields defaults rather than an exception.
        GasStation bare = GasStation.parse(new JSONObject("{}"));
        assertNull(bare.name);
        assertFalse(bare.isGasStation);
        // A missing price reads as 0 and a missing indicator as an empty string.
        assertEquals(0, bare.getPrice("regular"), 0);
        assertEquals("", bare.getPriceIndicator("regular"));

        GasStation diesel = GasStation.parse(new JSONObject("{\"ypid\":\"7\",\"external_url\":{\"url\":\"http://x\"},"
                + "\"final_diesel_fuel_indicator\":\"low\",\"features\":{\"final_diesel_fuel_price\":[\"3.5\"],"
                + "\"final_regular_fuel_price\":[\"3.1\"],\"final_regular_fuel_price_source\":[\"user\"]}}"));
        // No impression_data: read from the listing itself; no use_external_url: the URL is dropped.
        assertEquals("7", diesel.impression.ypId);
        assertNull(diesel.externalUrl);
        assertTrue(diesel.isGasStation);
        assertEquals("low", diesel.getPriceIndicator("diesel"));
        // A user price with no time and no raw price counts as stale and is cleared.
        assertEquals(0, diesel.getPrice("regular"), 0);
        assertEquals("user", diesel.getPriceSource("regular"));
    }

    @Test
    public void customLinkSurvivesARoundTrip() throws Exception {
        GasStation station = GasStation.parse(new JSONObject("{\"custom_link\":{\"label\":\"Menu\",\"link\":\"http://x\"}}"));
        GasStation copy = new GasStation();
        copy.unmarshall(station.marshall());
        assertEquals("Menu", copy.customLabel);
        assertEquals("http://x", copy.customLink);
    }

    @Test
    public void hoursWithNonArrayEntriesStillParse() throws Exception {
        GasStation station = GasStation.parse(new JSONObject("{\"hours\":{\"today\":{\"hours\":[\"closed\",[\"06:00\",\"22:00\"]]},"
                + "\"details\":[{\"label\":\"Store\",\"hours\":[null,[\"Mon\",\"9-5\"]]}]}}"));
        // Entries that are not arrays do not stop parsing, and arrays are joined with ';', so
        // ["06:00","22:00"] at index 1 becomes "06:00;22:00".
        assertEquals("06:00;22:00", station.hours.today[1]);
        assertEquals("Mon;9-5", station.hours.details[0].hours[1]);
    }

    @Test
    public void gasPriceHeadingIsFound() throws Exception {
        GasPricesResult result = GasPricesResult.parse(new JSONObject("{\"search_result\":{},"
                + "\"search_metadata\":{\"headings\":[{\"code\":\"8006937\"}]}}"));
        assertTrue(result.syndicationExtra.gasPrices);
    }

    @Test
    public void couponsSurviveARoundTrip() throws Exception {
        GasPricesResult result = GasPricesResult.parse(new JSONObject("{\"search_result\":{},"
                + "\"search_metadata\":{\"facets\":{\"features\":[{\"name\":\"COUPON\",\"count\":2}]}}}"));
        BusinessSyndicationExtra copy = new BusinessSyndicationExtra();
        copy.unmarshall(result.syndicationExtra.marshall());
        assertTrue(copy.hasCoupons);
    }

    @Test
    public void resultParsingWithMissingFields() throws Exception {
        // search_result is required: without it, parsing throws NullPointerException.
        assertThrows(NullPointerException.class, () -> GasPricesResult.parse(new JSONObject("{}")));
        // Set to true first, so the test can see that parsing resets it to false.
        Data.srpSession().setPmpAdAvailabilty(true);
        GasPricesResult empty = GasPricesResult.parse(new JSONObject("{\"search_result\":{}}"));
        assertNull(empty.gasStations);
        // getGasStations copes with a null station list and returns an empty array.
        assertEquals(0, empty.getGasStations("regular", "distance").length);
        assertFalse(Data.srpSession().getPmpAdAvailablity());
        String listing = "{\"business_listings\":[{\"name\":\"A\"}]}";
        // Ads come only from iyp_business_listings, not from business_listings.
        assertTrue(GasPricesResult.parse(new JSONObject("{\"search_result\":" + listing + "}")).m_businessSRPAds.isEmpty());
        assertEquals(1, GasPricesResult.parse(new JSONObject("{\"search_result\":" + listing
                + ",\"iyp_business_listings\":[{\"name\":\"Ad\"}]}")).m_businessSRPAds.size());

        // original_request is required in the same way.
        assertThrows(NullPointerException.class, () -> DirectionsData.parse(new JSONObject("{}")));
        DirectionsData directions = DirectionsData.parse(new JSONObject("{\"original_request\":{\"end_lat\":1.5,\"end_lon\":2.5}}"));
        assertEquals(0, directions.drivingTime);
        // isSameLocation compares against the request's end coordinates.
        assertTrue(directions.isSameLocation(1.5, 2.5));

        // A missing address becomes an empty string, and a non-object entry leaves null at its
        // index.
        AutoSuggestLocation[] places = AutoSuggestLocation.parseArray(new JSONArray("[{\"centroid\":\"1,2\"},5]"));
        assertEquals("", places[0].address);
        assertNull(places[1]);
        // A null array gives null rather than an empty array.
        assertNull(AutoSuggestLocation.parseArray(null));
    }
}
