/*
 * Tests the rules under the results screen without any activity. It checks which stations a
 * grade's list keeps and how it orders them. It checks that filters chosen on the filter screen
 * survive a parcel round trip and reach the search request as f[] values. It also checks that a
 * brand at the end of a station name selects that brand's logo. searchAustin runs GasSearchTask at
 * fixed Austin coordinates against the backend started in setUp, and ids turns stations into ypids
 * for comparison.
 */
package com.pelnonix.android.gas.srp;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import com.pelnonix.android.gas.R;
import com.pelnonix.android.gas.data.GasPricesResult;
import com.pelnonix.android.gas.data.GasStation;
import com.pelnonix.android.gas.data.Location;
import com.pelnonix.android.gas.filter.FilterObject;
import com.pelnonix.android.gas.task.GasSearchTask;
import com.pelnonix.android.gas.util.GasLogoHelper;
import com.pelnonix.backend.BackendServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The rules under the search results: per-grade ordering, and filters from the filter screen to the request. */
@RunWith(RobolectricTestRunner.class)
public class SearchRulesTest {
    @Before
    public void setUp() {
        BackendServer.start();
    }

    @After
    public void tearDown() {
        BackendServer.stop();
    }

    @Test
    public void stationsWithoutTheGradesPriceAreLeftOutInEitherOrder() throws Exception {
        // With no filters the search returns the whole set; the diesel list then drops the
        // stations that have no diesel price.
        GasPricesResult austin = searchAustin(new GasStationFilters());
        // BP, Exxon and the Round Rock Valero sell no diesel
        assertEquals(List.of("1000004", "1000001", "1000002", "1000006", "1000005", "1000007", "1000010", "1000009"),
                ids(austin.getGasStations("diesel", "distance")));
        // The same eight stations come back, only reordered by price.
        assertEquals(List.of("1000007", "1000004", "1000009", "1000006", "1000001", "1000010", "1000005", "1000002"),
                ids(austin.getGasStations("diesel", "price")));
    }

    @Test
    public void everyChosenFilterComesBackFromTheScreenAndIsSentAsItsChip() throws Exception {
        SearchParameters chosen = new SearchParameters();
        GasStationFilters f = chosen.gasStationFilters;
        f.setHasAtm(true);
        f.setHasAutoRepair(true);
        f.setHasCarWash(true);
        f.setHasCashDiscount(true);
        f.setHasEatery(true);
        f.setHasEmergencyService(true);
        f.setHasStore(true);
        f.setOpen247(true);
        f.setGasBrandSelect(39); // Shell
        Parcel parcel = Parcel.obtain();
        // A write and read back through a parcel, as when SearchParameters moves between screens;
        // setDataPosition(0) rewinds before reading.
        chosen.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        GasStationFilters back = SearchParameters.CREATOR.createFromParcel(parcel).gasStationFilters;

        searchAustin(back);
        // The newest recorded request is the search just sent.
        BackendServer.Request sent = BackendServer.requests().get(BackendServer.requests().size() - 1);
        Set<String> chips = new HashSet<>();
        for (FilterObject chip : back.getSelectedItems()) {
            chips.add(chip.getKey());
        }
        chips.remove(""); // the brand chip, sent as the query
        Set<String> filters = new HashSet<>(sent.params().get("f[]"));
        // mappable:1 matches no chip, so it is removed before the comparison.
        filters.remove("mappable:1");
        // Eight boolean filters were set, so eight f[] values remain.
        assertEquals(8, filters.size());
        assertEquals(chips, filters);
        assertEquals("Shell", sent.param("q"));
    }

    @Test
    public void nameEndingInASpacedBrandGetsThatBrandsLogo() throws Exception {
        // The brand is in lower case and follows a space, and it must still be matched.
        GasStation station = GasStation.parse(new JSONObject("{\"name\":\"Main St circle k\","
                + "\"features\":{\"final_regular_fuel_price\":[\"3.1\"]}}"));
        assertEquals(R.drawable.ic_station_logo_circlek, GasLogoHelper.getInstance().getResource(station));
    }

    private static GasPricesResult searchAustin(GasStationFilters filters) throws Exception {
        GasSearchTask task = new GasSearchTask(RuntimeEnvironment.getApplication(), false, false, true, false, filters);
        Location austin = new Location();
        austin.accurate = true;
        austin.latitude = 30.2672;
        austin.longitude = -97.7431;
        // accurate is set alongside the coordinates so the task searches by position.
        task.setLocation(austin);
        task.setLimit(30);
        return task.execute();
    }

    private static List<String> ids(GasStation[] stations) {
        List<String> ids = new ArrayList<>();
        for (GasStation s : stations) {
            // Every station needs an impression here; one without it would throw.
            ids.add(s.impression.ypId);
        }
        return ids;
    }
}
