/*
 * Adapts a list of labels to a sort spinner, inflating one row layout per view and styling rows by
 * position. Row 0 acts as a header, showing the sort icon and arrow on the title background, while
 * later rows hide both on a transparent background. Row 0 is also disabled, so it can be shown as
 * the current label but not picked from the list.
 */
package com.pelnonix.android.gas.srp

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.pelnonix.android.gas.R
import com.pelnonix.android.gas.util.Typefaces

/**
 * Every item must be a CharSequence, since getView casts each one for the label.
 */
class SortSpinnerAdapter(private val mContext: Context, private val mDataArray: ArrayList<Any>) : BaseAdapter() {

    override fun getCount(): Int {
        return mDataArray.size
    }

    override fun getItem(position: Int): Any {
        return mDataArray[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var rootView = convertView
        // A recycled row keeps the visibility and background from its previous position, so both
        // branches below set them explicitly.
        if (rootView == null) {
            rootView = inflaterSpinnerViewGasOrderContainer
        }

        val textItem: TextView
        if (position == 0) {
            val imageViewIcon = rootView.findViewById<View>(R.id.imageview_icon)
            imageViewIcon.visibility = View.VISIBLE

            val imageViewArrow = rootView.findViewById<View>(R.id.imageview_arrow)
            imageViewArrow.visibility = View.VISIBLE

            // The same view as imageViewIcon, fetched as an ImageView to set the sort drawable.
            val iconView = rootView.findViewById<ImageView>(R.id.imageview_icon)
            iconView.setImageResource(R.drawable.ic_sort_icon_yellow_white)

            rootView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.title_background))
        } else {
            val imageViewIcon = rootView.findViewById<View>(R.id.imageview_icon)
            imageViewIcon.visibility = View.GONE

            val imageViewArrow = rootView.findViewById<View>(R.id.imageview_arrow)
            imageViewArrow.visibility = View.GONE

            rootView.setBackgroundColor(Color.TRANSPARENT)

        }
        textItem = rootView.findViewById(R.id.textview_label)
        textItem.typeface = Typefaces.get(mContext, "Roboto-Regular.ttf")
        // e.g. with items ["Sort", "by Distance", "by Price"], position 2 shows "by Price" with no
        // icon or arrow.
        textItem.text = mDataArray[position] as CharSequence

        return rootView
    }

    /**
     * A getter, so each read inflates a new row; getView reads it only when no convertView is
     * given. Inflating with a null parent ignores the layout params of the XML root.
     */
    private val inflaterSpinnerViewGasOrderContainer: View
        get() {
            val inflater = mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            return inflater.inflate(mContext.resources.getLayout(R.layout.spinner_item_sort_order), null)
        }

    override fun isEnabled(position: Int): Boolean {
        // False only for the header at position 0; every other row is enabled.
        return position != 0

    }


}
