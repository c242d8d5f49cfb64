/*
 * Builds analytics Bundles for search-results screens and hands each one to the Log class on two
 * channels, ADMS and YPCST. Most click methods send a pair of events. The ADMS bundle carries a
 * link id in prop6/eVar6 and often a page name in prop8/eVar8, and the YPCST bundle carries the
 * same id as linkType. Static fields hold shared state for the whole process: mSearchParameters
 * and mIsMapExpanded decide loggingGetADMSPageName, and setBusinessSRPPageName and
 * setFilterPageName fill page-name fields that other methods read later.
 * generateConcatStringOfFiltersForLogging stores a filter summary in the search parameters, and
 * the next loggingPageViews call sends it once and then clears it.
 */
package com.pelnonix.android.gas.log;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.pelnonix.android.data.DataBlob;
import com.pelnonix.android.gas.R;
import com.pelnonix.android.gas.data.AdMPL;
import com.pelnonix.android.gas.data.AdPPC;
import com.pelnonix.android.gas.data.AdSense;
import com.pelnonix.android.gas.data.Business;
import com.pelnonix.android.gas.data.BusinessSyndicationExtra;
import com.pelnonix.android.gas.data.Data;
import com.pelnonix.android.gas.data.GasStation;
import com.pelnonix.android.gas.data.Location;
import com.pelnonix.android.gas.srp.SRPViewModel;
import com.pelnonix.android.gas.srp.SearchParameters;
import com.pelnonix.android.gas.task.PhoneCallTrackingTask;
import com.pelnonix.android.gas.util.LogUtil;
import com.pelnonix.android.gas.util.UIUtil;
import com.pelnonix.android.task.Tasks;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Declared abstract and holds only static members, so every method is called on the class and all
 * callers share its fields.
 */
public abstract class SRPLogging {

	/**
	 * Written only by the LEADER_SRP_MAP case of setBusinessSRPPageName and read back by
	 * LEADER_SRP_MAP_ERASE; both stay null until a map mode has been set once.
	 */
	private static String admsBusinessSRPPageNameRestore;
	private static String ypcstBusinessSRPPageNameRestore;
	
	/**
	 * logADMSClick reads the ADMS name, and loggingPageViews reads the YPCST name for gas
	 * searches; any unknown mode resets both to null.
	 */
	public static String admsBusinessSRPPageName; // values set in setBusinessSRPPageName(int)
	public static String ypcstBusinessSRPPageName;
	
	/**
	 * Both stay null until setFilterPageName receives a known constant; loggingFilterClick and the
	 * two getters read them as they are.
	 */
	public static String admsFilterPageName; // values set in setFilterPageName(int) 
	public static String ypcstFilterPageName;
	/**
	 * Public, shared by every caller and set from outside this class; while mSearchParameters is
	 * null, loggingGetADMSPageName falls back to search_results.
	 */
	public static boolean mIsMapExpanded;
	public static SearchParameters mSearchParameters;
	
	/**
	 * Sends a YPCST ad-search event only, with no ADMS counterpart; city, state and zip are read
	 * straight from the session location, so a location must already be present.
	 */
	public static void adSenseSearch(Context context, AdSense adSense, String requestId,
			int requestFrom, int numResults, BusinessSyndicationExtra syndicationExtra) {
		
		Location location = Data.appSession().getLocation();
		Bundle bundle = new Bundle();
		// AdSearch
		String pageId = loggingGetYPCSTPageId(syndicationExtra);
		String moi;
    	// More than two results gives "31", while two or fewer, including zero, give "106"; for
    	// example, numResults 3 gives "31" and numResults 2 gives "106".
    	if (numResults > 2)
    		moi = "31";
    	else
    		moi = "106";
    	bundle.putString("moi", moi);
    	// requestFrom is passed through unchanged as the page number, and pageId comes from
    	// loggingGetYPCSTPageId.
    	bundle.putInt("page_number", requestFrom);
    	bundle.putString("pageId", pageId);
    	bundle.putString("requestId", requestId);
    	bundle.putString("city", location.city);
    	bundle.putString("state", location.state);
    	bundle.putString("zip", location.zip);
    	bundle.putParcelable("adSense", adSense);
		
		Log.ypcstAdSenseSearch(context, bundle);
	}

	/**
	 * Each recognised sortType adds a label with a trailing comma, and a null or unknown sortType
	 * adds nothing; generateConcatStringOfFiltersForLogging later removes the final comma.
	 */
	private static void appendSortBy(SRPViewModel srpViewModel,
			StringBuilder builder) {
		if(srpViewModel.mSearchParameters.sortType != null){
			if("distance".equals(srpViewModel.mSearchParameters.sortType)){
				builder.append("Distance,");
			}
			else if("name".equals(srpViewModel.mSearchParameters.sortType)){
				builder.append("Name,");
			}
			else if("relevance".equals(srpViewModel.mSearchParameters.sortType)){
				builder.append("Best Match,");
			}
		}
	}

