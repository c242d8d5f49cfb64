/*
 * Holds the state behind one gas-station search results list: the search parameters taken from the
 * launching intent, the accumulated list rows, and the ads spliced into them. Downloads run
 * through SRPViewImpl, which calls back into onGasPricesDownloadSuccessful,
 * onListingsDownloadFailed or onReverseGeoLocationFound. On a successful download, stations are
 * appended, optionally narrowed to one brand, and interleaved with cloned ads. The list is then
 * pushed to the update listener and page views and impressions are logged. clearListAndMapData
 * must run before a fresh search, because results are appended to mSrpListItems rather than
 * replacing it.
 */
package com.pelnonix.android.gas.srp;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;
import com.pelnonix.android.data.DataBlob;
import com.pelnonix.android.gas.R;
import com.pelnonix.android.gas.data.AdMPL;
import com.pelnonix.android.gas.data.AdPMP;
import com.pelnonix.android.gas.data.AdPPC;
import com.pelnonix.android.gas.data.AddBusiness;
import com.pelnonix.android.gas.data.BusinessImpression;
import com.pelnonix.android.gas.data.BusinessLegal;
import com.pelnonix.android.gas.data.BusinessSyndicationExtra;
import com.pelnonix.android.gas.data.Data;
import com.pelnonix.android.gas.data.FilterInfo;
import com.pelnonix.android.gas.data.GasPricesResult;
import com.pelnonix.android.gas.data.GasStation;
import com.pelnonix.android.gas.data.ListProgressBar;
import com.pelnonix.android.gas.data.Location;
import com.pelnonix.android.gas.log.SRPLogging;
import com.pelnonix.android.gas.srp.listeners.ReverseGeoLocationListener;
import com.pelnonix.android.gas.srp.listeners.SrpDownloadListener;
import com.pelnonix.android.gas.srp.listeners.SrpViewModelListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ExecutorService;

public class SRPViewModel implements Parcelable, SrpDownloadListener, ReverseGeoLocationListener
{
	public SearchParameters mSearchParameters;
	private SRPViewImpl mSrpViewImpl;
	/**
	 * Ads from the most recent new-search result; null when that result carried none.
	 * getBusinessSRPAds drains it down to one element and then keeps reusing that last ad.
	 */
	private Queue mBusinessSRPAds = null;

	/**
	 * Rows shown in the list, holding stations and inserted ads in display order; pages accumulate
	 * here until clearListAndMapData empties it.
	 */
	public List mSrpListItems;
	/**
	 * Set to true by clearListAndMapData and redoSearchOnMap; while true, a download result
	 * replaces mSyndicationExtra and the ad queue and gets ads inserted.
	 */
	boolean mIsNewSearch = true;

	// Ads inserted during the current list update; cleared after logging
	private ArrayList mTrackingNewItemList = new ArrayList();
	/**
	 * Receives the list through runTaskUpdateList after each successful download; if it is null,
	 * the list view is not refreshed.
	 */
	private SrpViewModelListener mSrpUpdateListViewListener;
	public int firstVisibleBusinessIndex;
	private SrpViewModelListener mViewModelListener;
	private Context mContext;

	// Listing Detail Id
	ArrayList<Integer> favoriteListingID;
	ArrayList<GasStation> favoriteGasStations;
	private SRPListAdapter mSrpListAdapter;
	private boolean mShowTopRecommendedBar;
	public BusinessSyndicationExtra mSyndicationExtra;
	/**
	 * Ads inserted by the latest download; cleared at the start of each successful gas-price
	 * callback.
	 */
	private List mAddMoreListItems;
	/**
	 * Index into gasFiltering of the chosen brand; an empty string at that index disables brand
	 * filtering.
	 */
	public int brandSelected;
	private String[] gasFiltering;

