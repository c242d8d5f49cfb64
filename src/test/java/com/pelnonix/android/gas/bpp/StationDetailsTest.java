/*
 * Exercises the station details screen reached from the results list: its fields, map and price
 * report, the photo taken for a report, directions, calls, and a recreated details screen. Screens
 * are built through show, so their controllers are kept in SCREENS. open, returnTo and recreation
 * use those controllers to move each screen through pause, stop, restart and resume in the
 * system's order. The public static helpers let other tests reach the same screens, and request
 * reads the backend's log to check what the app posted.
 */
package com.pelnonix.android.gas.bpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.pelnonix.android.gas.Host;
import com.pelnonix.android.gas.R;
import com.pelnonix.android.gas.YPM;
import com.pelnonix.android.gas.gas.ReportPriceActivity;
import com.pelnonix.android.gas.srp.SRPActivity;
import com.pelnonix.android.gas.util.UIUtil;
import com.pelnonix.android.gas.view.GasPriceReportingListItem;
import com.pelnonix.backend.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/** Station details (job 7, and job 11 from there), directions (job 8) and calls (job 9). */
@RunWith(RobolectricTestRunner.class)
public class StationDetailsTest {
    @Before
    public void setUp() {
        Host.startAustin();
    }

    @After
    public void tearDown() {
        BackendServer.stop();
        // SCREENS is static, so it is emptied after each test to drop that test's activities.
        SCREENS.clear();
    }

    /** The screens opened here, so that leaving and coming back runs their lifecycle as the system does. */
    private static final Map<Activity, ActivityController<?>> SCREENS = new HashMap<>();

    private static <T extends Activity> T show(Class<T> type, Intent intent) {
        // setup() brings the screen to resumed and visible; its controller is kept so later steps
        // can drive its lifecycle.
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        SCREENS.put(screen.get(), screen);
        return screen.get();
    }

    /** The launcher's way to the results: splash, the screen it starts, switched from map to list. */
    public static SRPActivity openResults() {
        YPM splash = Robolectric.buildActivity(YPM.class).setup().get();
        Host.await(() -> shadowOf(splash).peekNextStartedActivity() != null);
        SRPActivity results = show(SRPActivity.class, shadowOf(splash).getNextStartedActivity());
        results.findViewById(R.id.srp_fab_list_map_fliper).performClick();
        // Waits for more than six rows, so the row indexes 0 to 6 that the tests use exist.
        assertTrue(Host.await(() -> ((RecyclerView) results.findViewById(R.id.list_container)).getChildCount() > 6));
        return results;
    }

    public static View row(Activity screen, int listId, int position) {
        // getChildAt indexes laid-out children, so the position matches the adapter position only
        // while the list is scrolled to the top.
        return ((RecyclerView) screen.findViewById(listId)).getChildAt(position);
    }

    /** Opens the screen that the given one has just started for that request; the given one goes to the background. */
    public static <T extends Activity> T open(Activity screen, Class<T> type, int requestCode) {
        // Takes the next intent started for a result; null here means nothing was started, and the
        // next line fails.
        IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        assertEquals(requestCode, started.requestCode);
        // The opener must have come from show, or the lookup returns null; it is paused and
        // stopped before the new screen starts, as after a real switch.
        SCREENS.get(screen).pause().stop();
        return show(type, started.intent);
    }

    /** Taps a station row and opens the details page that it starts for request 907. */
    public static BPPActivity openDetails(Activity screen, View row) {
        row.findViewById(R.id.gas_list_item_container).performClick();
        return open(screen, BPPActivity.class, 907);
    }

    /** The finished screen's result goes to its opener, which comes back to the foreground. */
    public static void returnTo(Activity opener, Activity finished) {
        assertTrue(finished.isFinishing());
        // Order matters: the opener restarts, then receives the result, then resumes, which is
        // where the system delivers results.
        SCREENS.get(opener).restart();
        // finished.getIntent() serves as the request, because the child was built from the very
        // intent that the opener started.
        shadowOf(opener).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        SCREENS.get(opener).resume();
    }

