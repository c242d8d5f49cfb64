/*
 * Draws a price as a row of boxed digit tiles: three digits from the price in cents, then a fixed
 * fraction tile showing 9 over 10 with a divider line. setPrice rounds the price to whole cents
 * and passes it to updateViews. updateViews clears all children, splits the cents into hundreds,
 * tens and units, picks tile colours from the fuel code, and rebuilds the tiles left to right with
 * inflateDigitView and inflateFractionView. The two lateinit fields refer only to the most
 * recently built tiles. setPrice can be called any number of times, since each rebuild starts from
 * an empty layout.
 */
package com.pelnonix.android.gas.gas

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat

import com.pelnonix.android.gas.R
import com.pelnonix.android.util.ViewUtil

/**
 * The only constructor takes an AttributeSet, which is the form used when the view is inflated
 * from XML.
 */
class GasPriceView(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {
    init {
        // Centres the tiles vertically within the row.
        gravity = Gravity.CENTER_VERTICAL
    }

    /**
     * Overwritten on every inflateDigitView call, so after updateViews it refers to the units
     * tile.
     */
    private lateinit var digitTv: TextView
    private lateinit var gasFractionContainer: RelativeLayout

    /**
     * Each tile is 19 by 27 dp with a 1 dp gap on its left, converted to pixels through ViewUtil.
     */
    private fun inflateDigitView(value: Int, textColor: Int, bgColor: Int) {
        val params = generateDefaultLayoutParams().apply {
            leftMargin = ViewUtil.convertDp(1, context)
            width = ViewUtil.convertDp(19, context)
            height = ViewUtil.convertDp(27, context)
        }
        val tf = ResourcesCompat.getFont(context, R.font.sanfransicobold)
        digitTv = TextView(context).apply {
            layoutParams = params
            // Negative padding pulls the large glyph into the small box. API levels above 22 get a
            // larger top offset (-35 px instead of -28 px).
            setPadding(-4, if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                -35
            } else {
                -28
            }, -4, -25)
            typeface = tf
            text = value.toString()
            this.textSize = 26f
            gravity = Gravity.CENTER
            textAlignment = View.TEXT_ALIGNMENT_CENTER
            setTextColor(textColor)
            // Each tile gets its own drawable: filled with bgColor and given a 1 px border in the
            // text colour.
            background = GradientDrawable().apply {
                setColor(bgColor)
                setStroke(1, textColor)
            }
        }
        addView(digitTv)
    }

    private fun inflateFractionView(textColor: Int, bgColor: Int) {
        // A RelativeLayout lets the header, divider and footer stack through BELOW rules that
        // refer to their ids.
        gasFractionContainer = RelativeLayout(context).apply {
            layoutParams = RelativeLayout.LayoutParams(
                    ViewUtil.convertDp(19, context),
                    ViewUtil.convertDp(27, context)
            ).apply {
                leftMargin = ViewUtil.convertDp(1, context)
            }
            background = GradientDrawable().apply {
                setColor(bgColor)
                setStroke(1, textColor)
            }
        }
        val tf = ResourcesCompat.getFont(context, R.font.sanfransicobold)
        TextView(context).apply {
            layoutParams = LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT
            )
            id = R.id.gas_fraction_header
            setPadding(0, if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                -3
            } else {
                -1
            }, 0, -3)
            typeface = tf
            // The numerator is always 9, whatever the price.
            text = 9.toString()
            textSize = 10f
            gravity = Gravity.CENTER
            textAlignment = View.TEXT_ALIGNMENT_CENTER
            setTextColor(textColor)
        }.let {
            gasFractionContainer.addView(it)
        }
        val lineView = View(context).apply {
            id = R.id.gas_fraction_divider
            layoutParams = LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    1
            )
            setBackgroundColor(textColor)
        }
        // The divider is 2 dp tall, sits below the header, and has 10 px margins at each side.
        val lineParams = RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
        ).apply {
            height = ViewUtil.convertDp(2, context)
            width = LayoutParams.WRAP_CONTENT
            addRule(RelativeLayout.BELOW, R.id.gas_fraction_header)
            marginStart = 10
            marginEnd = 10
        }
        gasFractionContainer.addView(lineView, lineParams)
        // The footer fills the rest of the tile below the divider.
        val footerParams = RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
        ).apply {
            height = LayoutParams.MATCH_PARENT
            width = LayoutParams.MATCH_PARENT
            addRule(RelativeLayout.BELOW, R.id.gas_fraction_divider)
        }
        TextView(context).apply {
            layoutParams = LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT
            )
            id = R.id.gas_fraction_footer
            setPadding(0, if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                -6
            } else {
                -4
            }, 0, 0)
            typeface = tf
            // The denominator is always 10.
            text = 10.toString()
            textSize = 10f
            gravity = Gravity.CENTER
            textAlignment = View.TEXT_ALIGNMENT_CENTER
            setTextColor(textColor)
        }.apply {
            gasFractionContainer.addView(this, footerParams)
        }
        addView(gasFractionContainer)
    }

    private fun updateViews(fuel: Int, price: Int) {
        // Clears the previous tiles so that repeated calls replace them rather than append.
        removeAllViews()
        val digits = IntArray(3)
        // Example: 435 gives digits 4, 3 and 5. Values of 1000 or more keep only their last three
        // digits, so 1234 shows 2, 3 and 4.
        digits[0] = price / 100 % 10
        digits[1] = price / 10 % 10
        digits[2] = price % 10
        val foregroundColor: Int
        val backgroundColor: Int
        // Fuel 2 and 3 get yellow and green tiles, 4 gets black digits on white, and 1 or any
        // other code gets white on gray.
        when (fuel) {
            1 -> {
                foregroundColor = ContextCompat.getColor(context, android.R.color.white)
                backgroundColor = ContextCompat.getColor(context, R.color.bg_digit_gray)
            }
            2 -> {
                foregroundColor = ContextCompat.getColor(context, android.R.color.white)
                backgroundColor = ContextCompat.getColor(context, R.color.bg_digit_yellow)
            }
            3 -> {
                foregroundColor = ContextCompat.getColor(context, android.R.color.white)
                backgroundColor = ContextCompat.getColor(context, R.color.bg_digit_green)
            }
            4 -> {
                foregroundColor = ContextCompat.getColor(context, android.R.color.black)
                backgroundColor = ContextCompat.getColor(context, android.R.color.white)
            }
            else -> {
                foregroundColor = ContextCompat.getColor(context, android.R.color.white)
                backgroundColor = ContextCompat.getColor(context, R.color.bg_digit_gray)
            }
        }
        // The order of these calls sets the left-to-right order of the tiles, with the fraction
        // tile last.
        inflateDigitView(digits[0], foregroundColor, backgroundColor)
        inflateDigitView(digits[1], foregroundColor, backgroundColor)
        inflateDigitView(digits[2], foregroundColor, backgroundColor)
        inflateFractionView(foregroundColor, backgroundColor)
    }

    /**
     * Example: 3.459 becomes 345.9, rounds to 346, and shows the tiles 3, 4 and 6 followed by the
     * fraction tile.
     */
    fun setPrice(price: Double, fuel: Int) {
        // Round to whole cents so values like 4.35 don't become 434
        updateViews(fuel, Math.round(price * 100).toInt())
    }

    companion object
}