	/**
	 * Sends three things in turn: an ADMS click with link id 82 and fixed prop26, prop66 and
	 * events; a YPCST click carrying the business; and a phone call tracking task. The page name
	 * goes into prop8, eVar8 and pagename alike.
	 */
	public static void clickToCallTracking(Context context, GasStation business) {

		Bundle bundleADMS = getADMSBundle("82", loggingGetADMSPageName());
		bundleADMS.putString("pagename", loggingGetADMSPageName());
		
		bundleADMS.putString("prop26", "106");
		bundleADMS.putString("prop66", "pmp");
		
		bundleADMS.putString("events", "event3,event66");
		Log.admsClick(context, bundleADMS);
		
		Bundle bundleYPCST = getYPCSTBundle("82");
		bundleYPCST.putParcelable("business", business);
		// link_id is set only for a non-empty phone, but the phone value is still given to
		// setPhoneNumber below even when it is null or empty.
		if(!TextUtils.isEmpty(business.phone)) {
			bundleYPCST.putString("link_id", business.phone);
		}
		Log.ypcstClick(context, bundleYPCST);
		
		PhoneCallTrackingTask phoneCallTrackingTask = new PhoneCallTrackingTask(context);
		phoneCallTrackingTask.setPhoneNumber(business.phone);
		// The YP id is attached only when the listing has an impression with a non-empty ypId;
		// otherwise the task runs with the phone number alone.
		if(business.impression != null && !TextUtils.isEmpty(business.impression.ypId)) {
			phoneCallTrackingTask.setYpId(business.impression.ypId);
		}
		// Sent in the background, as the UI thread may not use the network; a failure is dropped,
		// so the click logs above are not affected.
		Tasks.execBG(phoneCallTrackingTask);
	}
	
	/**
	 * Follows the same pattern as clickToCallTracking with link id 14, and uses the address as
	 * link_id; no background task is started here.
	 */
	public static void clickToDirectionTracking(Context context, GasStation business) {

		Bundle bundleADMS = getADMSBundle("14", loggingGetADMSPageName());
		bundleADMS.putString("pagename", loggingGetADMSPageName());
		
		bundleADMS.putString("prop26", "106");
		bundleADMS.putString("prop66", "pmp");
		
		bundleADMS.putString("events", "event3,event66");
		Log.admsClick(context, bundleADMS);
		
		Bundle bundleYPCST = getYPCSTBundle("14");
		bundleYPCST.putParcelable("business", business);
		if(!TextUtils.isEmpty(business.address)) {
			bundleYPCST.putString("link_id", business.address);
		}
		Log.ypcstClick(context, bundleYPCST);
	}

	/**
	 * Stores its result in mSearchParameters.loggingProp27 instead of returning it;
	 * loggingPageViews sends that value once as prop27 with event8. Gas searches get "sort,grade"
	 * from the app settings, and all other searches get a comma list of cuisine, sort and filter
	 * keys.
	 */
	public static void generateConcatStringOfFiltersForLogging(SRPViewModel srpViewModel, boolean isThisRestaurantSearch, boolean isFilterItemSelected) {
		StringBuilder sb = new StringBuilder();
		
		if(srpViewModel.mSearchParameters.isGasSrp()) {
			srpViewModel.mSearchParameters.loggingProp27 = Data.appSettings().gasSort().get() + "," + Data.appSettings().gasGrade().get();
		} 
		else {
			// The cuisine term is added only when the search or its result is a restaurant and the
			// caller passes true; restaurantType "1" leaves it out. searchTerm is dereferenced on
			// this path, so it must be non-null.
			if ((srpViewModel.mSearchParameters.isRestaurantSearch() || srpViewModel.isResultRestaurant()) && isThisRestaurantSearch) {
				if (null == srpViewModel.mSearchParameters.restaurantType || !srpViewModel.mSearchParameters.restaurantType.equals("1")) {
					sb.append(trimCuisineTermForLogging(srpViewModel.mSearchParameters.searchTerm));
					sb.append(",");
				}
			}
			
			appendSortBy(srpViewModel, sb);
			
			// Filter keys appear in the map's own iteration order; the cast relies on the keys
			// being Strings.
			for (String k : (Set<String>) srpViewModel.mSearchParameters.mSelectedFilters.keySet()) {
				sb.append(k);
				sb.append(",");
			}
			
			// Only the last comma is removed, so "Chinese,Distance,open_now," becomes
			// "Chinese,Distance,open_now". An empty builder stores "" rather than null, so
			// loggingPageViews still sends event8 with an empty prop27.
			int index = sb.lastIndexOf(",");
			if (index > 0) {
				sb.deleteCharAt(index);
			}
			srpViewModel.mSearchParameters.loggingProp27 = sb.toString();
		}
	}

	/**
	 * prop6 and eVar6 are written only for a non empty linkId value. The page name is always
	 * written, even when it is null.
	 */
	public static Bundle getADMSBundle(String linkId, String pageName) {
		Bundle bundle = new Bundle();
		
		if (!TextUtils.isEmpty(linkId)) {
			bundle.putString("prop6", linkId);
			bundle.putString("eVar6", linkId);
		}
		bundle.putString("prop8", pageName);
		bundle.putString("eVar8", pageName);
		
		return bundle;
	}

	public static String getAdmsFilterPageName() {
		return admsFilterPageName;
	}

	/**
	 * Holds only linkType; callers add the parcelable or the extra keys they need.
	 */
	public static Bundle getYPCSTBundle(String linkType) {
		Bundle bundle = new Bundle();
		bundle.putString("linkType", linkType);
		return bundle;
	}

	public static String getYpcstFilterPageId() {
		return ypcstFilterPageName;
	}

	/**
	 * Returns a bundle only for the toolbar location icon and search field, and null for any other
	 * id, so callers must check the result before logging it.
	 */
	public static Bundle logADMSClick(int id, Bundle extras) {
		Bundle bundle = null;
		switch (id) {
		case R.id.toolbar_location_icon:
		case R.id.toolbar_search_field:
			bundle = new Bundle();
			bundle.putString("prop6", "101");
			bundle.putString("eVar6", "101");
			// Uses the stored page name set by setBusinessSRPPageName, not loggingGetADMSPageName,
			// so it can be null or stale.
			bundle.putString("prop8", admsBusinessSRPPageName);
			// Example: after setBusinessSRPPageName(LEADER_SRP_MENU), both keys carry
			// search_results_menu.
			bundle.putString("eVar8", admsBusinessSRPPageName);
			break;
		}
		
		return bundle;
	}