    /** The last request the stand-in server received with that method and path, or null. */
    public static BackendServer.Request request(String method, String path) {
        BackendServer.Request last = null;
        for (BackendServer.Request r : BackendServer.requests()) {
            // Keeps overwriting, so the latest matching request wins.
            if (r.method().equals(method) && r.path().equals(path)) last = r;
        }
        return last;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The digit tiles a GasPriceView shows, e.g. "295" for 2.95. */
    static String digits(View priceView) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < ((ViewGroup) priceView).getChildCount(); i++) {
            View tile = ((ViewGroup) priceView).getChildAt(i);
            // Non-text children are skipped, so only the digit tiles are joined.
            if (tile instanceof TextView) sb.append(((TextView) tile).getText());
        }
        return sb.toString();
    }

    /** Issue 6: the details page shows the station, its prices and map, and hands on a price report. */
    @Test
    public void detailsShowPricesAndReportedPricesReachServer() {
        SRPActivity results = openResults();
        // Row 0 is the Valero station at 1500 E 7th St, as the asserts below require.
        BPPActivity details = openDetails(results, row(results, R.id.list_container, 0));
        View page = details.findViewById(R.id.bpp_details_container);
        assertEquals("Valero", text(page, R.id.bpp_gas_station_name));
        assertEquals("1500 E 7th St, Austin, TX 78702", text(page, R.id.bpp_business_address));
        assertEquals("295", digits(page.findViewById(R.id.gas_mip_regular).findViewById(R.id.mip_gas_price)));
        assertEquals("349", digits(page.findViewById(R.id.gas_mip_diesel).findViewById(R.id.mip_gas_price)));
        assertEquals(30.2641, map(details).getMarkers().get(0).getPosition().latitude, 0.0001);

        page.findViewById(R.id.gas_report_prices).performClick();
        // The report screen is started with request code 1.
        ReportPriceActivity report = open(details, ReportPriceActivity.class, 1);
        GasPriceReportingListItem regular = report.findViewById(R.id.gas_mip_regular);
        assertEquals("295", digits(regular.findViewById(R.id.mip_gas_price)));
        regular.findViewById(R.id.gas_price_report_inaccurate).performClick();
        // Characters are appended one at a time, so the field's input rules apply to each one, as
        // the premium check below shows.
        for (String key : new String[] {"3", "1", "9"}) regular.mEditText.append(key);
        GasPriceReportingListItem premium = report.findViewById(R.id.gas_mip_premium);
        premium.findViewById(R.id.gas_price_report_inaccurate).performClick();
        for (String key : new String[] {"3", "7", "9", "5"}) premium.mEditText.append(key);
        assertEquals("3.79", premium.mEditText.getText().toString()); // a fourth digit is not taken
        report.findViewById(R.id.gas_price_submit).performClick();

        assertTrue(Host.await(() -> request("POST", "v2/fuel/prices") != null));
        BackendServer.Request posted = request("POST", "v2/fuel/prices");
        assertEquals("1000004", posted.param("ypid"));
        // The typed 319 shows as 3.19 and is posted with a trailing 9 as 3.199; likewise 379
        // becomes 3.799.
        assertEquals("3.199", posted.param("prices[regular]"));
        assertEquals("3.799", posted.param("prices[premium]"));
        assertNull(posted.param("prices[mid_grade]")); // grades left as they were are not sent
        returnTo(details, report);
        // The thank-you toast appears only after the report's result reaches the details screen.
        assertEquals("Thank you! We are reviewing your gas prices submission.", ShadowToast.getTextOfLatestToast());

        // Later searches show the reported price (3.199, shown rounded to cents as GasPriceView does).
        assertEquals("320", digits(row(openResults(), R.id.list_container, 0).findViewById(R.id.gas_price)));
    }

    /** The photo taken for a price report is read back though the screen was recreated behind the camera. */
    @Test
    public void photoReadAfterReportScreenRecreated() throws Exception {
        SRPActivity results = openResults();
        BPPActivity details = openDetails(results, row(results, R.id.list_container, 0));
        details.findViewById(R.id.gas_report_prices).performClick();
        ReportPriceActivity report = open(details, ReportPriceActivity.class, 1);
        // Granting both permissions first lets the tap start the camera directly instead of
        // asking.
        shadowOf(report.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        report.findViewById(R.id.gas_visual_reader).performClick();
        IntentForResult camera = shadowOf(report).getNextStartedActivityForResult();
        // The camera intent names the file to write in EXTRA_OUTPUT.
        Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = report.getContentResolver().openOutputStream(photo)) {
            // Writes a small JPEG where the camera would, so there is a photo to read back.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Recreates the report screen as if it had been destroyed while the camera was in front;
        // the result goes to the new instance.
        Activity recreated = SCREENS.get(report).recreate().get();
        // The result carries no data, so the screen must read the photo from the URI it chose
        // before recreation.
        shadowOf(recreated).callOnActivityResult(camera.requestCode, Activity.RESULT_OK, null);
        assertNotNull(((ImageView) recreated.findViewById(R.id.surfaceView)).getDrawable());
    }

    @Test
    public void hoursFromMidnightToMidnightReadClosed() {
        // Opening and closing both at 0000 reads as closed.
        assertEquals("Closed", UIUtil.getBizOpHours(new String[] {"0000", "0000"}));
    }

    @Test
    public void directionsOpenMapsAtStationAddress() {
        SRPActivity results = openResults();
        BPPActivity details = openDetails(results, row(results, R.id.list_container, 0));
        details.findViewById(R.id.bpp_directions_button_layout).performClick();
        Intent maps = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, maps.getAction());
        // The address is percent-encoded and gets a comma before the zip: the shown "Austin, TX
        // 78702" becomes "Austin, TX, 78702" in daddr.
        assertEquals("http://maps.google.com/maps?daddr=1500%20E%207th%20St%2C%20Austin%2C%20TX%2C%2078702", maps.getDataString());
    }

    /** A call from the details page dials; one from a listing row of the results is also tracked. */
    @Test
    public void callDialsStationAndIsTracked() {
        SRPActivity results = openResults();
        BPPActivity details = openDetails(results, row(results, R.id.list_container, 0));
        details.findViewById(R.id.bpp_call_button_layout).performClick();
        Intent dial = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // For a tel: URI, the scheme-specific part is the number as dialled.
        assertEquals("(512) 555-0104", dial.getData().getSchemeSpecificPart());

        // Back finishes the details screen so that returnTo can hand its result to the results
        // screen.
        details.onBackPressed();
        returnTo(results, details);
        // The phone button on a list row, not on the details page, is the one that also posts a
        // call record.
        row(results, R.id.list_container, 6).findViewById(R.id.business_phone_button).performClick();
        assertTrue(Host.await(() -> request("POST", "v2/my_book/calls") != null));
        assertEquals("1000006", request("POST", "v2/my_book/calls").param("ypid"));
        assertEquals("(512) 555-0106", request("POST", "v2/my_book/calls").param("calls"));
    }

    /** Issue 19: a turned details page keeps one map, pinned on the station. */
    @Test
    public void turnedDetailsKeepOneMap() {
        SRPActivity results = openResults();
        BPPActivity details = openDetails(results, row(results, R.id.list_container, 0));
        BPPActivity turned = (BPPActivity) SCREENS.get(details).recreate().get();
        // Drains the main looper so the recreated screen's fragment work and map callbacks finish
        // before counting.
        shadowOf(Looper.getMainLooper()).idle();
        // A recreated screen must not add a second map fragment beside the one restored from its
        // saved state.
        assertEquals(1, turned.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof BPPGoogleMapFragment).count());
        assertEquals(30.2641, map(turned).getMarkers().get(0).getPosition().latitude, 0.0001);
    }

    private static GoogleMap map(BPPActivity details) {
        // The details map is found by the tag BPP_MAP_TAG and holds a SupportMapFragment as its
        // child.
        BPPGoogleMapFragment fragment = (BPPGoogleMapFragment) details.getSupportFragmentManager().findFragmentByTag("BPP_MAP_TAG");
        GoogleMap[] shown = new GoogleMap[1];
        ((SupportMapFragment) fragment.getChildFragmentManager().findFragmentById(R.id.google_map)).getMapAsync(m -> shown[0] = m);
        // Idling runs the getMapAsync callback; without it, shown[0] could still be null.
        shadowOf(Looper.getMainLooper()).idle();
        return shown[0];
    }
}
