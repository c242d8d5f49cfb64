/*
 * Decides whether to show the app-rating prompt, using action history kept in the YPUserAction
 * returned by Data. The prompt is blocked once the user has rated the app or refused to rate.
 * Otherwise more than seven days must have passed since a "may rate later" choice. After that,
 * four trigger rules are tried in order: a call within 15 minutes, a directions check within 15
 * minutes, at least three businesses added to the book, or any one of six instant-prompt actions.
 * A rule that fires passes its action to updateUserAction(id, false, false) before returning true.
 */
package com.pelnonix.android.gas.util;

import com.pelnonix.android.gas.data.Data;
import com.pelnonix.android.gas.data.YPUserAction;
import com.pelnonix.android.gas.data.YPUserAction.ACTION_ID;

public abstract class RateMeDialogUtil {

  private static boolean checkInstantPromptRule(YPUserAction userAction) {
    ACTION_ID[] instantPromptActions = new ACTION_ID[] {
        ACTION_ID.YPUserActionBookedTable,
        ACTION_ID.YPUserActionAddedNotes,
        ACTION_ID.YPUserActionRatedBusiness,
        ACTION_ID.YPUserActionPostPhotos,
        ACTION_ID.YPUserActionCompletedITL,
        ACTION_ID.YPUserActionAddedBusinessToCustomizeCollection
    };
    // Yields one of the listed actions if registered, or null when none is.
    ACTION_ID id = userAction.isUserActionsRegistered(instantPromptActions);
    if (id != null) {
      userAction.updateUserAction(id, false, false);
      return true;
    }
    return false;
  }

  private static boolean checkLastCallRule(YPUserAction userAction) {
    ACTION_ID id = ACTION_ID.YPUserActionCalledBusiness;
    // 15 minutes = 900,000 ms. The rule fires only if the last call is more recent than that.
    long diffTime = 15 * 60 * 1000;

    long actionLastTimeStamp = userAction.getLastActionTime(id);
    if ((System.currentTimeMillis() - actionLastTimeStamp) < diffTime) {
      userAction.updateUserAction(id, false, false);
      return true;
    }
    return false;
  }

  private static boolean checkLastDirectionRule(YPUserAction userAction) {
    ACTION_ID id = ACTION_ID.YPUserActionCheckedBusinessDirection;
    long diffTime = 15 * 60 * 1000;

    long actionLastTimeStamp = userAction.getLastActionTime(id);
    if ((System.currentTimeMillis() - actionLastTimeStamp) < diffTime) {
      userAction.updateUserAction(id, false, false);
      return true;
    }
    return false;
  }

  private static boolean checkLastMayRateLaterRule(YPUserAction userAction) {
    ACTION_ID id = ACTION_ID.YPUserActionMayRateLater;

    boolean isActionBased = false;
    // 7 days = 604,800,000 ms, which still fits in an int before widening to long.
    long diffTime = 7 * 24 * 60 * 60 * 1000;

    // Uses the overload that takes isActionBased = false, unlike the other rules.
    long actionLastTimeStamp = userAction.getLastActionTime(id, isActionBased);
    if (System.currentTimeMillis() - actionLastTimeStamp > diffTime) {
      return true;
    }
    return false;
  }

  private static boolean checkThreeBusinessAddedToMybookRule(YPUserAction userAction) {
    if (userAction.getNumberOfBusinessAddedInMybook() >= 3) {
      ACTION_ID id = ACTION_ID.YPUserActionAddedBusinessToMyBook;
      userAction.updateUserAction(id, false, false);
      return true;
    }
    return false;
  }

  public static boolean showRateMeDialog() {
    YPUserAction userAction = Data.ypUserAction();
    if (userAction.isUserRatedTheApp()) {
      return false;
    }

    if (userAction.isUserRefusedToRate()) {
      return false;
    }

    if (checkLastMayRateLaterRule(userAction)) {
      // || short-circuits, so only the first rule that returns true runs its updateUserAction
      // call. Later rules are not evaluated.
      if (checkLastCallRule(userAction) ||
          checkLastDirectionRule(userAction) ||
          checkThreeBusinessAddedToMybookRule(userAction) ||
      checkInstantPromptRule(userAction)) {
        return true;
      }
    }
    return false;
  }
}