	/**
	 * Uses one linkId for both channels, with the page name taken from the current static search
	 * state at the time of the call.
	 */
	public static void logGenericLog(Context context, String linkId) {
		Log.admsClick(context, getADMSBundle(linkId, loggingGetADMSPageName()));
		Log.ypcstClick(context, getYPCSTBundle(linkId));
	}

	/**
	 * Mirrors logADMSClick: it returns a bundle with linkType 101 for the same two toolbar ids and
	 * null for all other ids.
	 */
	public static Bundle logYPCSTClick(int id, Bundle extras) {
		Bundle bundle = null;
		switch (id) {
		case R.id.toolbar_location_icon:
		case R.id.toolbar_search_field:
			bundle = new Bundle();
			bundle.putString("linkType", "101");
			break;
		}
		return bundle;
	}

	public static void loggingAdsenseClick(Context context, AdSense adSense) {
		// The page name is fixed to search_results here, whatever the current search state is.
		Bundle bundle = getADMSBundle("1525", "search_results");
		bundle.putString("pagename", "search_results");
		Log.admsClick(context, bundle);

		// AdSearchClick
		if (adSense != null) {
			// The YPCST event is skipped when adSense is null, while the ADMS event above is still
			// sent.
			bundle = getYPCSTBundle("1525"); // YPCST: same values as ADMS
			bundle.putParcelable("adSense", adSense);
			Log.ypcstClick(context, bundle);
		}
	}

	public static void loggingBestNearbyClick(Context context) {
		logGenericLog(context, "2573");
	}

	/**
	 * linkId holds the link id for prop6, eVar6 and linkType, while eventSB builds the ADMS events
	 * list. Organic clicks ignore externalUrl: 1633 for AdMPL, 1600 otherwise. Paid clicks with an
	 * external URL use 467 for AdMPL and 1601 otherwise.
	 */
	public static void loggingBusinessNameClick(Context context, Business business, int position, boolean isOrganic) {
		
		StringBuilder eventSB = new StringBuilder();
		eventSB.append("event3");
		String linkId = "";
		if (isOrganic) {
			if (business instanceof AdMPL) {
				linkId = "1633";
			} else {
				linkId = "1600";
			}
		} else {
			if (business instanceof AdMPL) {
				if (business.externalUrl != null) {
					linkId = "467";
				} else {
					linkId = "1633";
				}
			} else {
				if (business.externalUrl != null) {
					linkId = "1601";
				} else {
					linkId = "1600";
				}
			}
		}

		Bundle bundleADMS = getADMSBundle(linkId, loggingGetADMSPageName());
		// Every business that is not a GasStation is tagged as an ad spot, whether or not the
		// click is organic.
		if(!(business instanceof GasStation)) {
			bundleADMS.putString("prop26", "srp_ad_spot");
		}

		// Tiers 70-79 and 90 get their own event, other listings are split by listing type
		if ((70 <= business.tier && business.tier <= 79) || 90 == business.tier) {
			eventSB.append(",event68");
		} else if ("free".equals(business.listingType)) {
			eventSB.append(",event67");
		} else {
			eventSB.append(",event66");
		}
		if (null != business.impression && null != business.impression.headingCode) {
			bundleADMS.putString("prop65", business.impression.headingCode);
		}
		// position is logged exactly as the caller passes it, with no offset applied.
		bundleADMS.putString("prop63", Integer.toString(position));

		// Business features of the clicked listing
		bundleADMS.putString("prop66", loggingGetADMSBusinessFeature(business));
		bundleADMS.putString("events", eventSB.toString());
		Log.admsClick(context, bundleADMS);

		// The YPCST click reuses the link id chosen above, so both channels report the same value.
		Bundle bundleYPCST = getYPCSTBundle(linkId);
		bundleYPCST.putParcelable("business", business);
		Log.ypcstClick(context, bundleYPCST);
	}

	/**
	 * Sends link id 1672, the same value loggingLegalNoticeClick sends. Like the other hand-built
	 * bundles, it sets no prop8/eVar8 page name.
	 */
	public static void loggingCCPANoticeClick(Context context) {
		Bundle bundleADMS = new Bundle();
		bundleADMS.putString("prop6", "1672");
		bundleADMS.putString("eVar6", "1672");
		Log.admsClick(context, bundleADMS);

		Bundle bundleYPCST = new Bundle();
		bundleYPCST.putString("linkType", "1672");
		Log.ypcstClick(context, bundleYPCST);
	}

	public static void loggingEmailFeedbackClick(Context context) {
		Bundle bundleADMS = new Bundle();
		bundleADMS.putString("prop6", "1674");
		bundleADMS.putString("eVar6", "1674");
		Log.admsClick(context, bundleADMS);

		Bundle bundleYPCST = new Bundle();
		bundleYPCST.putString("linkType", "1674");
		Log.ypcstClick(context, bundleYPCST);
	}

	public static void loggingFavoriteClick(Context context) {
		Bundle bundleADMS = new Bundle();
		bundleADMS.putString("prop6", "2559");
		bundleADMS.putString("eVar6", "2559");
		Log.admsClick(context, bundleADMS);

		Bundle bundleYPCST = new Bundle();
		bundleYPCST.putString("linkType", "2559");
		Log.ypcstClick(context, bundleYPCST);
	}

	public static void loggingFilterButtonClick(Context context) {
		Bundle bundleADMS = new Bundle();
		bundleADMS.putString("prop6", "2553");
		bundleADMS.putString("eVar6", "2553");
		Log.admsClick(context, bundleADMS);

		Bundle bundleYPCST = new Bundle();
		bundleYPCST.putString("linkType", "2553");
		Log.ypcstClick(context, bundleYPCST);
	}

