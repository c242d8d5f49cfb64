/*
 * Checks that the app's logging reaches the tracking paths on the backend and the ADMS log. It
 * covers the advertising-id sync at launch, click and page-view events, clicks and impressions
 * sent with missing data, and a redirected syndication URL. Each test launches only what it needs,
 * either the whole results screen or just the splash, triggers an event, and then polls
 * BackendServer.requests() through received for a path and parameter. LogClickListener is checked
 * on its own: it must pass a cleared radio selection through and must not keep its clients
 * reachable.
 */
package com.pelnonix.android.gas.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.pelnonix.android.gas.Host;
import com.pelnonix.android.gas.R;
import com.pelnonix.android.gas.SearchActivity;
import com.pelnonix.android.gas.YPM;
import com.pelnonix.android.gas.data.BusinessCoupon;
import com.pelnonix.android.gas.data.BusinessImpression;
import com.pelnonix.android.gas.data.Data;
import com.pelnonix.android.gas.data.GasStation;
import com.pelnonix.android.gas.dialog.EnterManualLocationDialog;
import com.pelnonix.android.gas.srp.SRPActivity;
import com.pelnonix.android.gas.task.GetAdvertisingIdTask;
import com.pelnonix.android.task.Tasks;
import com.pelnonix.backend.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    @Before
    public void setUp() {
        Host.startAustin();
    }

    @After
    public void tearDown() {
        BackendServer.stop();
    }

    /** Launcher -> results screen. */
    private SRPActivity results() {
        // The splash starts the results screen by intent; the test waits for that intent and
        // builds SRPActivity from it, so the screen gets the extras the splash set.
        YPM splash = Robolectric.buildActivity(YPM.class).setup().get();
        Host.await(() -> shadowOf(splash).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(SRPActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
    }

    /** The splash stores the advertising id that YPCST requests carry. */
    private static Context launched() {
        // Only create is run on the splash; the activity is not resumed, and nothing it starts is
        // followed.
        Robolectric.buildActivity(YPM.class).create();
        return RuntimeEnvironment.getApplication();
    }

    private static boolean received(String path, String param, String value) {
        // Matches by path prefix, so "ypcst/lc/" covers every path under it. A null param checks
        // only the path and leaves value unread; with a param given, value must not be null.
        return BackendServer.requests().stream()
                .anyMatch(r -> r.path().startsWith(path) && (param == null || value.equals(r.param(param))));
    }

    @Test
    public void advertisingIdSyncAndClickReachYpcstAndAdobe() {
        // Read before the launch so the vrid on the later click can be compared with it.
        String appId = Data.appSettings().uniqueAppId().get();
        // the device's id stands in for the advertising id without Play services; it is synced
        Data.debugSettings().admsLog().set(true);
        SRPActivity srp = results();
        // The sync request is awaited before any click, so the click requests that follow are
        // checked on their own.
        assertTrue(Host.await(() -> received("tapad/host-device", null, null)));

        srp.findViewById(R.id.imageViewMore).performClick();
        // the three-dot click, link type 2571, from this visitor
        assertTrue(Host.await(() -> received("ypcst/lc/", "lt", "2571")));
        // Not awaited, because the click's requests are already recorded; any ypcst/lc/ request
        // whose vrid is the app id passes.
        assertTrue(received("ypcst/lc/", "vrid", appId));
        assertTrue(ShadowLog.getLogsForTag("ADMS").stream().anyMatch(l -> l.msg.startsWith("CLICK")));

        // the search screen is logged as a page view to both as it is created
        srp.findViewById(R.id.toolbar_srp_location_container).performClick();
        // Only create is run, so the page view must be sent during creation.
        Robolectric.buildActivity(SearchActivity.class, shadowOf(srp).getNextStartedActivity()).create();
        assertTrue(Host.await(() -> received("ypcst/n/", "v", "1190")));
        assertTrue(ShadowLog.getLogsForTag("ADMS").stream()
                .anyMatch(l -> l.msg.startsWith("PAGEVIEW") && l.msg.contains("search_interface")));
    }

    @Test
    public void advertisingIdTaskRunsToTheEnd() throws Exception {
        // get() blocks until the background task ends; an exception in the task fails the test,
        // and a null result is expected.
        assertNull(Tasks.execBG(new GetAdvertisingIdTask(RuntimeEnvironment.getApplication(), false)).get());
    }

    @Test
    public void debugSettingsDefaultToResourcesAndRedirect() {
        String base = RuntimeEnvironment.getApplication().getString(R.string.syndication_url);
        // With nothing stored, the debug setting falls back to the syndication_url string
        // resource.
        assertEquals(base, Data.debugSettings().syndicationUrl().get());

        // With staging/ appended, the search made at launch is recorded under
        // staging/v2/consumer/search.
        Data.debugSettings().syndicationUrl().set(base + "staging/");
        results();
        assertTrue(Host.await(() -> received("staging/v2/consumer/search", null, null)));
    }

    @Test
    public void clicksWithoutBusinessOrImpressionAreSent() {
        Context app = launched();
        // Each call passes null where a business or impression would go.
        BPPLogging.getInstance().logClick(app, R.id.bpp_cta_action_layout, null);
        BPPLogging.getInstance().logMapClick(app, null);
        BPPLogging.getInstance().logNativeVideoAdClick(app, null);
        // The three clicks carry link types 607, 13 and 2671; all three must arrive, in any order.
        assertTrue(Host.await(() -> received("ypcst/lc/", "lt", "607") && received("ypcst/lc/", "lt", "13")
                && received("ypcst/lc/", "lt", "2671")));

        // a call from a listing that has no impression data is still tracked
        GasStation station = new GasStation();
        // Only the phone is set, so the station's impression stays null.
        station.phone = "5125550100";
        SRPLogging.clickToCallTracking(app, station);
        // The call is recorded as a v2/my_book/calls request whose calls parameter is the phone
        // number.
        assertTrue(Host.await(() -> received("v2/my_book/calls", "calls", "5125550100")));
    }

    @Test
    public void stationImpressionWithoutExtrasAndCouponImpressionAreSent() {
        Context app = launched();
        GasStation station = new GasStation();
        station.impression = new BusinessImpression();
        station.impression.ypId = "111";
        // The null second argument is the "without extras" case.
        new YPCST(app).impression(new GasStation[]{station}, null);

        // a bundle read back from a parcel holds its coupons as a Parcelable[]
        BusinessCoupon coupon = new BusinessCoupon();
        coupon.impression = new BusinessImpression();
        coupon.impression.ypId = "222";
        Bundle bundle = new Bundle();
        // Stored as a Parcelable[] rather than a typed array, so Log.ypcstImpression must accept
        // that shape.
        bundle.putParcelableArray("coupons", new Parcelable[]{coupon});
        Log.ypcstImpression(app, bundle);
        assertTrue(Host.await(() -> received("ypcst/i/", "ypid", "111") && received("ypcst/i/", "ypid", "222")));
    }

    /**
     * Registers the client inside its own frame so no strong local outlives the call; the wrapper
     * returned by get is dropped, and the caller keeps only a weak reference.
     */
    private static WeakReference<Object> registered(Object client) {
        LogClickListener.get(client);
        return new WeakReference<>(client);
    }

    @Test
    public void clickListenerPassesClearedSelectionOnAndLetsClientsGo() {
        Context app = RuntimeEnvironment.getApplication();
        List<Integer> seen = new ArrayList<>();
        RadioGroup group = new RadioGroup(app);
        RadioButton button = new RadioButton(app);
        group.addView(button);
        // The lambda records every id the group reports; wrapped by LogClickListener.get, it must
        // still receive each call unchanged.
        group.setOnCheckedChangeListener(LogClickListener.get((RadioGroup.OnCheckedChangeListener) (g, id) -> seen.add(id)));
        group.check(button.getId());
        // clearCheck reports -1 as the checked id, and that must be passed on as well.
        group.clearCheck();
        group.check(button.getId());
        assertEquals(Arrays.asList(button.getId(), -1, button.getId()), seen);

        // a dialog that registered and is gone is not kept
        WeakReference<Object> dialog = registered(new EnterManualLocationDialog());
        // One System.gc() call need not collect, so it is retried up to 50 times and stops as soon
        // as the reference clears.
        for (int i = 0; i < 50 && dialog.get() != null; i++) {
            System.gc();
        }
        assertNull(dialog.get());
    }
}
