/*
 * Exercises the search results screen end to end against the backend started by Host. It covers
 * session and app-start counting, the map and list views, the grade and sort spinners, the filter
 * screen's result, and sponsored rows. It also covers searches that find nothing and searches that
 * arrive after the screen has closed. Activities are built with Robolectric controllers from
 * srpIntent, and the helpers read what a user would see. rows and price walk the list views,
 * markers and googleMap reach the map fragment, and lastSearch returns the newest
 * v2/consumer/search request. Host.await polls for each asynchronous result; the expected names,
 * prices and counts come from the backend's Austin data.
 */
package com.pelnonix.android.gas.srp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.pelnonix.android.app.DialogActivity;
import com.pelnonix.android.app.ResultActivity;
import com.pelnonix.android.gas.Host;
import com.pelnonix.android.gas.R;
import com.pelnonix.android.gas.SearchActivity;
import com.pelnonix.android.gas.data.Data;
import com.pelnonix.android.gas.data.GasStation;
import com.pelnonix.android.gas.data.Location;
import com.pelnonix.android.gas.filter.FilterActivity;
import com.pelnonix.android.gas.intent.SRPIntent;
import com.pelnonix.android.gas.task.GasSearchTask;
import com.pelnonix.backend.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The search results jobs: app start and session, list and map, grade and sort, filters, sponsored rows. */
@RunWith(RobolectricTestRunner.class)
public class SearchResultsTest {
    @Before
    public void setUp() {
        Host.startAustin();
    }

    @After
    public void tearDown() {
        BackendServer.stop();
    }

    @Test
    @LazyApplication(LazyApplication.LazyLoad.ON)
    public void installSyncsTapadAndSessionOutlivesBackground() {
        // The app process started in setUp, with the stand-in already listening.
        String id = Data.appSettings().uniqueAppId().get();
        // The tapad path ends in the app's unique id, so the id is read first to match the exact
        // path.
        assertTrue(Host.await(() -> BackendServer.requests().stream().anyMatch(r -> r.path().equals("tapad/" + id))));
        // Background AsyncTasks wait: the session must be back before the resume that deletes its file.
        ShadowPausedAsyncTask.overrideExecutor(new PausedExecutorService());
        ActivityController<SRPActivity> first = Robolectric.buildActivity(SRPActivity.class, srpIntent()).setup();
        // The session must hold a search result before the screen stops, since that result is what
        // the saved file carries.
        assertTrue(Host.await(() -> Data.srpSession().getGasResult() != null));

        first.pause().stop();
        File session = RuntimeEnvironment.getApplication().getFileStreamPath("session");
        // Stopping the screen leaves a file named session in the app's file storage.
        assertTrue(session.exists());
        first.destroy();
        Data.appSession().setLocation(null); // what a process gone in the background no longer holds

        ActivityController<SRPActivity> second = Robolectric.buildActivity(SRPActivity.class, srpIntent()).create();
        // Right after create, and before start, the location is back from the saved session.
        assertEquals("Austin", Data.appSession().getLocation().city);
        second.start();
        // Checked after start: the file is gone once the second screen has taken its session back.
        assertFalse(session.exists());
        // Two app starts are counted over the two screens; compare
        // rotatingResultsStartsNoNewSession, where a recreate leaves the count alone.
        assertEquals(2, (int) Data.appSettings().appStartCount().get());
    }

    @Test
    public void rotatingResultsStartsNoNewSession() {
        ActivityController<SRPActivity> srp = Robolectric.buildActivity(SRPActivity.class, srpIntent()).setup();
        int starts = Data.appSettings().appStartCount().get();
        // recreate destroys and rebuilds the activity as a configuration change would; the start
        // count must not move.
        srp.recreate();
        assertEquals(starts, (int) Data.appSettings().appStartCount().get());
    }

