package com.pelnonix.android.gas.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelnonix.android.gas.Host;
import com.pelnonix.android.gas.data.Data;
import com.pelnonix.android.gas.data.YPUserAction.ACTION_ID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RateMeDialogUtilTest {
    /** Records an action as the app does (a background write) and waits until it is stored. */
    private static void record(ACTION_ID id, boolean prompting) {
        // Taken before the write, so the await below passes only once this write is stored, not an
        // older entry for the same action.
        long before = System.currentTimeMillis();
        Data.ypUserAction().addUserAction(id, prompting, false);
        assertTrue(Host.await(() -> Data.ypUserAction().getLastActionTime(id, prompting) >= before));
    }

    @Test
    public void promptFollowsRecordedActions() {
        // Nothing has been recorded yet in this test, so there is no prompt.
        assertFalse(RateMeDialogUtil.showRateMeDialog());

        // a posted photo prompts once: the action is cleared by the prompt
        record(ACTION_ID.YPUserActionPostPhotos, true);
        assertTrue(RateMeDialogUtil.showRateMeDialog());
        // The clear is also written in the background, so wait for it before asking again.
        assertTrue(Host.await(() -> Data.ypUserAction().getLastActionTime(ACTION_ID.YPUserActionPostPhotos) == 0));
        assertFalse(RateMeDialogUtil.showRateMeDialog());

        // a refusal blocks the prompt until an app update resets it
        record(ACTION_ID.YPUserActionRefusedToRate, false);
        // Recorded after the refusal, so the refusal alone keeps the prompt away.
        record(ACTION_ID.YPUserActionCalledBusiness, true);
        assertFalse(RateMeDialogUtil.showRateMeDialog());
        Data.ypUserAction().resetRefusedToRateAction();
        assertTrue(Host.await(() -> !Data.ypUserAction().isUserRefusedToRate()));
        // The call recorded before the reset now prompts.
        assertTrue(RateMeDialogUtil.showRateMeDialog());

        // "maybe later" blocks it for a week, even after directions
        record(ACTION_ID.YPUserActionMayRateLater, false);
        // Recorded right after "maybe later", well inside the week.
        record(ACTION_ID.YPUserActionCheckedBusinessDirection, true);
        assertFalse(RateMeDialogUtil.showRateMeDialog());
    }
}
