/*
 * Drives one station through a full favorite round trip against the backend. A heart tap on the
 * details page of the first result posts the station, and the results list then shows a star. A
 * newly opened results screen still shows that star, and the favorites screen lists the station. A
 * second heart tap there sends a delete, which empties the list and clears the star. Helpers
 * imported from StationDetailsTest open the activities and hand results back to their callers, and
 * Host.await polls each asynchronous change. Each step relies on the server state left by the one
 * before, so the steps cannot be reordered.
 */
package com.pelnonix.android.gas.favorite;

import static com.pelnonix.android.gas.bpp.StationDetailsTest.open;
import static com.pelnonix.android.gas.bpp.StationDetailsTest.openDetails;
import static com.pelnonix.android.gas.bpp.StationDetailsTest.openResults;
import static com.pelnonix.android.gas.bpp.StationDetailsTest.request;
import static com.pelnonix.android.gas.bpp.StationDetailsTest.returnTo;
import static com.pelnonix.android.gas.bpp.StationDetailsTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnonix.android.gas.Host;
import com.pelnonix.android.gas.R;
import com.pelnonix.android.gas.bpp.BPPActivity;
import com.pelnonix.android.gas.srp.SRPActivity;
import com.pelnonix.backend.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Favorites (job 10, issue 7): added on the details page, listed from the server, removed. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {
    @Before
    public void setUp() {
        // Each test starts from the Austin setup, so the first result row is the station whose
        // ypid 1000004 is checked below.
        Host.startAustin();
    }

    @After
    public void tearDown() {
        // Stopped after each test so the next one begins with its own server.
        BackendServer.stop();
    }

    /** Whether the details page's heart shows the station as a favorite. */
    private static boolean hearted(BPPActivity details) {
        ImageView heart = details.findViewById(R.id.bpp_gas_favorite);
        // Reads the favorite state from the resource id the heart drawable was created from,
        // through its Robolectric shadow; any other icon resource reads as not favorited.
        return shadowOf(heart.getDrawable()).getCreatedFromResId() == R.drawable.ic_favorite_selected;
    }

    private static boolean starShown(SRPActivity results) {
        // Looks only at row 0, the station favorited in the test, and at the favorite_icon view
        // inside it.
        return row(results, R.id.list_container, 0).findViewById(R.id.favorite_icon).getVisibility() == View.VISIBLE;
    }

    @Test
    public void favoriteAddedListedAndRemoved() {
        SRPActivity results = openResults();
        BPPActivity details = openDetails(results, row(results, R.id.list_container, 0));
        details.findViewById(R.id.bpp_gas_favorite).performClick();
        // The heart may change after the click returns, so its state is polled rather than
        // asserted at once.
        assertTrue(Host.await(() -> hearted(details)));
        // request() finds the recorded call by method and path; the POST must carry the first
        // row's ypid.
        assertEquals("1000004", request("POST", "v2/my_book/businesses").param("ypid"));
        details.onBackPressed();
        // Control goes back to the results screen so it resumes and can redraw its first row with
        // the star.
        returnTo(results, details);
        assertTrue(Host.await(() -> starShown(results)));

        // Next start: the favorites come from the server.
        SRPActivity restarted = openResults();
        // This screen shares no view state with the first one, so a star here shows the favorite
        // came back from the server.
        assertTrue(Host.await(() -> starShown(restarted)));
        restarted.findViewById(R.id.imageFavorites).performClick();
        // open builds the favorites activity that restarted launched with request code 908.
        FavoriteActivity favorites = open(restarted, FavoriteActivity.class, 908);
        RecyclerView list = favorites.findViewById(R.id.favorite_list);
        // The list fills asynchronously; exactly one row means only the station just added is
        // listed.
        assertTrue(Host.await(() -> list.getChildCount() == 1));
        assertEquals("Valero", ((TextView) list.getChildAt(0).findViewById(R.id.gas_name)).getText().toString());

        BPPActivity fromList = openDetails(favorites, list.getChildAt(0));
        // Opened from the favorites list, the heart is already selected, with no wait needed.
        assertTrue(hearted(fromList));
        fromList.findViewById(R.id.bpp_gas_favorite).performClick();
        assertTrue(Host.await(() -> !hearted(fromList)));
        // The removal is a DELETE on the same path, carrying the same ypid as the add.
        assertEquals("1000004", request("DELETE", "v2/my_book/businesses").param("ypid"));
        fromList.onBackPressed();
        returnTo(favorites, fromList);
        // Back on the favorites screen the list is refreshed, leaving no rows and the empty view
        // visible.
        assertTrue(Host.await(() -> list.getChildCount() == 0));
        assertEquals(View.VISIBLE, favorites.findViewById(R.id.favorite_empty).getVisibility());

        favorites.onBackPressed();
        returnTo(restarted, favorites);
        // Back on the restarted results screen, the star goes away once the removal is picked up.
        assertTrue(Host.await(() -> !starShown(restarted)));
    }
}