    @Test
    public void resultsShowOnMapThenList() {
        // The screen opens on the map, so markers are awaited before the list is shown.
        SRPActivity srp = Robolectric.buildActivity(SRPActivity.class, srpIntent()).setup().get();
        assertTrue(Host.await(() -> markers(srp).size() == 10)); // the map draws at most ten
        srp.findViewById(R.id.srp_fab_list_map_fliper).performClick();
        // After the flip, all 12 stations appear as list rows.
        assertTrue(Host.await(() -> rows(srp).size() == 12));
        assertEquals(List.of("Valero", "Shell", "Chevron", "Mobil", "BP", "Exxon"), rows(srp).subList(0, 6));
        // The search went out with the Austin latitude set in setUp, sent as a string.
        assertEquals("30.2672", lastSearch().param("lat"));
    }

    @Test
    public void noStationsNearbyAndServerDownShowNoResults() {
        // Moves the device to a point with no stations nearby; openListOf(0) waits for an empty
        // list.
        Host.start(31.0, -100.0);
        SRPActivity far = openListOf(0);
        assertTrue(Host.await(() -> far.findViewById(R.id.no_result_layout).getVisibility() == View.VISIBLE));
        assertEquals("31.0", lastSearch().param("lat"));

        // With the backend stopped the search fails, and the same no-results view shows with the
        // list hidden.
        BackendServer.stop();
        SRPActivity down = openListOf(0);
        assertTrue(Host.await(() -> down.findViewById(R.id.no_result_layout).getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, down.findViewById(R.id.list_container).getVisibility());
    }

    @Test
    public void premiumThenPriceReordersAndSearchesAgain() {
        SRPActivity srp = openListOf(12);
        ((Spinner) srp.findViewById(R.id.gas_grade)).setSelection(3); // Premium
        // Both the grade parameter and the first row's price are awaited, because the search is
        // redone for premium and the list is redrawn; "375" is the three digit tiles of row 0.
        assertTrue(Host.await(() -> "premium".equals(lastSearch().param("gas_grade")) && "375".equals(price(srp, 0))));
        // The premium search also asks only for stations that have a premium price field.
        assertEquals("PREMIUM_FUEL_PRICE_f:[* TO *]", lastSearch().param("fq"));
        // The request count is saved so the price sort below can be shown to make a new request.
        int searches = BackendServer.requests().size();

        ((Spinner) srp.findViewById(R.id.gas_order)).setSelection(2); // Price
        assertTrue(Host.await(() -> "369".equals(price(srp, 0))));
        assertEquals(List.of("Citgo", "Valero", "Valero", "Exxon", "Shell", "Mobil"), rows(srp).subList(0, 6));
        assertTrue(BackendServer.requests().size() > searches);
    }

    @Test
    public void carWashAndBrandFilterLeaveMatchingStations() {
        SRPActivity srp = openListOf(12);
        srp.findViewById(R.id.srp_filter).performClick();
        // The filter screen is started for a result, and its intent is kept to deliver that result
        // back.
        Intent toFilter = shadowOf(srp).getNextStartedActivityForResult().intent;
        FilterActivity filter = Robolectric.buildActivity(FilterActivity.class, toFilter).setup().get();
        filter.findViewById(R.id.button_car_wash).performClick();
        ((Spinner) filter.findViewById(R.id.gas_brand)).setSelection(brand("Shell"));
        // Idling the main looper lets the spinner's selection callback run before Done is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        filter.findViewById(R.id.button_done).performClick();
        // Hands the filter's result intent to the results screen as its activity result.
        shadowOf(srp).receiveResult(toFilter, Activity.RESULT_OK, shadowOf(filter).getResultIntent());

        assertTrue(Host.await(() -> rows(srp).equals(List.of("Shell"))));
        // The brand goes out as the query text q, and the car wash as one f[] value.
        assertEquals("Shell", lastSearch().param("q"));
        assertTrue(lastSearch().params().get("f[]").contains("uber_service:Car Wash"));

        // a filter chip tapped twice while it goes is removed once
        RecyclerView chips = srp.findViewById(R.id.recycler_view_filter_container);
        View chip = chips.getChildAt(0);
        chip.performClick();
        chip.performClick();
        // Of the two chips, car wash and Shell, the double tap removes only one, leaving one item.
        assertEquals(1, chips.getAdapter().getItemCount());
    }

    @Test
    public void sponsoredListingShownInline() {
        SRPActivity srp = openListOf(12);
        // Child 6, the seventh row, is the sponsored Mobil listing placed among the stations.
        View seventh = ((RecyclerView) srp.findViewById(R.id.list_container)).getChildAt(6);
        assertEquals("Mobil", ((TextView) seventh.findViewById(R.id.business_name)).getText().toString());
    }

    /** Issue 8: a listing computed from a place, a filter and a brand, back through GasSearchTask. */
    @Test
    public void searchNearPlaceWithFilterAndBrand() throws Exception {
        GasStationFilters filters = new GasStationFilters();
        filters.setHasAtm(true);
        filters.setGasBrandSelect(brand("Shell"));
        // Runs the search task directly, with no screen, using the ATM and Shell filters.
        GasSearchTask task = new GasSearchTask(RuntimeEnvironment.getApplication(), false, false, true, false, filters);
        Location place = new Location();
        place.fullName = "Round Rock, TX";
        // The place has a full name but no coordinates; that name is sent as the g parameter.
        task.setLocation(place);

        // execute returns the result directly; it is listed for the regular grade in distance
        // order.
        GasStation[] found = task.execute().getGasStations("regular", "distance");
        assertEquals(2, found.length);
        assertEquals("1000 N Mays St", found[0].address);
        // The distance is compared within 0.01 of 0.81.
        assertEquals(0.81, found[0].distance, 0.01);
        assertEquals("1101 S Congress Ave", found[1].address);
        assertEquals("Round Rock, TX", lastSearch().param("g"));
    }

    /** Issue 19: after a search that found no stations, a new search reaches the server and lists what it finds. */
    @Test
    public void newSearchAfterNoResultsDownloads() {
        Host.start(31.0, -100.0);
        // At the far point the first search finds nothing, and the no-results view is awaited.
        ActivityController<SRPActivity> screen = Robolectric.buildActivity(SRPActivity.class, srpIntent()).setup();
        SRPActivity srp = screen.get();
        srp.findViewById(R.id.srp_fab_list_map_fliper).performClick();
        assertTrue(Host.await(() -> srp.findViewById(R.id.no_result_layout).getVisibility() == View.VISIBLE));
        // A new Austin location followed by newIntent makes the same screen search again; 12 rows
        // show the search reached the server instead of reusing the empty result.
        Data.appSession().setLocation(place(30.2672, -97.7431));
        screen.newIntent(srpIntent());
        assertTrue(Host.await(() -> rows(srp).size() == 12));
    }

    /** Issue 19: the map opened while a new search fills in; a dot for a station before its window shows that station. */
    @Test
    public void dotMarkerShowsItsStation() throws Exception {
        ActivityController<SRPActivity> screen = Robolectric.buildActivity(SRPActivity.class, srpIntent()).setup();
        SRPActivity srp = screen.get();
        srp.findViewById(R.id.srp_fab_list_map_fliper).performClick();
        assertTrue(Host.await(() -> rows(srp).size() == 12));
        // Kept so the loop below can tell when the session's result object is replaced by the new
        // search.
        Object shown = Data.srpSession().getGasResult();
        Data.appSession().setLocation(place(30.268, -97.744));
        screen.newIntent(srpIntent());
        // Polls every 25 ms, up to 400 times (about 10 seconds), until the result object changes.
        for (int i = 0; i < 400 && Data.srpSession().getGasResult() == shown; i++) Thread.sleep(25);
        Thread.sleep(500); // the stations are in, the list has not shown them yet
        // Flips back to the map, which now draws markers for the new stations.
        srp.findViewById(R.id.srp_fab_list_map_fliper).performClick();
        List<com.google.android.gms.maps.model.Marker> markers = markers(srp);
        SRPMapFragment map = (SRPMapFragment) srp.getSupportFragmentManager().findFragmentByTag("G_MAP");
        // The last marker is the one clicked; its tag is its station, which must equal the station
        // on the pager's current page.
        com.google.android.gms.maps.model.Marker dot = markers.get(markers.size() - 1);
        googleMap(srp).clickMarker(dot);
        assertEquals(dot.getTag(), map.getMGasStations().get(map.getMViewPager().getCurrentItem()));
    }

    /** Issue 19: a results screen closed before a location came (location off) starts no search when one comes. */
    @Test
    public void closedBeforeLocationSearchesNoMore() {
        ShadowLocationManager device = shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
        // Location is turned off and both providers are disabled, so the open screen receives no
        // location.
        device.setLocationEnabled(false);
        device.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        device.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // The screen goes through its full lifecycle to destroyed before any location is set.
        Robolectric.buildActivity(SRPActivity.class, srpIntent()).setup().pause().stop().destroy();
        Data.appSession().setLocation(place(30.2672, -97.7431));
        // The await is expected to give up: no v2/consumer/search request may appear after the
        // location arrives.
        assertFalse(Host.await(() -> lastSearch() != null));
    }

    private static Location place(double lat, double lon) {
        // City, state and full name are always Austin, whatever coordinates are passed.
        Location place = new Location();
        place.latitude = lat;
        place.longitude = lon;
        place.city = "Austin";
        place.state = "TX";
        place.fullName = "Austin, TX";
        return place;
    }

    private static Intent srpIntent() {
        SRPIntent intent = new SRPIntent(RuntimeEnvironment.getApplication());
        // Marks the intent as a gas search; every results screen in these tests is built from it.
        intent.setSrpTypeGas();
        return intent;
    }

    /** Opens the results, switches from the map to the list and waits for that many rows. */
    private static SRPActivity openListOf(int rows) {
        SRPActivity srp = Robolectric.buildActivity(SRPActivity.class, srpIntent()).setup().get();
        // The screen opens on the map, so one flip shows the list.
        srp.findViewById(R.id.srp_fab_list_map_fliper).performClick();
        assertTrue(Host.await(() -> rows(srp).size() == rows));
        return srp;
    }

    private static Intent nextStarted(Activity activity) {
        Intent[] next = new Intent[1];
        assertTrue(Host.await(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null));
        return next[0];
    }

    private static int brand(String name) {
        // Index of the name in the gas_brand array, the position the brand spinner uses; -1 if the
        // name is absent.
        return Arrays.asList(RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.gas_brand)).indexOf(name);
    }

