/*
 * Checks that the splash screen hands off to the results screen, both on a plain launch and when
 * opened with a geo: URI. Each test runs against the Austin host and stops the backend afterwards.
 * The splash starts its next screen asynchronously, so each step waits through Host.await before
 * reading the started intent.
 */
package com.pelnonix.android.gas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnonix.android.gas.srp.SRPActivity;
import com.pelnonix.backend.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Before
    public void setUp() {
        Host.startAustin();
    }

    @After
    public void tearDown() {
        BackendServer.stop();
    }

    @Test
    public void splashLeadsToResults() {
        YPM splash = Robolectric.buildActivity(YPM.class).setup().get();
        // The wait's outcome is not asserted here; if nothing was started, the next lines fail
        // instead.
        Host.await(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(SRPActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // The captured intent is replayed into a new activity, as the system would deliver it.
        SRPActivity results = Robolectric.buildActivity(SRPActivity.class, next).setup().get();
        RecyclerView list = results.findViewById(R.id.list_container);
        // More than three rows shows that listings arrived from the search, not just an empty
        // list.
        assertTrue(Host.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 3));
    }

    @Test
    public void launchWithDataLeadsToResults() {
        Intent withData = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:30.2672,-97.7431"));
        withData.setClass(RuntimeEnvironment.getApplication(), YPM.class);
        YPM splash = Robolectric.buildActivity(YPM.class, withData).setup().get();
        assertTrue(Host.await(() -> shadowOf(splash).peekNextStartedActivity() != null));
        assertEquals(SRPActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
