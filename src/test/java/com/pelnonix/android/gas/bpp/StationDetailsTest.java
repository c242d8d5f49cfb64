package com.pelnonix.android.gas.bpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnonix.android.gas.Host;
import com.pelnonix.android.gas.R;
import com.pelnonix.android.gas.YPM;
import com.pelnonix.android.gas.gas.ReportPriceActivity;
import com.pelnonix.android.gas.srp.SRPActivity;
import com.pelnonix.backend.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StationDetailsTest {
    @Before
    public void setUp() {
        Host.startAustin();
    }

    @After
    public void tearDown() {
        BackendServer.stop();
    }

    /** The launcher's way to the results: splash, then the screen it starts, list loaded. */
    public static SRPActivity openResults() {
        YPM splash = Robolectric.buildActivity(YPM.class).setup().get();
        Host.await(() -> shadowOf(splash).peekNextStartedActivity() != null);
        SRPActivity results = Robolectric.buildActivity(SRPActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        RecyclerView list = results.findViewById(R.id.list_container);
        assertTrue(Host.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 3));
        return results;
    }

    /** The row view at a position of a screen's list, scrolled into view. */
    public static View row(Activity screen, int listId, int position) {
        RecyclerView list = screen.findViewById(listId);
        list.scrollToPosition(position);
        Host.await(() -> list.getChildCount() > 0);
        System.out.println("LIST vis=" + list.getVisibility() + " w=" + list.getWidth() + " h=" + list.getHeight() + " kids=" + list.getChildCount() + " items=" + list.getAdapter().getItemCount() + " shown=" + list.isShown() + " attached=" + list.isAttachedToWindow());
        for (View v = list; v != null && v.getParent() instanceof View; v = (View) v.getParent()) System.out.println("  up " + v.getClass().getSimpleName() + " vis=" + v.getVisibility() + " h=" + v.getHeight());
        assertTrue(Host.await(() -> list.findViewHolderForAdapterPosition(position) != null));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps a station row and opens the details page it starts for request 907. */
    public static BPPActivity openDetails(Activity screen, View row) {
        row.findViewById(R.id.gas_list_item_container).performClick();
        IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(907, started.requestCode);
        return Robolectric.buildActivity(BPPActivity.class, started.intent).setup().get();
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The digits a GasPriceView shows, e.g. "309" for 3.09. */
    static String digits(View priceView) {
        StringBuilder sb = new StringBuilder();
        ViewGroup g = (ViewGroup) priceView;
        for (int i = 0; i < g.getChildCount(); i++) {
            if (g.getChildAt(i) instanceof TextView) sb.append(((TextView) g.getChildAt(i)).getText());
        }
        return sb.toString();
    }

    @Test
    public void detailsShowPricesAndReportPricesHandOff() {
        SRPActivity results = openResults();
        View first = row(results, R.id.list_container, 0);
        System.out.println("ROW0 " + text(first, R.id.gas_name));
        BPPActivity details = openDetails(results, first);
        View page = details.findViewById(R.id.bpp_details_container);
        System.out.println("NAME " + text(page, R.id.bpp_gas_station_name) + " / " + text(page, R.id.bpp_business_address));
        System.out.println("REG " + digits(page.findViewById(R.id.gas_mip_regular).findViewById(R.id.mip_gas_price)));
    }
}