	/**
	 * The page name comes from admsFilterPageName, which is null until setFilterPageName has run.
	 * Unlike getADMSBundle, this writes linkId even when it is empty.
	 */
	public static void loggingFilterClick(Context context, String linkId) {
		Bundle bundleADMS = new Bundle();
		bundleADMS.putString("prop6", linkId);
		bundleADMS.putString("eVar6", linkId);
		bundleADMS.putString("prop8", admsFilterPageName);
		bundleADMS.putString("eVar8", admsFilterPageName);
		Log.admsClick(context, bundleADMS);

		Bundle bundleYPCST = new Bundle();
		bundleYPCST.putString("linkType", linkId);
		Log.ypcstClick(context, bundleYPCST);
	}

	public static void loggingFilterDoneClick(Context context) {
		Bundle bundleADMS = new Bundle();
		bundleADMS.putString("prop6", "2625");
		bundleADMS.putString("eVar6", "2625");
		Log.admsClick(context, bundleADMS);

		Bundle bundleYPCST = new Bundle();
		bundleYPCST.putString("linkType", "2625");
		Log.ypcstClick(context, bundleYPCST);
	}

	public static void loggingFilterIconClick(Context context) {
		logGenericLog(context, "1070");
	}

	public static void loggingFilterResetClick(Context context) {
		Bundle bundleADMS = new Bundle();
		bundleADMS.putString("prop6", "2627");
		bundleADMS.putString("eVar6", "2627");
		Log.admsClick(context, bundleADMS);

		Bundle bundleYPCST = new Bundle();
		bundleYPCST.putString("linkType", "2627");
		Log.ypcstClick(context, bundleYPCST);
	}

	/**
	 * A selected tag maps to its own link id, and deselecting any tag gives 2626. A selected id
	 * missing from the switch leaves linkId null, so both events are still sent with empty
	 * bundles.
	 */
	public static void loggingFilterTagToggle(Context context, int id, boolean isSelected) {
		
		Bundle bundleADMS = new Bundle();
		Bundle bundleYPCST = new Bundle();

		String linkId = null;
		if (isSelected) {
			// Selected Events
			switch (id) {
			case R.id.button_24hours:
				linkId = "2566";
				break;
			case R.id.button_atm:
				linkId = "2563";
				break;
			case R.id.button_auto:
				linkId = "2564";
				break;
			case R.id.button_car_wash:
				linkId = "2567";
				break;
			case R.id.button_discount:
				linkId = "2562";
				break;
			case R.id.button_eatery:
				linkId = "2569";
				break;
			case R.id.button_emergency:
				linkId = "2565";
				break;
			case R.id.button_store:
				linkId = "2568";
				break;
			}
		} else {
			// UnSelected Events
			linkId = "2626";
		}

		if (linkId != null) {
			bundleADMS.putString("prop6", linkId);
			bundleADMS.putString("eVar6", linkId);
			bundleYPCST.putString("linkType", linkId);
		}

		Log.admsClick(context, bundleADMS);
		Log.ypcstClick(context, bundleYPCST);
	}

	public static void loggingFirstInfiniteScrollClick(Context context) {
		// Logged the first time the user scrolls further down the SRP
		Bundle bundle = getADMSBundle("132", loggingGetADMSPageName());
		// event69 goes only to ADMS; the YPCST event carries the link id alone.
		bundle.putString("events", "event69");
		Log.admsClick(context, bundle);
		
		bundle = getYPCSTBundle("132");
		Log.ypcstClick(context, bundle);
	}

	public static void loggingGasListingClick(Context context) {
		Bundle bundleADMS = new Bundle();
		bundleADMS.putString("prop6", "527");
		bundleADMS.putString("eVar6", "527");
		// The page name is computed twice, and both calls give the same value because nothing
		// changes the static state in between.
		bundleADMS.putString("prop8", loggingGetADMSPageName());
		bundleADMS.putString("eVar8", loggingGetADMSPageName());
		Log.admsClick(context, bundleADMS);

		Bundle bundleYPCST = new Bundle();
		bundleYPCST.putString("linkType", "527");
		Log.ypcstClick(context, bundleYPCST);
	}

	/**
	 * Lists the clicked listing's features in a fixed order and returns null when there are none.
	 * For example, a business with a coupon and a phone gives "coupon,phone". It uses the same
	 * tests as loggingGetSRPUniqueFeatures, but has no bbb, action type or pmp entries.
	 */
	public static String loggingGetADMSBusinessFeature(Business business) {
		// Compute business features that are on that business leader
		StringBuilder sBuilder = new StringBuilder();
		if (business.couponFlag) {
			sBuilder.append("coupon,");
		}
		if (UIUtil.hasRestaurantMenu(business)) {
			sBuilder.append("menu,");
		}
		if (null != business.theaterId) {
			sBuilder.append("showtimes,");
		}
		if (null != business.photos) {
			sBuilder.append("photo,");
		}
		if (null != business.displayCategories) {
			sBuilder.append("category,");
		}
		if (business.rateable && 0 < business.ratingCount) {
			sBuilder.append("ratings,");
		}
		if (0 < business.restaurantPrice) {
			sBuilder.append("cost,");
		}
		if (null != business.chainedValue) {
			sBuilder.append("chain,");
		}
		if (null != business.externalUrl) {
			sBuilder.append("more_info_link,");
		}
		if (null != business.phone) {
			sBuilder.append("phone,");
		}
		if (business.isPreferred) {
			sBuilder.append("preferred,");
		}
		
		// Every token ends with a comma, so any non-empty builder has its final comma removed.
		int index = sBuilder.lastIndexOf(",");
		if (index > 0) {
			sBuilder.deleteCharAt(index);
		}
		return 0 == sBuilder.length() ? null : sBuilder.toString();
	}

