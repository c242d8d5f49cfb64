/*
 * Helper functions for the business-profile screens: they pick the activity class to open, decide
 * whether the "more info" action should appear for the current tab's business, and build and show
 * a simple alert dialog. The button check reads the same per-tab BPPViewModel as the map fragment,
 * so it needs the BPPActivity whose tab owns that business.
 */
package com.pelnonix.android.gas.bpp

import android.content.Context
import android.content.DialogInterface
import android.text.TextUtils

import androidx.appcompat.app.AlertDialog

import com.pelnonix.android.gas.data.Data

object BPPUtil {

    /**
     * The when has only an else branch, so BPPActivity is returned whatever currentBottomNavId
     * holds.
     */
    @JvmStatic
    fun getBPPActivity(): Class<*> {
        return when (Data.appSession().currentBottomNavId) {
            else -> BPPActivity::class.java
        }
    }

    /**
     * Returns true at the first optional detail found and false when the tab has no business. The
     * order of checks affects only how soon it returns, not the result. For example, a business
     * whose only extra is features.parking fails every earlier check and returns true at the
     * parking check. The context must be a BPPActivity, or the cast throws.
     */
    @JvmStatic
    fun showMoreInfoActionButton(context: Context): Boolean {
        val business = BPPViewModel.getInstance((context as BPPActivity).getTabId()).business ?: return false
        if (business.description != null && business.description!!.slogan != null) {
            return true
        }
        if (business.logos != null && business.logos.mdPhotos != null) {
            // A logo counts only if the first medium photo has a full image path; an empty list or
            // a first photo without a path does not count.
            if (business.logos.mdPhotos.isNotEmpty() && business.logos.mdPhotos[0].fullImagePath != null) {
                return true
            }
        }
        if (business.bannerImage != null) {
            return true
        }
        if (business.printAd != null) {
            return true
        }
        if (business.features != null && business.features.bbb_grade != null) {
            return true
        }
        if (business.features != null && business.features.social_networks != null) {
            // Social networks count only for listings whose type equals "advertiser" ignoring
            // case, so "Advertiser" qualifies but other listing types do not.
            if (business.features.social_networks.isNotEmpty() && business.listingType.equals("advertiser", ignoreCase = true)) {
                return true
            }
        }
        if (business.description != null) {
            if (business.description!!.email != null) {
                return true
            }
            if (business.description!!.payment != null) {
                return true
            }
            if (business.description!!.locationDescription != null) {
                return true
            }
            if (business.description!!.generalInfo != null) {
                return true
            }
            if (business.description!!.languagesSpoken != null) {
                return true
            }
            if (business.description != null && business.description!!.services != null) {
                return true
            }
            if (business.description!!.amenities != null && business.description!!.amenities.size > 0) {
                return true
            }
        }
        if (business.features != null) {
            // Business history follows the same advertiser-only rule and also needs at least one
            // entry.
            if (business.features.business_history != null && business.features.business_history.size > 0 && business.listingType.equals("advertiser", ignoreCase = true)) {
                return true
            }
            if (business.features.alcohol != null) {
                return true
            }
            if (business.features.ambiance != null) {
                return true
            }
            if (business.features.cuisine != null) {
                return true
            }
            if (business.features.attire_type != null) {
                return true
            }
            if (business.features.features != null) {
                return true
            }
            if (business.features.food_service != null) {
                return true
            }
            if (business.features.parking != null) {
                return true
            }
            // Either seating or wheelchair information alone is enough.
            if (business.features.seating != null || business.features.wheelchair_accessible != null) {
                return true
            }
        }
        // Reached only when none of the description, logo, banner, print-ad or feature details are
        // present.
        return false
    }

    /**
     * Title, message and each button are added only when their text is neither null nor empty, so
     * callers can pass null to leave out a part. The context must not be null.
     */
    fun showAlertDialog(context: Context?, title: String?, message: String?,
                        positiveText: String?, neutralText: String?, negativeText: String?,
                        positiveListener: DialogInterface.OnClickListener?,
                        neutralListener: DialogInterface.OnClickListener?,
                        negativeListener: DialogInterface.OnClickListener?) {

        val builder = AlertDialog.Builder(context!!)
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title)
        }
        if (!TextUtils.isEmpty(message)) {
            builder.setMessage(message)
        }
        // The user can dismiss the dialog with the back key as well as with the buttons.
        builder.setCancelable(true)

        // A button without a listener simply cancels the dialog when tapped; the neutral and
        // negative buttons follow the same rule.
        if (!TextUtils.isEmpty(positiveText)) {
            if (positiveListener != null) {
                builder.setPositiveButton(positiveText) { dialog, which -> positiveListener.onClick(dialog, which) }
            } else {
                builder.setPositiveButton(positiveText) { dialog, which -> dialog.cancel() }
            }
        }
        if (!TextUtils.isEmpty(neutralText)) {
            if (neutralListener != null) {
                builder.setNeutralButton(neutralText) { dialog, which -> neutralListener.onClick(dialog, which) }
            } else {
                builder.setNeutralButton(neutralText) { dialog, which -> dialog.cancel() }
            }
        }
        if (!TextUtils.isEmpty(negativeText)) {
            if (negativeListener != null) {
                builder.setNegativeButton(negativeText) { dialog, which -> negativeListener.onClick(dialog, which) }
            } else {
                builder.setNegativeButton(negativeText) { dialog, which -> dialog.cancel() }
            }
        }
        val alertDialog = builder.create()
        alertDialog.show()
    }

}
