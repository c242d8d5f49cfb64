/*
 * Explicit intent for WebViewActivity with title, URL and internal-URL extras. The companion holds
 * a Parcelable.Creator that rebuilds an Intent from a Parcel, and the class-level annotation
 * suppresses the ParcelCreator lint check.
 */
package com.pelnonix.android.gas.intent

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Parcel
import android.os.Parcelable
import com.pelnonix.android.gas.WebViewActivity

@SuppressLint("ParcelCreator")
class WebViewIntent(context: Context?) : Intent(context, WebViewActivity::class.java) {
    fun setTitle(title: String?) {
        putExtra("title", title)
    }

    fun setUrl(url: String?) {
        putExtra("url", url)
    }

    fun setUrlInternal(isInternalUrl: Boolean) {
        putExtra("isInternalUrl", isInternalUrl)
    }

    companion object {
        private val CREATOR: Parcelable.Creator<Intent?> = object : Parcelable.Creator<Intent?> {
            override fun createFromParcel(source: Parcel): Intent {
                val intent = Intent()
                // readFromParcel fills a fresh base Intent, so the result is a plain Intent, not a
                // WebViewIntent.
                intent.readFromParcel(source)
                return intent
            }

            override fun newArray(size: Int): Array<Intent?> {
                return arrayOfNulls(size)
            }
        }
    }
}