	public SRPViewModel(Context context, SrpViewModelListener viewModelListener, ExecutorService executor)
	{
		mContext = context;
		mViewModelListener = viewModelListener;
		mSrpViewImpl = new SRPViewImpl (context, executor);

		mSearchParameters = new SearchParameters();
		mSrpListItems = new ArrayList();
		mAddMoreListItems = new ArrayList();
		// Brand substrings compared against lowercased station names in filterGasBrand.
		gasFiltering = context.getResources().getStringArray(R.array.gas_name_filter);
		brandSelected = 0;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// Only these three values travel through the parcel, and the private Parcel constructor
		// must read them back in exactly this order.
		dest.writeValue(mSyndicationExtra);
		dest.writeByte((byte) (mShowTopRecommendedBar ? 1 : 0));
		if (mSrpListItems == null)
			dest.writeByte((byte) (0));
		else
		{
			dest.writeByte((byte) (1));
			dest.writeList(mSrpListItems);
		}
	}

	/**
	 * A restored instance has only the parcelled fields set; the context, listeners, search
	 * parameters and view impl stay null until reassigned.
	 */
	private SRPViewModel(Parcel in)
	{
		mSyndicationExtra = (BusinessSyndicationExtra) in.readValue(BusinessSyndicationExtra.class.getClassLoader());
		mShowTopRecommendedBar = in.readByte() != 0;
		if (in.readByte() == 0x01)
		{
			mSrpListItems = new ArrayList();
			in.readList(mSrpListItems, DataBlob.class.getClassLoader());
		}
		else
		{
			mSrpListItems = null;
		}
	}

	public static final Parcelable.Creator<SRPViewModel> CREATOR = new Parcelable.Creator<SRPViewModel>()
	{
		@Override
		public SRPViewModel createFromParcel(Parcel in)
		{
			return new SRPViewModel(in);
		}

		@Override
		public SRPViewModel[] newArray(int size)
		{
			return new SRPViewModel[size];
		}
	};

	/**
	 * Absent boolean extras fall back to the defaults given here, and absent string or parcelable
	 * extras become null; isTopRatedSrp is derived from whether topRatedCategory is empty.
	 */
	public void parseIntent(Intent intent)
	{
		mSearchParameters.searchTerm = intent.getStringExtra("searchTerm");
		mSearchParameters.isVoiceSearch = intent.getBooleanExtra("isVoiceSearch", false);
		mSearchParameters.downloadAds = intent.getBooleanExtra("downloadAds", true);
		mSearchParameters.chainId = intent.getStringExtra("chainId");
		mSearchParameters.chainSearchRadius = intent.getStringExtra("searchRadius");
		mSearchParameters.chainMyBookLocation = intent.getParcelableExtra("chainMyBookLocation");
		mSearchParameters.isCategorySearch = intent.getBooleanExtra("isCategorySearch", false);
		mSearchParameters.chainNearByCategory = intent.getStringExtra("nearbyCategory");
		mSearchParameters.restaurantFilter = intent.getParcelableExtra("restaurantFilter");
		mSearchParameters.restaurantType = intent.getStringExtra("restaurantType");
		mSearchParameters.isMenuSearch = intent.getBooleanExtra("isMenuSearch", false);
		mSearchParameters.searchLocation = intent.getParcelableExtra("location");
		mSearchParameters.topRatedCategory = intent.getStringExtra("topRatedCategory");
		mSearchParameters.isTopRatedSrp = !TextUtils.isEmpty(mSearchParameters.topRatedCategory);
		mSearchParameters.srpType = intent.getIntExtra("srpType", 0);
		mSearchParameters.actionType = intent.getIntExtra("action", 0);

		// With no action in the intent, all five action flags become 1; with an action, only the
		// matching flag becomes 2 and the others keep their existing values.
		if(mSearchParameters.actionType != 0)
			setActionType(mSearchParameters.actionType);
		else
		{
			mSearchParameters.m_actionReservation = 1;
			mSearchParameters.m_actionOrderOnline = 1;
			mSearchParameters.m_actionMovieTicketing = 1;
			mSearchParameters.m_actionShowTimes = 1;
			mSearchParameters.m_actionScheduling = 1;
		}
		mSearchParameters.setSortType(intent.getStringExtra("sort"));
		mSearchParameters.searchTypeId = intent.getStringExtra("searchTypeId");
		mSearchParameters.isChainFromMybook = intent.getBooleanExtra("chainFromMyBook", false);
		mSearchParameters.isBackEnabled = intent.getBooleanExtra("isBackEnabled", false);
		mSearchParameters.loggingProp7 = intent.getStringExtra("loggingProp7");
		mSearchParameters.isAutoSuggestSearch = intent.getBooleanExtra("IsAutoSuggestSearch", false);

		// Publishes these parameters through a static field of SRPLogging, so the logging calls
		// below read whichever instance parsed an intent last.
		SRPLogging.mSearchParameters = mSearchParameters;
	}