	/**
	 * The checks run in priority order: gas, chain, menu, expanded map, top rated, default. A menu
	 * search with the map expanded therefore gives search_results_menu, and only gas searches have
	 * their own map variant, search_results_gas_map.
	 */
	public static String loggingGetADMSPageName() {

		String pageName = null;
		if (mSearchParameters != null) {
			if (mSearchParameters.isGasSrp()) {
				pageName = mIsMapExpanded ? "search_results_gas_map" : "search_results_gas";
			} else if (mSearchParameters.isChainSearch()) {
				pageName = "search_results_chain";
			} else if (mSearchParameters.isMenuSearch) {
				pageName = "search_results_menu";
			} else if (mIsMapExpanded) {
				pageName = "search_results_map";
			} else if (mSearchParameters.isTopRatedSrp) {
				pageName = "search_results_toprated";
			} else {
				pageName = "search_results";
			}
		} else {
			pageName = "search_results";
		}
		return pageName;
	}

	/**
	 * Combines features across all listed businesses into one comma list for prop60. Each item is
	 * cast to DataBlob, and items that are not a Business are skipped. A flag turns on as soon as
	 * any one business qualifies, and the output order is fixed regardless of list order.
	 */
	public static String loggingGetSRPUniqueFeatures(SRPViewModel srpViewModel) {
		
		boolean offersFlag = false, menuFlag = false, showTimesFlag = false, photosFlag = false;
		boolean categoryFlag = false, ratingsFlag = false, costFlag = false, chainFlag = false;
		boolean moreInfoFlag = false, phoneFlag = false, bbbFlag = false, actionTypeFlag = false, preferredFlag = false;
		Set<String> sourceType = new HashSet<String>();
		StringBuilder sBuilder = new StringBuilder();
		for (int i = 0; i < srpViewModel.mSrpListItems.size(); i++) {
			DataBlob dataBlob = (DataBlob) srpViewModel.mSrpListItems.get(i);
			if (dataBlob instanceof Business) {
				Business business = (Business) dataBlob;

				if (!offersFlag && business.couponFlag) {
					offersFlag = true; 
				}
				if (!menuFlag && UIUtil.hasRestaurantMenu(business)) {
					menuFlag = true;
				}
				if (!showTimesFlag && null != business.theaterId) {
					showTimesFlag = true;
				}
				if (!photosFlag && null != business.photos) {
					photosFlag = true;
				}
				if (!categoryFlag && null != business.displayCategories) {
					categoryFlag = true;
				}
				if (!ratingsFlag && business.rateable && 0 < business.ratingCount) {
					ratingsFlag = true;
				}
				if (!chainFlag && null != business.chainedValue) {
					chainFlag = true;
				}
				if (!costFlag && 0 < business.restaurantPrice) {
					costFlag = true;
				}
				if (!moreInfoFlag && null != business.externalUrl) {
					moreInfoFlag = true;
				}
				if (!phoneFlag && null != business.phone) {
					phoneFlag = true;
				}
				if (!bbbFlag) {
					if (business.features != null && business.features.bbb_grade != null){
						bbbFlag = true;
					}
				}
				// Collects the source codes of businesses only when the search has a non-zero
				// actionType. The HashSet merges duplicates, so its iteration order, not list
				// order, decides the output order.
				if (srpViewModel.mSearchParameters.actionType != 0
						&& !TextUtils.isEmpty(LogUtil.getSourceCode(business))) {
					actionTypeFlag = true;
					sourceType.add(LogUtil.getSourceCode(business));
				}
				if (business.isPreferred) {
					preferredFlag = true;
				}
			}
		}

		if (offersFlag) {
			sBuilder.append("coupon,");
		}

		if (menuFlag) {
			sBuilder.append("menu,");
		}

		if (showTimesFlag) {
			sBuilder.append("showtimes,");
		}

		if (photosFlag) {
			sBuilder.append("photo,");
		}

		if (categoryFlag) {
			sBuilder.append("category,");
		}

		if (ratingsFlag) {
			sBuilder.append("ratings,");
		}

		if (costFlag) {
			sBuilder.append("cost,");
		}

		if (chainFlag) {
			sBuilder.append("chain,");
		}

		if (moreInfoFlag) {
			sBuilder.append("more_info_link,");
		}

		if (phoneFlag) {
			sBuilder.append("phone,");
		}

		if (bbbFlag) {
			sBuilder.append("bbb,");
		}

		if (preferredFlag) {
			sBuilder.append("preferred,");
		}

		if (actionTypeFlag) {
			String actionType = "";
			// An actionType outside 1 to 4 leaves the label empty, which gives entries such as
			// "-CODE".
			switch (srpViewModel.mSearchParameters.actionType) {
			case 1:
				actionType = "booktable";
				break;
			case 2:
				actionType = "orderonline";
				break;
			case 3:
				actionType = "showtime-tickets";
				break;
			case 4:
				actionType = "scheduling";
				break;
			}

			// These entries end in ", " instead of ",". Example: actionType 1 with one source "A"
			// and no pmp gives "booktable-A, ", and removing the last comma leaves "booktable-A "
			// with a trailing space.
			Iterator<String> it = sourceType.iterator();
			while (it.hasNext()) {
				sBuilder.append(actionType);
				sBuilder.append("-");
				sBuilder.append(it.next());
				sBuilder.append(", ");
			}
		}

		// pmp is added when the SRP session reports a pmp ad and the search is not top rated.
		if (Data.srpSession().getPmpAdAvailablity() && !srpViewModel.mSearchParameters.isTopRatedSrp) {
			sBuilder.append("pmp,");
		}

		int index = sBuilder.lastIndexOf(",");
		if (index > 0) {
			sBuilder.deleteCharAt(index);
		}

		if (sBuilder.length() == 0)
			return null;
		return sBuilder.toString();
	}

