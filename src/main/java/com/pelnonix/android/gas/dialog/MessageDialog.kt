/*
 * Builds a plain alert from a title, a message and button text stored in the fragment arguments.
 * The setters write those keys and onCreateDialog reads them only when the dialog is built, so the
 * setters must run before then.
 */
package com.pelnonix.android.gas.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.view.Window
import com.pelnonix.android.app.BaseDialogFragment

class MessageDialog : BaseDialogFragment {

    /**
     * Starting with an empty Bundle lets setTitle and setMessage write their keys without the !!
     * finding null.
     */
    constructor() : super() {
        arguments = Bundle()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = arguments
        val title = args!!.getString("title")
        val message = args.getString("message")
        val ok = args.getString("ok", "OK")
        val builder = AlertDialog.Builder(activity)
        title?.let { builder.setTitle(it) }
        message?.let { builder.setMessage(it) }
        builder.setPositiveButton(ok, null)
        val dialog = builder.create()
        dialog.setCanceledOnTouchOutside(false)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    fun setMessage(message: String?) {
        arguments!!.putString("message", message)
    }

    fun setTitle(title: String?) {
        arguments!!.putString("title", title)
    }
}
