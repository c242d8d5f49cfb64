package com.pelnonix.android.gas.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnonix.android.gas.Host;
import com.pelnonix.android.gas.R;
import com.pelnonix.android.gas.SearchActivity;
import com.pelnonix.android.gas.YPM;
import com.pelnonix.android.gas.data.Data;
import com.pelnonix.android.gas.srp.SRPActivity;
import com.pelnonix.backend.BackendServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    /** The app syncs with Tapad as it is installed, which is before @Before: the server must be up by then. */
    @BeforeClass
    public static void serverBeforeInstall() {
        BackendServer.start();
    }

    @Before
    public void setUp() {
        Host.startAustin();
    }

    @After
    public void tearDown() {
        BackendServer.stop();
        BackendServer.start(); // fresh, and up for the next test's install
    }

    @AfterClass
    public static void stopServer() {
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
    public void installSyncsTapadAndClickReachesYpcstAndAdobe() {
        String appId = Data.appSettings().uniqueAppId().get();
        assertTrue(Host.await(() -> received("tapad/" + appId, null, null)));

        Data.debugSettings().admsLog().set(true);
        SRPActivity srp = results();
        RecyclerView list = srp.findViewById(R.id.list_container);
        assertTrue(Host.await(() -> list.getAdapter().getItemCount() > 3));
        srp.findViewById(R.id.imageViewMore).performClick();
        // the three-dot click, link type 2571, from this visitor
        assertTrue(Host.await(() -> received("ypcst/lc/", "lt", "2571")));
        assertTrue(received("ypcst/lc/", "vrid", appId));
        assertTrue(ShadowLog.getLogsForTag("ADMS").stream().anyMatch(l -> l.msg.startsWith("CLICK")));

        // a screen with an Adobe page name is logged as a page view as it is created
        srp.findViewById(R.id.toolbar_srp_location_container).performClick();
        Intent search = shadowOf(srp).getNextStartedActivity();
        while (!SearchActivity.class.getName().equals(search.getComponent().getClassName())) {
            search = shadowOf(srp).getNextStartedActivity();
        }
        Robolectric.buildActivity(SearchActivity.class, search).create();
        assertTrue(ShadowLog.getLogsForTag("ADMS").stream()
                .anyMatch(l -> l.msg.startsWith("PAGEVIEW") && l.msg.contains("search_interface")));
    }

    @Test
    public void debugSettingsDefaultToResourcesAndRedirect() {
        String base = RuntimeEnvironment.getApplication().getString(R.string.syndication_url);
        assertEquals(base, Data.debugSettings().syndicationUrl().get());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.ypcst_url), Data.debugSettings().ypcstUrl().get());

        Data.debugSettings().syndicationUrl().set(base + "staging/");
        results();
        assertTrue(Host.await(() -> received("staging/v2/consumer/search", null, null)));
    }
}