	/**
	 * A null extra or zero totalDownloaded gives "1". Otherwise searchType is compared without
	 * regard to case: "category_search" gives "3", NAME_SEARCH gives "2", and any other value
	 * gives "4". searchType must be non-null once results were downloaded.
	 */
	public static String loggingGetYPCSTPageId(BusinessSyndicationExtra syndicationExtra) {
		if (syndicationExtra == null || syndicationExtra.totalDownloaded == 0) {
			return String.valueOf(SRPLogging.NO_RESULTS);
		} else if (syndicationExtra.searchType.compareToIgnoreCase("CATEGORY_SEARCH") == 0) {
			return String.valueOf(SRPLogging.CATEGORY_SEARCH);
		} else if (syndicationExtra.searchType.compareToIgnoreCase("NAME_SEARCH") == 0) {
			return String.valueOf(SRPLogging.NAME_SEARCH);
		} else {
			return String.valueOf(SRPLogging.BUSINESS_NAME_SEARCH);
		}
	}

	/**
	 * Does nothing for a null or empty list. Example: 20 businesses with start 10 give prop34
	 * "10", prop35 "10" and prop37 "20".
	 */
	public static void loggingImpression(Context context, List businesses, int start, String requestId, int currPageId) {
		if (businesses == null || businesses.size() == 0) {
			return;
		}
		
		// ADMS Impression events
		Bundle bundle = getADMSBundle("", loggingGetADMSPageName());
		bundle.putString("prop52", String.valueOf(currPageId));
		bundle.putString("prop34", String.valueOf(start));
		bundle.putString("prop35", String.valueOf(businesses.size()-start));
		bundle.putString("prop37", String.valueOf(businesses.size()));
		Log.admsImpression(context, bundle);

		// YPCST Impression events
		Bundle extras = new Bundle();
		extras.putString("requestId", requestId);
		// LogUtil adds the per-business data and the page id to extras before the YPCST event is
		// sent.
		LogUtil.logBusinessSRPYpcstImpression(extras, businesses, currPageId);
		Log.ypcstImpression(context, extras);
	}

	public static void loggingLegalNoticeClick(Context context) {
		Bundle bundleADMS = new Bundle();
		bundleADMS.putString("prop6", "1672");
		bundleADMS.putString("eVar6", "1672");
		Log.admsClick(context, bundleADMS);

		Bundle bundleYPCST = new Bundle();
		bundleYPCST.putString("linkType", "1672");
		Log.ypcstClick(context, bundleYPCST);
	}

	public static void loggingListMapFabClick(Context context, boolean isShowList) {
		// Logs switching between the map and the list
		String linkId = isShowList ? "1233" : "1221";
		logGenericLog(context, linkId);
	}

	public static void loggingMapPinClick(Context context) {
		logGenericLog(context, "81");
	}

	public static void loggingMenuSearchClick(Context context) {
		logGenericLog(context, "1582");
	}

	public static void loggingPPCBusinessClick(Context context, AdPPC adPPC, int position) {
		// ADMS
		Bundle bundleADMS = getADMSBundle("1314", loggingGetADMSPageName());
		bundleADMS.putString("events", "event3,event66");
		bundleADMS.putString("prop26", "srp_ad_spot");
		bundleADMS.putString("prop63", Integer.toString(position));
		Log.admsClick(context, bundleADMS);

		// YPCST
		Bundle bundleYPCST = getYPCSTBundle("1314");
		bundleYPCST.putParcelable("adPPC", adPPC);
		Log.ypcstClick(context, bundleYPCST);
	}

