/*
 * Holds the title, icon, close, logo and cell views of one list row, looked up once by id, and
 * reports any tap on the whole row to the listener as that row's adapter position. The listener
 * interface is nested here so the adapter can implement it.
 */
package com.pelnonix.android.gas.filter

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pelnonix.android.gas.R

class FilterViewHolder(
    itemView: View,
    private val listener: FilterViewHolderListener
) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
    val title: TextView = itemView.findViewById(R.id.text_view_title)
    val icon: ImageView = itemView.findViewById(R.id.image_view_icon)
    val close: ImageView = itemView.findViewById(R.id.image_view_close)
    val logo: ImageView = itemView.findViewById(R.id.image_view_logo)
    val layout: LinearLayout = itemView.findViewById(R.id.linear_layout_cell)

    init {
        itemView.setOnClickListener(this)
    }

    /*
     * (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    override fun onClick(v: View) {
        // While the row is being removed or rebound, adapterPosition can be
        // RecyclerView.NO_POSITION (-1), and it is passed on unchecked.
        listener.onViewClick(adapterPosition)
    }

    interface FilterViewHolderListener {
        fun onViewClick(position: Int)
    }

}