	/**
	 * Values 1 to 5 each mark a single action flag with 2; any other value changes nothing.
	 */
	private void setActionType(int actionType)
	{
		switch(actionType)
		{
			case 1: mSearchParameters.m_actionReservation = 2; break;
			case 2: mSearchParameters.m_actionOrderOnline = 2; break;
			case 3: mSearchParameters.m_actionMovieTicketing = 2; break;
			case 4: mSearchParameters.m_actionScheduling = 2; break;
			case 5: mSearchParameters.m_actionShowTimes = 2; break;
		}
	}

	public void setSrpListAdapter(SRPListAdapter listAdapter)
	{
		mSrpListAdapter = listAdapter;
	}

	void clearListAndMapData()
	{
		mIsNewSearch = true;
		mSrpListItems.clear();
		mAddMoreListItems.clear();
	}

	void setUpPopups()
	{
		mSrpViewImpl.setupPopups();
	}

	/**
	 * Asks SRPViewImpl to resolve a manual location before downloading, starting at offset 0; the
	 * loading callback fires only for UI-initiated requests.
	 */
	void getLocationAndDownloadSrpData(boolean isNewSearch, boolean isForUI)
	{
		mSrpViewImpl.runTaskEnterManualLocation(mSearchParameters, isNewSearch, this, 0);
		if (isForUI)
			mViewModelListener.onStartLoading();
	}

	public void downloadSrpData(boolean isNewSearch, boolean isForUI)
	{
		int currentPage = 0;
		if (mSyndicationExtra != null)
		{
			// The count already downloaded is passed as the starting offset, so a value of 10
			// means the second batch is being requested, which is logged as the first
			// infinite-scroll click.
			currentPage = mSyndicationExtra.totalDownloaded;
		// logging first infinite scroll has been clicked
			if (currentPage == 10)
			{
				SRPLogging.loggingFirstInfiniteScrollClick(mContext);
			}
		}
		// Refreshes the refinement string from the currently selected filters right before each
		// download.
		mSearchParameters.filterRefinements = generateFilterRefinements();
		mSrpViewImpl.runTaskSrpDownload(mSearchParameters, isNewSearch, this, currentPage);
		if (isForUI)
			mViewModelListener.onStartLoading();
	}

	/**
	 * Joins the selected filters as key:value pairs separated by commas; for example, filters a=1
	 * and b=2 give "a:1,b:2" (the order follows HashMap iteration), and no filters give an empty
	 * string.
	 */
	private String generateFilterRefinements()
	{
		StringBuilder sb = new StringBuilder();

		Iterator filters = mSearchParameters.mSelectedFilters.values().iterator();
		while (filters.hasNext())
		{
			FilterInfo info = (FilterInfo) filters.next();
			sb.append(String.format("%s:%s,", info.key, info.value));
		}

		// Strips the comma left after the last pair.
		int lastComaIndex = sb.lastIndexOf(",");
		if (lastComaIndex > 0)
			sb = sb.deleteCharAt(lastComaIndex);

		return sb.toString();
	}

