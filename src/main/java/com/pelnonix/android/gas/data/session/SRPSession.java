/*
 * Holds state for the search results page: the gas price result, a restaurant filter, the last
 * search terms, an ad flag and the coordinates of the current results. marshall keeps only the gas
 * result, the filter and the two search terms. The ad flag, coordinates and restaurant search term
 * are lost in a round trip. The gas-result and search-term setters store the value and then fire a
 * change event named by the matching key.
 */
package com.pelnonix.android.gas.data.session;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnonix.android.data.DataBlobStream;
import com.pelnonix.android.gas.data.GasPricesResult;
import com.pelnonix.android.gas.data.Location;
import com.pelnonix.android.gas.data.RestaurantFilter;
import com.pelnonix.android.gas.data.Session;

public class SRPSession extends Session {

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

        @Override
        public Parcelable createFromParcel(Parcel in) {

            SRPSession session = new SRPSession();

            session.readFromParcel(in);

            return session;

        }

        @Override
        public Parcelable[] newArray(int size) {

            return new SRPSession[size];

        }

    };

    /**
     * Used as the blob key for the gas result and as its change-event name.
     */
    public static String GAS_SRP = "gas_srp";
    private GasPricesResult m_gasSearchResult;
    public static String RESTAURANT_FILTER = "restaurant_filter";
    private RestaurantFilter m_restaurantFilter;

    /**
     * Private, yet also passed to fireSessionChange as the event name for the last search term.
     */
    private static String LAST_SEARCH_TERM = "lastSearchTerm";
    private String m_lastSearchTerm;
    private static String COUPON_LAST_SEARCH_TERM = "couponLastSearchTerm";
    private String m_couponLastSearchTerm;
    private boolean mIsPmpAdAvailable = false;
    /**
     * Boxed Doubles that stay null until setCurrentSearchResultsLocation is called; they are not
     * marshalled.
     */
    private Double m_searchResultLat;
    private Double m_searchResultLng;

    private String m_lastNonMenuRestaurantSrchTerm;

    @Override
    public byte[] marshall() {
        DataBlobStream ds = new DataBlobStream();

        ds.write(GAS_SRP, m_gasSearchResult);
        ds.write(RESTAURANT_FILTER, m_restaurantFilter);
        ds.write(LAST_SEARCH_TERM, m_lastSearchTerm);
        ds.write(COUPON_LAST_SEARCH_TERM, m_couponLastSearchTerm);

        return ds.marshall();
    }

    @Override
    public void unmarshall(byte[] bytes) {
        DataBlobStream ds = new DataBlobStream(bytes);

        m_gasSearchResult = (GasPricesResult) ds.readDataBlob(GAS_SRP, GasPricesResult.class);
        m_restaurantFilter = (RestaurantFilter) ds.readDataBlob(RESTAURANT_FILTER, RestaurantFilter.class);
        m_lastSearchTerm = ds.readString(LAST_SEARCH_TERM);
        m_couponLastSearchTerm = ds.readString(COUPON_LAST_SEARCH_TERM);
    }

    public String getLastSearchTerm() {
        return m_lastSearchTerm;
    }

    public GasPricesResult getGasResult() {
        return m_gasSearchResult;
    }

    /**
     * Stores the value before firing GAS_SRP, so listeners that call getGasResult see the new
     * result.
     */
    public void setGasResult(GasPricesResult result) {

        m_gasSearchResult = result;

        fireSessionChange(GAS_SRP);

    }

    public void setLastSearchTerm(String searchTerm) {
        m_lastSearchTerm = searchTerm;
        fireSessionChange(LAST_SEARCH_TERM);
    }

    public String getCouponLastSearchTerm() {
        return m_couponLastSearchTerm;
    }

    public boolean getPmpAdAvailablity(){
        return mIsPmpAdAvailable;
    }

    public void setPmpAdAvailabilty(boolean isAvailable){
        mIsPmpAdAvailable = isAvailable;
    }

    public String getLastNoneMenuRestaurantSearchTerm() {
        return m_lastNonMenuRestaurantSrchTerm;
    }

    //Store the search location of the SRP result.
    public void setCurrentSearchResultsLocation(double currentSearchLat, double currentSearchLng) {
        m_searchResultLat = currentSearchLat;
        m_searchResultLng = currentSearchLng;
    }

    /**
     * Builds a new Location on each call, so changes to the result do not reach the stored
     * coordinates.
     */
    public com.pelnonix.android.gas.data.Location getCurrentSearchResultsLocation(){
        com.pelnonix.android.gas.data.Location srpLocation = new com.pelnonix.android.gas.data.Location();
        srpLocation.latitude = m_searchResultLat;
        srpLocation.longitude = m_searchResultLng;
        return srpLocation;
    }

}