	/**
	 * Builds one ADMS page view and one YPCST page view. Several ADMS keys are written more than
	 * once, and the last write wins, so the order of the property blocks below matters.
	 */
	public static void loggingPageViews(Context context, SRPViewModel srpViewModel, String requestId, boolean isPmp, boolean isYPLocalSearch) {
		String pageName;
		String admsRequestTerm = "";
		String admsRequestHeadings = "";
		String admsPrefetchHeadings = "";

		Bundle admsInfo = new Bundle();
		String pageNameResult = SRPLogging.loggingGetADMSPageName(); // Gas, Menu, Map, SRP

		// loggingGetADMSPageName never returns this name, so this replacement does not happen with
		// the names it produces.
		if (pageNameResult.equals("search_results_mybook_chains_nearby")) {
			pageNameResult = "search_results_mybook_chains_nearby_map";
		}
		// Only a filtered search with an empty list becomes the no results page; an unfiltered
		// empty search keeps the name from loggingGetADMSPageName. This reads the static
		// mSearchParameters, which must be set before this call, while the rest of the method
		// reads srpViewModel.mSearchParameters.
		pageName = ((mSearchParameters.isFilteredSearch() && srpViewModel.mSrpListItems.size() == 0)
				? "search_results_no_results" : pageNameResult);

		admsInfo.putString("pageName", pageName);

		// Property 56
		if (isYPLocalSearch) {
			admsInfo.putString("prop56", "iyp-ad");
		}

		// Property 60
		String topFeatures = loggingGetSRPUniqueFeatures(srpViewModel);
		if (topFeatures != null) {
			admsInfo.putString("prop60", topFeatures);
		}

		// Event 53
		if (srpViewModel.mSearchParameters.isTopRatedSrp) {
			admsInfo.putString("events", "event53");
			admsInfo.putString("prop27", "promo_rating");
		}else{
			admsInfo.putString("events", "event1");
		}

		// Property 3 and 2
		Location location = Data.appSession().getLocation();
		if (location != null) {
			// Sources other than 0 and 1 leave prop3 unset, while prop2 is still written.
			if (location.source == 0) {
				admsInfo.putString("prop3", "current_location");
			} else if (location.source == 1) {
				admsInfo.putString("prop3", "entered_location");
			}

			StringBuilder sb = new StringBuilder();
			if (!TextUtils.isEmpty(location.city)) {
				sb.append(location.city);
			}

			// The separator is added only between a city and a state, so a state alone gives "TX",
			// a city alone "Austin" and both "Austin, TX"; with neither, prop2 falls back to
			// location.fullName.
			if (sb.length() > 0 && !TextUtils.isEmpty(location.state)) {
				sb.append(", ");
			}

			if (!TextUtils.isEmpty(location.state)) {
				sb.append(location.state);
			}

			admsInfo.putString("prop2", sb.length() > 0 ? sb.toString() : location.fullName);
		}

		// Property 1
		if(srpViewModel.mSearchParameters.searchTerm != null){
			admsInfo.putString("prop1", srpViewModel.mSearchParameters.searchTerm);
		}

		// Property 7
		if (srpViewModel.mSearchParameters.isMenuSearch) {
			admsRequestTerm = "menu_wizard_search_term";
			admsInfo.putString("prop7", admsRequestTerm);
		} else if (srpViewModel.mSearchParameters.isRestaurantSearch()) {
			admsRequestTerm = "restaurant_wizard_search_term";
			admsInfo.putString("prop7", admsRequestTerm);
		}else{
			if (srpViewModel.mSearchParameters.loggingProp7 != null) {
				admsRequestTerm = srpViewModel.mSearchParameters.loggingProp7;
				admsInfo.putString("prop7", admsRequestTerm);
			}else{
				if (srpViewModel.mSyndicationExtra != null && srpViewModel.mSyndicationExtra.searchType != null) {
					if (srpViewModel.mSyndicationExtra.searchType.compareToIgnoreCase("CATEGORY_SEARCH") == 0) {
						admsRequestTerm = "category_search_term";
					} else {
						admsRequestTerm = "name_search_term";
					}
					admsInfo.putString("prop7", admsRequestTerm);
				}
			}
		}

		// A stored prop7 or the syndication search type overrides the value above
		if (srpViewModel.mSearchParameters.loggingProp7 != null) {
			admsInfo.putString("prop7", srpViewModel.mSearchParameters.loggingProp7);
		} else if (srpViewModel.mSyndicationExtra != null && srpViewModel.mSyndicationExtra.searchType != null) {
			admsInfo.putString("prop7",
					srpViewModel.mSyndicationExtra.searchType.compareToIgnoreCase("CATEGORY_SEARCH") != 0
					? "name_search_term" : "category_search_term");
		}

		// Property 20
		if (srpViewModel.mSyndicationExtra != null) {
			// prop20 is written only when the syndication extra carries a headings code.
			if (srpViewModel.mSyndicationExtra.headingsCode != null) {
				admsPrefetchHeadings = srpViewModel.mSyndicationExtra.headingsCode;
				admsInfo.putString("prop20", admsPrefetchHeadings);
			}
		}

		// Property 50
		if (srpViewModel.mSyndicationExtra != null) {
			// Uses the same case-insensitive CATEGORY_SEARCH test as prop7; any other non-null
			// searchType counts as a name search.
			if (srpViewModel.mSyndicationExtra.searchType != null) {
				if (srpViewModel.mSyndicationExtra.searchType.compareToIgnoreCase("CATEGORY_SEARCH") == 0) {
					admsRequestHeadings = "category";
				} else {
					admsRequestHeadings = "name";
				}
				admsInfo.putString("prop50", admsRequestHeadings);
			}
		}

		// Property 27
		if (srpViewModel.mSearchParameters.loggingProp27 != null) {
			admsInfo.putString("events", "event8");
			admsInfo.putString("prop27", srpViewModel.mSearchParameters.loggingProp27);
			srpViewModel.mSearchParameters.loggingProp27 = null;
		}
		
		
		Log.admsPageView(context, admsInfo);

		// YPCST extras
		Bundle extras = new Bundle();
		// Gas searches send the stored YPCST page name ("645" after LEADER_SRP_GAS) with no
		// request id. Other searches register the request id for their page id before the page
		// view is logged.
		if(srpViewModel.mSearchParameters.isGasSrp()) {
			extras.putString("pageId", ypcstBusinessSRPPageName);
		} else {
			String ypcstPageId = loggingGetYPCSTPageId(srpViewModel.mSyndicationExtra);
			int currPageId = srpViewModel.getCurrentPageNumber();
			Log.ypcstSetRequestId(context, ypcstPageId, requestId);
			extras.putString("requestId", requestId);
			extras.putInt("page_number", currPageId);
			extras.putString("pageId", ypcstPageId);
		}
		Log.ypcstPageView(context, extras);
	}

	public static void loggingRateAppClick(Context context) {
		Bundle bundleADMS = new Bundle();
		bundleADMS.putString("prop6", "472");
		bundleADMS.putString("eVar6", "472");
		Log.admsClick(context, bundleADMS);

		Bundle bundleYPCST = new Bundle();
		bundleYPCST.putString("linkType", "472");
		Log.ypcstClick(context, bundleYPCST);
	}

	public static void loggingSearchBarClick(Context context) {
		Bundle bundleADMS = new Bundle();
		bundleADMS.putString("prop6", "1532");
		bundleADMS.putString("eVar6", "1532");
		Log.admsClick(context, bundleADMS);

		Bundle bundleYPCST = new Bundle();
		bundleYPCST.putString("linkType", "1532");
		Log.ypcstClick(context, bundleYPCST);
	}

	public static void loggingShareAppClick(Context context) {
		Bundle bundleADMS = new Bundle();
		bundleADMS.putString("prop6", "2560");
		bundleADMS.putString("eVar6", "2560");
		Log.admsClick(context, bundleADMS);

		Bundle bundleYPCST = new Bundle();
		bundleYPCST.putString("linkType", "2560");
		Log.ypcstClick(context, bundleYPCST);
	}

