package com.pelnonix.android.gas.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.pelnonix.android.gas.Host;
import com.pelnonix.android.gas.R;
import com.pelnonix.android.gas.SearchActivity;
import com.pelnonix.android.gas.YPM;
import com.pelnonix.android.gas.data.Data;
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
        YPM splash = Robolectric.buildActivity(YPM.class).setup().get();
        Host.await(() -> shadowOf(splash).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(SRPActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
    }

    private static boolean received(String path, String param, String value) {
        return BackendServer.requests().stream()
                .anyMatch(r -> r.path().startsWith(path) && (param == null || value.equals(r.param(param))));
    }

    @Test
    public void advertisingIdSyncAndClickReachYpcstAndAdobe() {
        String appId = Data.appSettings().uniqueAppId().get();
        // the device's id stands in for the advertising id without Play services; it is synced
        Data.debugSettings().admsLog().set(true);
        SRPActivity srp = results();
        assertTrue(Host.await(() -> received("tapad/host-device", null, null)));

        srp.findViewById(R.id.imageViewMore).performClick();
        // the three-dot click, link type 2571, from this visitor
        assertTrue(Host.await(() -> received("ypcst/lc/", "lt", "2571")));
        assertTrue(received("ypcst/lc/", "vrid", appId));
        assertTrue(ShadowLog.getLogsForTag("ADMS").stream().anyMatch(l -> l.msg.startsWith("CLICK")));

        // the search screen is logged as a page view to both as it is created
        srp.findViewById(R.id.toolbar_srp_location_container).performClick();
        Robolectric.buildActivity(SearchActivity.class, shadowOf(srp).getNextStartedActivity()).create();
        assertTrue(Host.await(() -> received("ypcst/n/", "v", "1190")));
        assertTrue(ShadowLog.getLogsForTag("ADMS").stream()
                .anyMatch(l -> l.msg.startsWith("PAGEVIEW") && l.msg.contains("search_interface")));
    }

    @Test
    public void advertisingIdTaskRunsToTheEnd() throws Exception {
        assertNull(Tasks.execBG(new GetAdvertisingIdTask(RuntimeEnvironment.getApplication(), false)).get());
    }

    @Test
    public void debugSettingsDefaultToResourcesAndRedirect() {
        String base = RuntimeEnvironment.getApplication().getString(R.string.syndication_url);
        assertEquals(base, Data.debugSettings().syndicationUrl().get());

        Data.debugSettings().syndicationUrl().set(base + "staging/");
        results();
        assertTrue(Host.await(() -> received("staging/v2/consumer/search", null, null)));
    }
}
