/*
 * Shows a prompt with no title and one button that asks the user to enter a location. onClick
 * passes the pressed button's code to setDialogResult. The OK button's listener comes from
 * LogClickListener.get, which is given this fragment.
 */
package com.pelnonix.android.gas.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.Window
import com.pelnonix.android.gas.fragments.YPDialogFragment
import com.pelnonix.android.gas.log.LogClickListener

class EnterManualLocationDialog : YPDialogFragment(), DialogInterface.OnClickListener {
    /**
     * which is a DialogInterface button constant, so the OK button arrives as BUTTON_POSITIVE
     * (-1).
     */
    override fun onClick(dialog: DialogInterface, which: Int) {
        setDialogResult(which)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(activity)
        val message = "Please enter a location."
        val ok = "OK"
        builder.setMessage(message)
        builder.setPositiveButton(ok, LogClickListener.get(this))
        val dialog = builder.create()
        dialog.setCanceledOnTouchOutside(false)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }
}