    private static BackendServer.Request lastSearch() {
        // Each match overwrites the last, so the newest search wins; the result is null when no
        // search was sent.
        BackendServer.Request last = null;
        for (BackendServer.Request r : BackendServer.requests()) {
            if (r.path().equals("v2/consumer/search")) {
                last = r;
            }
        }
        return last;
    }

    /** The station names the list rows show, top down. */
    private static List<String> rows(SRPActivity srp) {
        RecyclerView list = srp.findViewById(R.id.list_container);
        List<String> names = new ArrayList<>();
        // A hidden list yields no names, so a screen still on the map counts as zero rows.
        for (int i = 0; list.getVisibility() == View.VISIBLE && i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.gas_name);
            // Sponsored rows have a business_name view instead of gas_name.
            name = name != null ? name : list.getChildAt(i).findViewById(R.id.business_name);
            names.add(name.getText().toString());
        }
        return names;
    }

    /** The price digits that a list row shows. */
    private static String price(SRPActivity srp, int row) {
        View child = ((RecyclerView) srp.findViewById(R.id.list_container)).getChildAt(row);
        ViewGroup tiles = child == null ? null : child.findViewById(R.id.gas_price);
        StringBuilder digits = new StringBuilder();
        // Reads at most the first three digit tiles, for example 3, 7 and 5 give "375"; a missing
        // row or tile group gives "".
        for (int i = 0; tiles != null && i < 3 && i < tiles.getChildCount(); i++) {
            digits.append(((TextView) tiles.getChildAt(i)).getText());
        }
        return digits.toString();
    }

    private static List<com.google.android.gms.maps.model.Marker> markers(SRPActivity srp) {
        return googleMap(srp).getMarkers();
    }

    private static GoogleMap googleMap(SRPActivity srp) {
        SRPMapFragment map = (SRPMapFragment) srp.getSupportFragmentManager().findFragmentByTag("G_MAP");
        // getMapAsync answers through a callback; the array holds the map, and idling the main
        // looper runs the callback before the method returns.
        GoogleMap[] shown = new GoogleMap[1];
        ((SupportMapFragment) map.getChildFragmentManager().findFragmentById(R.id.google_map)).getMapAsync(m -> shown[0] = m);
        shadowOf(Looper.getMainLooper()).idle();
        return shown[0];
    }
}
