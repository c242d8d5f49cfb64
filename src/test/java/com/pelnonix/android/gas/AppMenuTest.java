/*
 * Drives the results screen's more-menu items, the privacy notice and the rate-app prompt under
 * Robolectric. Before each test, the host starts the server and places the device at Austin; after
 * each test, the server is stopped. clickMenu opens the popup and clicks an item, then returns the
 * intent that click started; loadedUrl launches WebViewActivity with that intent and reads the URL
 * its WebView loaded. Several tests read and write Data.userSettings and Data.ypUserAction, and
 * use Host.await because those values and dialogs arrive through background work.
 */
package com.pelnonix.android.gas;

import static com.pelnonix.android.gas.bpp.StationDetailsTest.openResults;
import static com.pelnonix.android.gas.bpp.StationDetailsTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.pelnonix.android.gas.bpp.BPPActivity;
import com.pelnonix.android.gas.data.Data;
import com.pelnonix.android.gas.data.YPUserAction;
import com.pelnonix.android.gas.srp.SRPActivity;
import com.pelnonix.backend.BackendServer;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppMenuTest {
    @Before
    public void setUp() {
        // Each test starts its own server, fresh sessions and a device location at Austin's
        // coordinates.
        Host.startAustin();
    }

    @After
    public void tearDown() {
        // Stops the server so that its life ends with the test.
        BackendServer.stop();
    }

    /** Opens the more menu of the results screen and clicks one of its items. */
    private Intent clickMenu(SRPActivity srp, int itemId) {
        srp.findViewById(R.id.imageViewMore).performClick();
        // The popup is found as the application's latest popup window, so this lookup must follow
        // the more-button click directly.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(itemId).performClick();
        // Takes the oldest started intent not yet consumed, which is this click's only when
        // earlier ones have already been taken.
        return shadowOf(srp).getNextStartedActivity();
    }

    private String loadedUrl(Intent intent) {
        // setup runs create, start and resume, so the WebView has been told its URL before it is
        // read.
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        WebView view = web.findViewById(R.id.webview_main);
        return shadowOf(view).getLastLoadedUrl();
    }

    @Test
    public void shareAppOffersChooserWithAppText() {
        Intent chooser = clickMenu(openResults(), R.id.layout_share_app);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        // Only a substring is checked, so other share text around the link does not matter.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("https://www.listings.example/fuel-finder-app"));
    }

    @Test
    public void legalAndCcpaPagesLoadInWebView() throws Exception {
        SRPActivity srp = openResults();
        // The legal item must load exactly the notices URL resource.
        assertEquals(srp.getString(R.string.notices_url), loadedUrl(clickMenu(srp, R.id.layout_menu_legal)));
        // sharing allowed (the default) is sent as 1
        WebViewActivity ccpa = Robolectric.buildActivity(WebViewActivity.class, clickMenu(srp, R.id.layout_menu_ccpa)).setup().get();
        WebView view = ccpa.findViewById(R.id.webview_main);
        assertEquals(srp.getString(R.string.ccpa_url) + "1", shadowOf(view).getLastLoadedUrl());
        // the host's web view keeps no history: each loaded page is recorded as a browser would
        shadowOf(view).pushEntryToHistory(shadowOf(view).getLastLoadedUrl());

        // the page's opt-out link, followed through the web view's client, saves the choice and loads the page with 0
        String page;
        // The CCPA page is fetched from the URL the WebView loaded, so that its opt-out link can
        // be found in the markup.
        try (InputStream in = new URL(shadowOf(view).getLastLoadedUrl()).openStream()) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // The first yp: link in the page is taken as the opt-out link.
        Matcher link = Pattern.compile("href=\"(yp:[^\"]+)\"").matcher(page);
        // The page text is the failure message, so a missing link shows what was served.
        assertTrue(page, link.find());
        // Returning true means the client handled the yp: link itself instead of loading it.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, link.group(1)));
        // The choice is saved before the toast and reload are checked, which are its visible
        // effects.
        assertFalse(Data.userSettings().allowPersonalInfoToBeSharedUnderCCPA().get());
        assertEquals(srp.getString(R.string.ccpa_user_option_verified), ShadowToast.getTextOfLatestToast());
        assertEquals(srp.getString(R.string.ccpa_url) + "0", shadowOf(view).getLastLoadedUrl());
        shadowOf(view).pushEntryToHistory(shadowOf(view).getLastLoadedUrl());

        // back then leaves the screen instead of returning to the stale page
        ccpa.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Both halves of the back press are sent, as a device would send them.
        ccpa.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(ccpa.isFinishing());
    }

    @Test
    public void aboutMenuRatesInStoreAndMailsFeedback() {
        SRPActivity srp = openResults();
        Intent store = clickMenu(srp, R.id.layout_rate_app);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.pelnonix.android.gas", store.getDataString());
        Intent mail = clickMenu(srp, R.id.layout_menu_feedback);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        String mailTo = mail.getData().getSchemeSpecificPart();
        assertTrue(mailTo, mailTo.startsWith("feedback@localhost?") && mailTo.contains("subject=Feedback from"));
    }

    @Test
    public void privacyNoticeShowsOnceAndOpensPolicy() {
        SRPActivity srp = openResults();
        // The notice follows the results load, so the test waits for it instead of reading it at
        // once.
        assertTrue(Host.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the button click, so the policy screen's intent has been started
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(srp.getString(R.string.privacy_policy_changed), loadedUrl(shadowOf(srp).getNextStartedActivity()));
        assertTrue(Data.userSettings().isUserSeenPrivacyPolicyDialog().get());

        // the next results screen asks the server again but shows no notice (the first screen shows
        // one for each list update, and one of those may still come late)
        int asked = flagRequests();
        // The baseline is counted before the second screen opens, so only that screen's requests
        // raise the count.
        SRPActivity next = openResults();
        assertTrue(Host.await(() -> flagRequests() > asked));
        int[] ticks = {0};
        // await returns on the 11th round, so about 1100 ms of looper time pass, enough for a late
        // notice to show.
        Host.await(() -> ++ticks[0] > 10); // time to show one, were it to

        // A dialog's context wraps its activity, so the base context identifies dialogs shown by
        // the second screen.
        assertTrue(ShadowDialog.getShownDialogs().stream()
                .noneMatch(d -> ((ContextWrapper) d.getContext()).getBaseContext() == next));
    }

    private static int flagRequests() {
        // Counts every request to the flag path made so far; the long count is narrowed to int.
        return (int) BackendServer.requests().stream()
                .filter(r -> r.path().equals("v2/consumer/admin3/settings/hot/all_purpose_flag")).count();
    }

    @Test
    public void rateAppPromptAfterDirectionsIsRecorded() {
        // the results screen's privacy notice, which may come late, is not this test's dialog
        Data.userSettings().isUserSeenPrivacyPolicyDialog().set(true);
        SRPActivity srp = openResults();
        // Tapping the first row starts the details screen, whose intent is picked up next.
        row(srp, R.id.list_container, 0).findViewById(R.id.gas_list_item_container).performClick();
        ActivityController<BPPActivity> bpp = Robolectric.buildActivity(BPPActivity.class,
                shadowOf(srp).getNextStartedActivity()).setup();
        // Kept so that the assertion can prove the prompt is a new dialog.
        Dialog before = ShadowDialog.getLatestDialog();

        bpp.get().findViewById(R.id.bpp_directions_button_layout).performClick();
        assertTrue(shadowOf(bpp.get()).getNextStartedActivity().getDataString().startsWith("http://maps.google.com/"));
        YPUserAction actions = Data.ypUserAction();
        // The directions action time is stored in the background, so the test waits for a nonzero
        // time.
        assertTrue(Host.await(() -> actions.getLastActionTime(YPUserAction.ACTION_ID.YPUserActionCheckedBusinessDirection) > 0));

        // back from the maps app: the prompt shows; "Rate now" opens the store and is recorded
        bpp.pause().resume();
        // This prompt is the AndroidX AlertDialog, unlike the platform notice in the previous
        // test.
        androidx.appcompat.app.AlertDialog prompt = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertNotSame(before, prompt);
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(bpp.get()).getNextStartedActivity().getDataString().startsWith("market://"));
        // Being rated is recorded in the background, so the test waits for it.
        assertTrue(Host.await(actions::isUserRatedTheApp));

        bpp.pause().resume();
        // After rating, another return shows no new dialog, so the latest dialog is still the same
        // prompt.
        assertSame(prompt, ShadowDialog.getLatestDialog());
    }
}
