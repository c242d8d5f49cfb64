/*
 * Asks the user to rate the app using three buttons, each wired through
 * LogClickListener.get(this). onClick passes the pressed button's code to setDialogResult, and the
 * three outcomes differ only in that code.
 */
package com.pelnonix.android.gas.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.Window
import com.pelnonix.android.gas.R
import com.pelnonix.android.gas.fragments.YPDialogFragment
import com.pelnonix.android.gas.log.LogClickListener

class RateTheAppDialog : YPDialogFragment(), DialogInterface.OnClickListener {
    /**
     * Rate Now gives BUTTON_POSITIVE (-1), Maybe Later gives BUTTON_NEUTRAL (-3) and No Thanks
     * gives BUTTON_NEGATIVE (-2).
     */
    override fun onClick(dialog: DialogInterface, which: Int) {
        setDialogResult(which)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(activity)
        val message = "We hope you're enjoying the " + getString(R.string.app_name) + " app. Please take a moment to rate it!"
        val rateNow = "Rate " + getString(R.string.app_name) + "\nNow"
        // The embedded newlines split each label across two lines on its button.
        val maybeLater = "Maybe\nLater"
        val noThanks = "No\nThanks"
        builder.setMessage(message)
        builder.setPositiveButton(rateNow, LogClickListener.get(this))
        builder.setNeutralButton(maybeLater, LogClickListener.get(this))
        builder.setNegativeButton(noThanks, LogClickListener.get(this))
        val dialog = builder.create()
        dialog.setCanceledOnTouchOutside(false)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }
}