	public static void loggingSlimFilterClick(Context context) {
		Bundle bundleADMS = new Bundle();
		bundleADMS.putString("prop6", "2470");
		bundleADMS.putString("eVar6", "2470");
		Log.admsClick(context, bundleADMS);

		Bundle bundleYPCST = new Bundle();
		bundleYPCST.putString("linkType", "2470");
		Log.ypcstClick(context, bundleYPCST);
	}

	public static void loggingSortFilterClick(Context context) {
		Bundle bundleADMS = new Bundle();
		bundleADMS.putString("prop6", "2598");
		bundleADMS.putString("eVar6", "2598");
		Log.admsClick(context, bundleADMS);

		Bundle bundleYPCST = new Bundle();
		bundleYPCST.putString("linkType", "2598");
		Log.ypcstClick(context, bundleYPCST);
	}

	public static void loggingSwipeToCall(Context context, Business business) {
		Bundle bundleADMS = getADMSBundle("394", loggingGetADMSPageName());
		bundleADMS.putString("events", "event3,event20,event66");
		Log.admsClick(context, bundleADMS);
		
		Bundle bundleYPCST = getYPCSTBundle("394");
		bundleYPCST.putParcelable("business", business);
		Log.ypcstClick(context, bundleYPCST);
	}

	public static void loggingThreeDotClick(Context context) {
		Bundle bundleADMS = new Bundle();
		bundleADMS.putString("prop6", "2571");
		bundleADMS.putString("eVar6", "2571");
		Log.admsClick(context, bundleADMS);

		Bundle bundleYPCST = new Bundle();
		bundleYPCST.putString("linkType", "2571");
		Log.ypcstClick(context, bundleYPCST);
	}

	/**
	 * The mode constants are private, so callers outside this class pass the matching ints 1 to 6;
	 * any other value sets both names to null. LEADER_SRP_GAS changes only the YPCST name and
	 * keeps the earlier ADMS name.
	 */
	public static void setBusinessSRPPageName(int srpMode) {
		switch (srpMode) {
			case LEADER_SRP: {
				admsBusinessSRPPageName = "search_results";
				ypcstBusinessSRPPageName = "1";
			}
				break;
				
			case LEADER_SRP_MAP: {
				// Remember the current names so LEADER_SRP_MAP_ERASE can restore them
				admsBusinessSRPPageNameRestore = admsBusinessSRPPageName;
				ypcstBusinessSRPPageNameRestore = ypcstBusinessSRPPageName;
				admsBusinessSRPPageName = "search_results_map";
				ypcstBusinessSRPPageName = "1";
			}
				break;
				
			case LEADER_SRP_MAP_ERASE: {
				admsBusinessSRPPageName = admsBusinessSRPPageNameRestore;
				ypcstBusinessSRPPageName = ypcstBusinessSRPPageNameRestore;
			}
				break;
				
			case LEADER_SRP_MENU: {
				admsBusinessSRPPageName = "search_results_menu";
				ypcstBusinessSRPPageName = "1";
			}
				break;
				
			case LEADER_MATCHED_CHAINS_SRP: {
				admsBusinessSRPPageName = "search_results_chain";
				ypcstBusinessSRPPageName = "648";
			}
				break;
				
			case LEADER_SRP_GAS: {
				ypcstBusinessSRPPageName = "645";
			}
				break;
				
			default: {
				admsBusinessSRPPageName = null;
				ypcstBusinessSRPPageName = null;
			}break;
		}
	}

	/**
	 * Known constants 0 to 2 set the ADMS filter name and set the YPCST name to "2". Unlike
	 * setBusinessSRPPageName, an unknown value returns early and leaves both names unchanged.
	 */
	public static void setFilterPageName(int pageConstant) {
		
		String pageName;
		
		switch (pageConstant) {
				
			case FILTER: {
				pageName = "search_results_filter";
			}
				break;
				
			case RESTAURANT_FILTER: {
				pageName = "restaurant_wizard";
			}
				break;
				
			case FILTER_GAS: {
				pageName = "search_result_gas_filter";
			}
				break;
				
			default:
				return;
		}
		
		admsFilterPageName = pageName;
		ypcstFilterPageName = "2";
	}

	/**
	 * Matching is exact and case-sensitive, and only five terms are shortened. "Mexican
	 * Restaurants" gives "Mexican", but "mexican restaurants" is returned unchanged.
	 */
	private static String trimCuisineTermForLogging(String query) {
		String restaurantType = null;
		if (query.equals("Chinese Restaurants")) {
			restaurantType = "Chinese";
		} else if (query.equals("Mexican Restaurants")) {
			restaurantType = "Mexican";
		} else if (query.equals("Coffee Shops")) {
			restaurantType = "Coffee";
		} else if (query.equals("Fast Food Restaurants")) {
			restaurantType = "Fast Food";
		} else if (query.equals("Breakfast, Brunch & Lunch Restaurants")) {
			restaurantType = "Breakfast";
		} else {
			// no parsing required
			restaurantType = query;
		}
		return restaurantType;
	}
	
	/**
	 * loggingGetYPCSTPageId returns these values as strings, so NO_RESULTS is sent as "1".
	 */
	private static final int NO_RESULTS = 1;
	private static final int NAME_SEARCH = 2;
	private static final int CATEGORY_SEARCH = 3;
	private static final int BUSINESS_NAME_SEARCH = 4;
	
	// SRP ADMS PageNames
	private static final int LEADER_SRP = 1;
	private static final int LEADER_SRP_MENU = 2;
	private static final int LEADER_SRP_MAP = 3;
	private static final int LEADER_SRP_MAP_ERASE = 4;
	private static final int LEADER_MATCHED_CHAINS_SRP = 5;
	private static final int LEADER_SRP_GAS = 6;
	
	// Filter ADMS PageNames
	private static final int FILTER = 0;
	private static final int RESTAURANT_FILTER = 1;
	private static final int FILTER_GAS = 2;
	
}
