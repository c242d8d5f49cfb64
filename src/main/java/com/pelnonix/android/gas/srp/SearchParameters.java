/*
 * Carries every option of one search, filled from the launch intent by SRPViewModel.parseIntent
 * and read back by the view model and SRPLogging. The class is parcelable so the whole set
 * survives being passed between components, and its small helper methods classify the search
 * (chain, gas, restaurant) and decide whether the filter bar shows. Selected filters are kept as a
 * map and flattened into filterRefinements before each download.
 */
package com.pelnonix.android.gas.srp;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;
import com.pelnonix.android.gas.data.FilterInfo;
import com.pelnonix.android.gas.data.Location;
import com.pelnonix.android.gas.data.RestaurantFilter;

import java.util.HashMap;

/**
	This class is used to store parameters passed to search result from launch intent.
**/
public class SearchParameters implements Parcelable
{
    public String searchTerm;
    public boolean isVoiceSearch;
    public boolean downloadAds;
    public String chainId;
    public String chainSearchRadius;
    public LatLng chainMyBookLocation;
    public boolean isCategorySearch;
    public String chainNearByCategory;
    public RestaurantFilter restaurantFilter;
    public String restaurantType;
    public boolean isMenuSearch;
    public String correctSearchTerm;
    public boolean wasMenuSearch;
    public Location searchLocation;
    public String topRatedCategory;
	public boolean isTopRatedSrp;
	public int srpType;

    public int actionType;
    /**
     * Stays "relevance" unless setSortType receives a non-empty value.
     */
    public String sortType = "relevance";
    public String searchTypeId;
    public boolean dealsOnly;
    /**
     * Action flags are 0 by default; parseIntent sets all five listed in setActionType to 1 when
     * no action is given, or sets just the requested one to 2.
     */
    public int m_actionMovieTicketing = 0;
	public int m_actionShowTimes = 0;
	public int m_actionScheduling = 0;
	public int m_actionReservation = 0;
	public int m_actionOrderOnline = 0;
	public int m_actionBBB = 0;

    public boolean isChainFromMybook;
	public boolean isBackEnabled;

    public String loggingProp7;
    public String loggingProp27;
	public boolean isAutoSuggestSearch;
	
	public boolean filteredSearch;
	/**
	 * Maps a filter name to its FilterInfo; SRPViewModel turns the values into key:value pairs for
	 * filterRefinements.
	 */
	public HashMap mSelectedFilters = new HashMap<String, FilterInfo>();
	public String filterRefinements;
	public GasStationFilters gasStationFilters =new GasStationFilters();

    public SearchParameters()
    {

    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Fields are written in a fixed order that the Parcel constructor reads back one for one, so
     * any added field must go in the same position in both methods.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(searchTerm);
        dest.writeString(correctSearchTerm);
        dest.writeParcelable(searchLocation, flags);
        dest.writeByte(downloadAds ? (byte) 1 : (byte) 0);
        dest.writeByte(isVoiceSearch ? (byte) 1 : (byte) 0);
        dest.writeString(chainId);
        dest.writeString(chainSearchRadius);
        dest.writeString(chainNearByCategory);
        dest.writeParcelable(chainMyBookLocation, flags);
        dest.writeByte(isCategorySearch ? (byte) 1 : (byte) 0);
        dest.writeString(topRatedCategory);
		dest.writeByte(isTopRatedSrp ? (byte) 1 : (byte) 0);
		dest.writeByte(isAutoSuggestSearch? (byte) 1 : (byte) 0);
        dest.writeParcelable(restaurantFilter, flags);
		dest.writeString(restaurantType);
		dest.writeByte(isMenuSearch ? (byte) 1 : (byte) 0);
        dest.writeByte(wasMenuSearch ? (byte) 1 : (byte) 0);
        dest.writeInt(srpType);
		dest.writeInt(actionType);
		dest.writeString(sortType);
		dest.writeString(searchTypeId);
		dest.writeByte(dealsOnly?(byte) 1 : (byte) 0);
        dest.writeInt(m_actionMovieTicketing);
        dest.writeInt(m_actionShowTimes);
		dest.writeInt(m_actionScheduling);
		dest.writeInt(m_actionReservation);
        dest.writeInt(m_actionOrderOnline);
        dest.writeInt(m_actionBBB);
		dest.writeByte(isChainFromMybook ? (byte) 1 : (byte) 0);
		dest.writeByte(isBackEnabled ? (byte) 1 : (byte) 0);
		dest.writeString(loggingProp7);
        dest.writeString(loggingProp27);
		dest.writeByte(filteredSearch ? (byte)1: (byte)0);
        // The filter map goes in as a Serializable, so its keys and FilterInfo values must be
        // serializable for the write to succeed.
        dest.writeSerializable(mSelectedFilters);
        dest.writeString(filterRefinements);
        dest.writeParcelable(gasStationFilters,flags);
    }

