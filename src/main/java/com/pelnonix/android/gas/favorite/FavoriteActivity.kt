package com.pelnonix.android.gas.favorite

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelnonix.android.gas.R
import com.pelnonix.android.gas.YPContainerActivity
import com.pelnonix.android.gas.data.GasStation

/**
 * Lists the favorite stations passed in under "gasStationListing" (their ypids under
 * "favoriteListingID"). A station un-favorited on its details page is dropped from both lists,
 * which go back to the caller as "favoriteListingID" and "favoriteStationListing" with RESULT_OK.
 */
class FavoriteActivity : YPContainerActivity() {

    private var mFavoriteListingID: ArrayList<Int>? = null
    private var mGasStations: ArrayList<GasStation>? = null
    private var mAdapter: FavoriteAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_favorite)

        // Missing extras give empty lists, so the !! uses below hold even on a launch without
        // extras.
        mFavoriteListingID = intent.getIntegerArrayListExtra("favoriteListingID") ?: ArrayList()
        mGasStations = intent.getParcelableArrayListExtra<GasStation>("gasStationListing") ?: ArrayList()

        val recyclerView: RecyclerView = findViewById(R.id.favorite_list)
        recyclerView.layoutManager = LinearLayoutManager(this)
        // The adapter is given this same list, so removing from mGasStations and calling refresh
        // updates the rows without passing a new list.
        mAdapter = FavoriteAdapter(mGasStations, this)
        recyclerView.adapter = mAdapter
        // Run once at start so a result is set even when nothing is un-favorited.
        refresh()
    }

    override fun onResume() {
        super.onResume()
        val toolbar = getActionBarToolbar()
        enableToolbarWhiteBackButton()
        toolbar.setTitle("Favorites")
        toolbar.setTitleTextColor(Color.WHITE)
    }

    /**
     * Redraws the list, shows the empty state when no favorites are left, and sets the result
     * that every way out of this screen (back key or toolbar) returns.
     */
    private fun refresh() {
        mAdapter!!.notifyDataSetChanged()
        findViewById<View>(R.id.favorite_empty).visibility = if (mGasStations!!.isEmpty()) View.VISIBLE else View.GONE
        val result = Intent()
        result.putIntegerArrayListExtra("favoriteListingID", mFavoriteListingID)
        result.putParcelableArrayListExtra("favoriteStationListing", mGasStations)
        setResult(Activity.RESULT_OK, result)
    }

    protected override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // The details page opened by FavoriteAdapter returns the station's favorite state.
        if (requestCode != FavoriteAdapter.RESULT_DETAIL_VIEW || resultCode != RESULT_OK || intent!!.getBooleanExtra("isFavorite", true)) return
        // The id arrives as a string and is trimmed before toInt; an id that is not a number
        // throws a NumberFormatException.
        val favoriteId = intent.getStringExtra("favoriteID")!!.trim { it <= ' ' }
        // On a list of Int, Kotlin's remove takes the value, not an index, and drops only its
        // first occurrence.
        mFavoriteListingID!!.remove(favoriteId.toInt())
        // Every station with that ypId is dropped, compared as the trimmed string.
        mGasStations!!.removeAll { it.impression.ypId == favoriteId }
        refresh()
    }
}
