/*
 * Drives the location flow of the results screen: finding the device's place, picking or typing
 * another place on the search screen, handling a denied location permission, and redoing the
 * search after the map moves. Screens started for a result are built from the captured intent, and
 * returnResult hands their result back to the starter as the system would. lastSearchPlace reads
 * the backend's request log to check where each gas search went. Each test starts the Austin host
 * itself, and the backend is stopped after it.
 */
package com.pelnonix.android.gas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.pelnonix.android.app.DialogActivity;
import com.pelnonix.android.app.ResultActivity;
import com.pelnonix.android.gas.intent.SRPIntent;
import com.pelnonix.android.gas.srp.SRPActivity;
import com.pelnonix.android.gas.task.GoogleReverseGeoTask;
import com.pelnonix.backend.BackendServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LocationSearchTest {
    @After
    public void tearDown() {
        BackendServer.stop();
    }

    /** The results screen, started as the splash starts it. */
    private static SRPActivity startResults() {
        // An SRPIntent set to the gas type, matching what the splash launches.
        SRPIntent intent = new SRPIntent(RuntimeEnvironment.getApplication());
        intent.setSrpTypeGas();
        return Robolectric.buildActivity(SRPActivity.class, intent).setup().get();
    }

    /** The results screen once the toolbar shows the device's place. */
    private static SRPActivity openResults(String place) {
        SRPActivity results = startResults();
        // The title is set asynchronously, so this waits until it starts with the expected place;
        // a timeout fails the assert.
        assertTrue(Host.await(() -> title(results).startsWith(place)));
        return results;
    }

    private static String title(SRPActivity results) {
        return ((TextView) results.findViewById(R.id.toolbar_text_view_location)).getText().toString();
    }

    /** Taps the toolbar location and opens the search screen that this starts. */
    private static ShadowActivity.IntentForResult tapLocation(SRPActivity results) {
        results.findViewById(R.id.toolbar_srp_location_container).performClick();
        // Returns null if the tap started nothing for a result, which makes callers fail when they
        // read .intent.
        return shadowOf(results).getNextStartedActivityForResult();
    }

    /** Hands the finished child's result back to the activity that started it. */
    private static void returnResult(Activity parent, Intent request, Activity child) {
        assertTrue(child.isFinishing());
        // Delivers the child's result code and data with the original request intent, so the
        // parent can match the result to its request.
        shadowOf(parent).receiveResult(request, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** Types into the search screen and taps the suggestion that names the place. */
    private static SearchActivity pickSuggestion(Intent searchIntent, String typed, String place) {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, searchIntent).setup().get();
        ((EditText) search.findViewById(R.id.toolbar_search_field)).setText(typed);
        ListView list = search.findViewById(R.id.search_autosuggest_list);
        assertTrue(Host.await(() -> listShows(list, place)));
        // Clicking the suggestion makes the search screen set its result and finish; callers then
        // hand that result back.
        shadowOf(list).clickFirstItemContainingText(place);
        return search;
    }

    private static boolean listShows(ListView list, String text) {
        // Lays out the adapter's current rows so the text search sees suggestions that have just
        // arrived.
        shadowOf(list).populateItems();
        return shadowOf(list).findIndexOfItemContainingText(text) >= 0;
    }

    @Test
    public void deviceAddressWithoutUsaStillGivesItsState() throws Exception {
        Host.startAustin();
        // Rewrites the first place's line to end in "United States" instead of "USA"; the state
        // code must still come out as TX.
        HostGeocoder.PLACES.get(0).setAddressLine(0, "Austin, TX 78701, United States");
        GoogleReverseGeoTask task = new GoogleReverseGeoTask(RuntimeEnvironment.getApplication());
        task.setLatitude(30.2672);
        task.setLongitude(-97.7431);
        assertEquals("TX", task.execute().stateCode);
    }

    /** Where the last gas search asked for: "lat,lon" for a position, else the place name. */
    private static String lastSearchPlace() {
        BackendServer.Request last = null;
        for (BackendServer.Request r : BackendServer.requests()) {
            // Only gas searches count, and each later one overwrites the last, so the most recent
            // wins.
            if (r.path().equals("v2/consumer/search")) {
                last = r;
            }
        }
        // Position searches carry lat and lon, named ones carry g: lat 30.2672 and lon -97.7431
        // give "30.2672,-97.7431", while g "Round Rock,TX" is returned as it is. Returns null if
        // no gas search was made.
        return last == null ? null : last.param("lat") != null ? last.param("lat") + "," + last.param("lon") : last.param("g");
    }

    @Test
    public void deviceLocationThenPickedSuggestionSearchesThere() {
        Host.startAustin();
        SRPActivity results = openResults("Austin");
        // The first search is sent by device position, Austin's latitude.
        assertTrue(lastSearchPlace().startsWith("30.267"));

        ShadowActivity.IntentForResult request = tapLocation(results);
        SearchActivity search = pickSuggestion(request.intent, "Round", "Round Rock");
        // Typing reaches the location suggestion endpoint with the typed text as q.
        assertTrue(BackendServer.requests().stream().anyMatch(r -> r.path().equals("v2/hypersuggest/locations")
                && "Round".equals(r.param("q"))));
        returnResult(results, request.intent, search);
        assertTrue(Host.await(() -> title(results).startsWith("Round Rock")));
        // After a suggestion is picked, the search goes by name in "town,state" form, not by
        // position.
        assertEquals("Round Rock,TX", lastSearchPlace());
    }

    @Test
    public void typedPlaceIsGeocodedAndKeptInHistory() {
        Host.startAustin();
        SRPActivity results = openResults("Austin");

        ShadowActivity.IntentForResult request = tapLocation(results);
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, request.intent).setup().get();
        EditText field = search.findViewById(R.id.toolbar_search_field);
        field.setText("Springfield");
        // Pressing Done submits the raw text without picking a suggestion, so the place comes from
        // a name lookup.
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertTrue(Host.await(search::isFinishing));
        returnResult(results, request.intent, search);
        assertTrue(Host.await(() -> title(results).startsWith("Springfield")));
        assertTrue(lastSearchPlace().startsWith("Springfield"));

        // next time the search screen opens, the cleared field lists the place under current location
        SearchActivity again = Robolectric.buildActivity(SearchActivity.class, tapLocation(results).intent).setup().get();
        // Clearing the field shows the empty-query list, where the earlier place must appear.
        again.findViewById(R.id.toolbar_clear_txt).performClick();
        ListView list = again.findViewById(R.id.search_autosuggest_list);
        assertTrue(Host.await(() -> listShows(list, "Springfield")));
        // Current location sits at index 0 and the remembered place right below it at 1.
        assertEquals(0, shadowOf(list).findIndexOfItemContainingText(again.getString(R.string.current_location)));
        assertEquals(1, shadowOf(list).findIndexOfItemContainingText("Springfield"));
    }

    @Test
    public void typedNameOfTwoPlacesAsksWhichOne() {
        Host.startAustin();
        // Adds a Missouri Springfield beside the one that the Austin host already resolves, so the
        // typed name matches two places.
        HostGeocoder.PLACES.add(HostGeocoder.place(37.2090, -93.2923, "Springfield", "Missouri", "MO", "65806"));
        SRPActivity results = openResults("Austin");
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, tapLocation(results).intent).setup().get();
        EditText field = search.findViewById(R.id.toolbar_search_field);
        field.setText("Springfield");
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Only the message prefix is checked, so the rest of the dialog's text may vary.
        assertTrue(Host.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString().startsWith("More than one place")));
    }

    @Test
    public void deniedLocationAsksForManualLocation() {
        Host.startAustin();
        // Both location permissions are denied before the screen starts, so it has to ask and be
        // refused.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        SRPActivity results = startResults();
        ShadowActivity.PermissionsRequest ask = shadowOf(results).getLastRequestedPermission();
        shadowOf(results).clearNextStartedActivities(); // the system's permission screen
        // Answers with a denial for the request code and permissions that the screen itself asked
        // for.
        results.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});

        // the manual location dialog comes up first; OK goes on to the location search
        Intent dialogHostIntent = next(results);
        // The manual-location prompt is a ResultActivity that in turn starts a DialogActivity;
        // each level is built from the intent its parent started.
        ResultActivity dialogHost = Robolectric.buildActivity(ResultActivity.class, dialogHostIntent).setup().get();
        Intent dialogIntent = next(dialogHost);
        DialogActivity dialogActivity = Robolectric.buildActivity(DialogActivity.class, dialogIntent).setup().get();
        assertTrue(Host.await(() -> ShadowDialog.getLatestDialog() != null));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Please enter a location.", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(Host.await(dialogActivity::isFinishing));
        returnResult(dialogHost, dialogIntent, dialogActivity);

        // After the dialog's result, the results screen starts a second ResultActivity, which
        // opens the location search.
        Intent searchHostIntent = next(results);
        ResultActivity searchHost = Robolectric.buildActivity(ResultActivity.class, searchHostIntent).setup().get();
        Intent searchIntent = next(searchHost);
        returnResult(searchHost, searchIntent, pickSuggestion(searchIntent, "Round", "Round Rock"));
        assertTrue(Host.await(() -> title(results).startsWith("Round Rock")));
        assertEquals("Round Rock,TX", lastSearchPlace());
    }

    /**
     * Waits until the parent has started something, then takes that intent off the queue so the
     * next call sees the following one.
     */
    private static Intent next(Activity parent) {
        assertTrue(Host.await(() -> shadowOf(parent).peekNextStartedActivity() != null));
        return shadowOf(parent).getNextStartedActivity();
    }

    @Test
    public void movingMapOffersRedoSearchAtNewCenter() {
        Host.startAustin();
        SRPActivity results = openResults("Austin");
        // A one-element array lets the async callback pass the map out of the lambda.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) results.getSupportFragmentManager().findFragmentByTag("G_MAP")
                .getChildFragmentManager().findFragmentById(R.id.google_map)).getMapAsync(m -> map[0] = m);
        // Markers show that the listings have been drawn, so the map is ready to move.
        assertTrue(Host.await(() -> map[0] != null && !map[0].getMarkers().isEmpty()));

        View redo = results.findViewById(R.id.srp_fab_redo_search);
        // The redo button stays hidden until the camera is moved.
        assertEquals(View.GONE, redo.getVisibility());
        // moveCameraByGesture acts as a user drag; the new centre 30.5083, -97.6789 is then named
        // Round Rock in the title.
        map[0].moveCameraByGesture(CameraUpdateFactory.newLatLng(new LatLng(30.5083, -97.6789)));
        assertTrue(Host.await(() -> redo.getVisibility() == View.VISIBLE));
        redo.performClick();
        assertTrue(Host.await(() -> title(results).startsWith("Round Rock")));
        // The redone search goes by the map centre's position, not by name.
        assertTrue(lastSearchPlace().startsWith("30.508"));
    }
}
