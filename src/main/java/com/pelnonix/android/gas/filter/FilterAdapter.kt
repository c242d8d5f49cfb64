/*
 * Shows a list of FilterObject chips in a RecyclerView and removes a chip when it is tapped.
 * addAll replaces the whole list. onBindViewHolder styles each row by its title and icon.
 * FilterViewHolder calls onViewClick, which removes the tapped item and passes it to
 * FilterItemListener.itemRemoved. hasItemsChanged lets a caller compare another list with the
 * current one.
 */
package com.pelnonix.android.gas.filter

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.pelnonix.android.gas.R
import com.pelnonix.android.gas.util.GasLogoHelper

class FilterAdapter(private var filterItemListener: FilterItemListener) : RecyclerView.Adapter<FilterViewHolder>(), FilterViewHolder.FilterViewHolderListener {

    private val items = ArrayList<FilterObject>()
    /**
     * Taken from the first parent in onCreateViewHolder; onBindViewHolder reads it for the text
     * color, which works because a holder is always created before it is bound.
     */
    private lateinit var context: Context

    fun addAll(items: ArrayList<FilterObject>) {
        this.items.clear()
        this.items.addAll(items)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    /**
     * Returns the backing list itself, so any change the caller makes also changes the adapter's
     * data without a notify call.
     */
    fun getFilterList(): ArrayList<FilterObject> = items

    /**
     * True when the other list is null, has a different size, or differs at any index. A pair is
     * compared by key when either key is non-empty, otherwise by select. For example, two keyless
     * items with select 2 and 4 count as changed.
     */
    fun hasItemsChanged(filterObjects: ArrayList<FilterObject>?): Boolean {
        var result = false

        fun isNull(): Boolean = filterObjects == null

        fun isSizeChanged(): Boolean = items.size != filterObjects!!.size

        if (isNull() || isSizeChanged()) {
            result = true
        } else {
            // Items without a key are compared by their selected brand instead
            filterObjects!!.forEachIndexed { i, filterObject ->
                if (filterObject.key != "" || items[i].key != "") {
                    if (items[i].key != filterObject.key) {
                        result = true
                        return@forEachIndexed
                    }
                } else if (filterObject.select != items[i].select) {
                    result = true
                    return@forEachIndexed
                }
            }
        }

        return result
    }

    /**
     * A row with a null title only gets a plain background color and a hidden logo. A titled row
     * gets the border, text, a brand logo chosen from select, and the remove icon. An empty title
     * still gets the titled styling, but its title view is gone. An icon of 0 or below hides the
     * icon view.
     */
    override fun onBindViewHolder(holder: FilterViewHolder, position: Int) {
        items[position].run {
            if (TextUtils.isEmpty(title)) {
                holder.title.visibility = View.GONE
            } else {
                holder.title.visibility = View.VISIBLE
            }

            if (icon > 0) {
                holder.icon.visibility = View.VISIBLE
                holder.icon.setImageResource(icon)
            } else {
                holder.icon.visibility = View.GONE
            }

            if (title != null) {
                with(holder) {
                    layout.setBackgroundResource(R.drawable.filter_border)
                    this.title.text = this@run.title
                    this.title.setTextColor(ContextCompat.getColor(context, R.color.filter_text_color))
                    logo.setImageResource(GasLogoHelper.getInstance().getGasLogoResource(select))
                    close.setImageResource(R.drawable.ic_remove_filter_main)
                }
            } else holder.layout.setBackgroundColor(Color.parseColor("#F57F17"))

            holder.logo.visibility = if (title != null) View.VISIBLE else View.GONE
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FilterViewHolder {
        if (!this::context.isInitialized) {
            context = parent.context
        }
        return FilterViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_filter_item,
                parent, false), this)
    }

    override fun onViewClick(position: Int) {
        // A chip tapped again while it is being removed has no position left.
        if (position == RecyclerView.NO_POSITION) return
        // The removed object is handed on before notifyItemRemoved, so the listener already sees
        // the list one item shorter.
        filterItemListener.itemRemoved(items.removeAt(position))
        notifyItemRemoved(position)
    }
}