    /**
     * Reads the same sequence that writeToParcel writes; nested parcelables use their own class
     * loaders so their types can be found.
     */
    protected SearchParameters(Parcel in)
    {
        searchTerm = in.readString();
        correctSearchTerm = in.readString();
        searchLocation = in.readParcelable(Location.class.getClassLoader());
		downloadAds = in.readByte() != 0;
        isVoiceSearch = in.readByte() != 0;
        chainId = in.readString();
        chainSearchRadius = in.readString();
        chainNearByCategory = in.readString();
        chainMyBookLocation = in.readParcelable(LatLng.class.getClassLoader());
		isCategorySearch = in.readByte() != 0;
        topRatedCategory = in.readString();
		isTopRatedSrp = in.readByte() != 0;
		isAutoSuggestSearch = in.readByte() != 0;
        restaurantFilter = in.readParcelable(RestaurantFilter.class.getClassLoader());
		restaurantType = in.readString();
        isMenuSearch = in.readByte() != 0;
		wasMenuSearch = in.readByte()!=0;
		srpType = in.readInt();
        actionType = in.readInt();
        sortType = in.readString();
        searchTypeId = in.readString();
		dealsOnly = in.readByte() != 0;
		m_actionMovieTicketing = in.readInt();
		m_actionShowTimes = in.readInt();
		m_actionScheduling = in.readInt();
		m_actionReservation = in.readInt();
		m_actionOrderOnline = in.readInt();
		m_actionBBB = in.readInt();
		isChainFromMybook = in.readByte() != 0;
		isBackEnabled = in.readByte() != 0;
		loggingProp7 = in.readString();
		loggingProp27 = in.readString();
		filteredSearch =in.readByte()!= 0?true: false;
		mSelectedFilters = (HashMap) in.readSerializable();
		filterRefinements = in.readString();
		gasStationFilters = in.readParcelable(GasStationFilters.class.getClassLoader());
    }

    /**
     * Any non-null chainId counts as a chain search, including an empty string.
     */
    public boolean isChainSearch()
    {
        return chainId != null;
    }

    public boolean isGasSrp()
    {
        // Gas results are identified by srpType 2, which comes from the intent's srpType extra and
        // defaults to 0.
        return srpType == 2;
    }

    public boolean isRestaurantSearch()
    {
        return restaurantFilter != null;
    }

    /**
     * Null or empty input leaves the current sort in place.
     */
    public void setSortType(String sortType)
    {
        if (!TextUtils.isEmpty(sortType))
            this.sortType = sortType;
    }

    /**
     * The filter bar is hidden for top-rated and chain searches and shown for all others.
     */
    public boolean filterBarVisibility()
    {
        return !(isTopRatedSrp || isChainSearch());
    }

    public boolean isFilteredSearch()
    {
		return filteredSearch;
    }
	
	public static final Creator<SearchParameters> CREATOR = new Creator<SearchParameters>()
	{
		@Override
		public SearchParameters createFromParcel(Parcel in)
		{
			return new SearchParameters(in);
		}

		@Override
		public SearchParameters[] newArray(int size)
		{
			return new SearchParameters[size];
		}
	};
}