	@Override
	public void onListingsDownloadFailed(int status)
	{
		mViewModelListener.onZeroState(status);
	}

	/**
	 * False for ads, the add-business row, the progress bar, legal rows and gas stations; true for
	 * any other DataBlob.
	 */
	boolean isBusinessListing(DataBlob dataBlob)
	{
		return !((dataBlob instanceof AdMPL) || (dataBlob instanceof AdPPC) || (dataBlob instanceof AdPMP) || (dataBlob instanceof AddBusiness) || (dataBlob instanceof ListProgressBar) ||
				(dataBlob instanceof BusinessLegal) || (dataBlob instanceof GasStation));
	}

	public boolean isResultRestaurant()
	{
		return mSyndicationExtra != null && mSyndicationExtra.isRestaurant;
	}

	@Override
	public void onGasPricesDownloadSuccessful(GasPricesResult gasPricesResult)
	{
		// Null, missing or empty station arrays are ignored entirely, with no loading-finished or
		// zero-state callback.
		if (gasPricesResult != null && gasPricesResult.gasStations != null && gasPricesResult.gasStations.length > 0)
		{
			mViewModelListener.onFinishLoading();
			int totalDownloaded = 0;
			// The result orders its stations using the grade and sort saved in app settings.
			GasStation[] gasStations = gasPricesResult.getGasStations(Data.appSettings().gasGrade().get(), Data.appSettings().gasSort().get());
			
			// Appends instead of replacing, so later pages extend the list.
			mSrpListItems.addAll(Arrays.asList(gasStations));
			if (!gasFiltering[brandSelected].equals(""))
				filterGasBrand(mSrpListItems);
			// Zero state code 4 is reported when brand filtering leaves nothing, but processing
			// continues and an empty list is still pushed and logged.
			if (mSrpListItems.size() == 0)
			{
				// no gas stations left after brand filtering
				mViewModelListener.onZeroState(4);
			}
			List businessListingList = null;

			// Append any ads
			// reset the add more list
			mAddMoreListItems.clear();
			// Ads and the syndication extra are taken only from the first result or a new search;
			// paged results get no ads.
			if (mSyndicationExtra == null || mIsNewSearch)
			{
				mSyndicationExtra = gasPricesResult.syndicationExtra;
				Queue businessSRPAds = gasPricesResult.m_businessSRPAds;
				if (businessSRPAds != null && businessSRPAds.size() > 0)
					mBusinessSRPAds = businessSRPAds;
				else
					mBusinessSRPAds = null;

				// Each insertion grows the list, so stepping by 7 puts an ad after every six
				// original rows. For example, 14 stations get ads at index 6 and index 13, and the
				// loop ends at index 20 with 16 rows; a null ad skips its slot without shifting
				// later ones.
				for (int i = 6; i < mSrpListItems.size(); i = i + 7)
				{
					GasStation adGasStation = appendAd(gasPricesResult);
					if (adGasStation != null)
					{
						mAddMoreListItems.add(adGasStation);
						mTrackingNewItemList.add(adGasStation);
						mSrpListItems.add(i, adGasStation);
						totalDownloaded++;
					}
				}
			}

			if (mSrpUpdateListViewListener != null) // this is a call back to update
			// ListView adapter , theView Model's adapter.
			{
				mSrpViewImpl.runTaskUpdateList(mSrpUpdateListViewListener, mSrpListItems);
			}

			// log page view and impressions, then clear the tracked ads

			String requestId = gasPricesResult.requestId;
			// Both log calls read mTrackingNewItemList before it is cleared; the local
			// totalDownloaded counts only the ads inserted here.
			SRPLogging.loggingPageViews(mContext, SRPViewModel.this, requestId, true, totalDownloaded > 0);
			SRPLogging.loggingImpression(mContext, mSrpListItems, totalDownloaded, requestId, getCurrentPageNumber());
			mTrackingNewItemList.clear();
		}
	}

	/**
	 * Filters the passed list in place: it copies the rows, empties the list, then re-adds only
	 * stations whose lowercased name contains the selected brand string. Index 17 also accepts two
	 * additional name substrings, and stations with a null name are always dropped.
	 */
	private void filterGasBrand(List mSrpListItems)
	{
		List mItemList = new ArrayList();
		mItemList.addAll(mSrpListItems);
		mSrpListItems.clear();
		for (int i = 0; i < mItemList.size(); i++)
		{
			if (((GasStation) mItemList.get(i)).name != null)
			{
				if ((brandSelected == 17 && (((GasStation) mItemList.get(i)).name.toLowerCase().contains("exxon")
						|| ((GasStation) mItemList.get(i)).name.toLowerCase().contains("mobil")))
						|| ((GasStation) mItemList.get(i)).name.toLowerCase().contains(gasFiltering[brandSelected]))
					mSrpListItems.add((DataBlob) mItemList.get(i));
			}
		}
	}

	/**
	 * Returns a clone of the next queued ad with a cloned impression carrying a fresh random id,
	 * so repeated copies of one ad log as separate impressions; it returns null when the result is
	 * empty, no ad is queued, or cloning fails.
	 */
	private GasStation appendAd(GasPricesResult gasPricesResult)
	{
		GasStation copy = null;
		if (gasPricesResult != null && gasPricesResult.gasStations != null && gasPricesResult.gasStations.length > 0)
		{
			GasStation newItemFromBusinessAd = getBusinessSRPAds();
			if (newItemFromBusinessAd != null)
			{
                try {
                    copy = (GasStation) newItemFromBusinessAd.clone();
                    // each inserted copy of an ad gets its own impression id
                    String uniqueId = UUID.randomUUID().toString();

                    BusinessImpression impressionCopy = (BusinessImpression) newItemFromBusinessAd.impression.clone();
                    impressionCopy.impressionId = uniqueId;
                    copy.impression = impressionCopy;
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                    copy = null;
                }
            }
		}
		return copy;
	}

	private GasStation getBusinessSRPAds()
	{
		GasStation businessAd = null;
		if (mBusinessSRPAds != null && mBusinessSRPAds.size() > 0)
		{
			// Polls while more than one ad remains but only peeks at the last one, so the final ad
			// stays queued and fills every remaining slot.
			if (mBusinessSRPAds.size() > 1)
			{
				businessAd = (GasStation) mBusinessSRPAds.poll();
			}
			else
			{
				businessAd = (GasStation) mBusinessSRPAds.peek();
			}
		}
		return businessAd;
	}

	/**
	 * Starts a reverse geolocation for the map centre; the fresh download begins in
	 * onReverseGeoLocationFound, which clears existing rows first.
	 */
	void redoSearchOnMap(LatLng center)
	{
		mIsNewSearch = true;
		mSrpViewImpl.runTaskReverseGeoLocation(center, this);
	}

	@Override
	public void onReverseGeoLocationFound(Location location)
	{
		clearListAndMapData();
		downloadSrpData(true, true);
	}

	public void setUpdateListViewListener(SrpViewModelListener listViewViewModelListener)
	{
		mSrpUpdateListViewListener = listViewViewModelListener;
	}

	/**
	 * Derives the page from the downloaded count in tens, adding one for a final partial page. For
	 * example, 20 of 25 gives 2, while 25 of 25 gives 3; an empty list gives 0.
	 */
	public int getCurrentPageNumber()
	{
		int pageNumber = 0;
		if (mSrpListItems.size() > 0)
		{
			int totalListing = mSyndicationExtra.totalDownloaded;
			pageNumber = totalListing / 10;
			if (totalListing == mSyndicationExtra.totalAvailable && totalListing % 10 > 0)
				pageNumber++;
		}
		return pageNumber;
	}
}
