/*
 * Builds a summary of one search response from JSON. parse picks a metadata object: the nested
 * search_metadata when present, otherwise the response itself. It hands that object to private
 * helpers, each of which pulls one value out of its headings, facets or classifications, and then
 * derives boolean flags from the parsed values. Filter options are flattened into slimFilters and
 * also grouped into the jagged filters array. marshall and unmarshall store and restore fields by
 * string key through DataBlobStream, and CREATOR rebuilds an instance from a Parcel through the
 * inherited readFromParcel.
 */
package com.pelnonix.android.gas.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnonix.android.data.DataBlob;
import com.pelnonix.android.data.DataBlobStream;
import com.pelnonix.android.util.JSONUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BusinessSyndicationExtra extends DataBlob {
    public boolean hasCoupons;
    public boolean hasShowtimes;
    public int totalAvailable;
    public int totalDownloaded;
    public String didYouMean;
    public boolean gasPrices;
    public String headingsCode;
    /**
     * Names from the heading_text facet, in facet order; null when the facet is missing or empty.
     */
    public String[] headingText;
    /**
     * Names from the actions facet, in facet order; a slot stays null where the facet entry is not
     * an object.
     */
    public String[] actions;
    public boolean isMovie;
    public boolean isScheduling;
    public boolean isOrderOnline;
    public boolean isReservation;
    public int bbbDisplayRatingsCount;
    public String code;
    public boolean isRestaurant;
    public String l3Category;
    public String originalSearchTerm;
    public String searchedTerm;
    public String searchType;
    public String searchRadius;
    public boolean showSearchDisclaimer;
    /**
     * One inner array for each entry of the metadata's filters array that has an options array,
     * and each FilterInfo carries its group's label; null when filters is absent.
     */
    public FilterInfo filters[][];
    /**
     * Options of every slim filter group flattened into one array with no group label; null when
     * slim_filters is absent.
     */
    public FilterInfo slimFilters[];

    public BusinessSyndicationExtra() {
    }

    /**
     * Returns the facets.<facetName> array, or null when facets is absent, the array is absent or
     * the array is empty, so callers treat null as no data and never receive an empty array.
     */
    private static JSONArray getJsonArrayFromFacet(JSONObject value, String facetName) {
        JSONArray jsonArray = null;
        JSONObject jsonFacets = value.optJSONObject("facets");
        if (jsonFacets == null) {
            return null;
        }
        jsonArray = jsonFacets.optJSONArray(facetName);
        if (jsonArray == null || jsonArray.length() == 0) {
            return null;
        }
        return jsonArray;
    }

    /**
     * value must be non-null, and exceptions thrown by the JSON calls are not caught here.
     */
    public static BusinessSyndicationExtra parse(JSONObject value) {
        BusinessSyndicationExtra extra = new BusinessSyndicationExtra();

        // Defaulting to the response itself lets every helper below read the same keys whether or
        // not the response wraps them in search_metadata.
        JSONObject metaData = value;
        if (value.has("search_metadata")) {
            metaData = value.optJSONObject("search_metadata");
            // The count key differs between the two shapes: relevant_count inside search_metadata,
            // total_available at the top level.
            extra.totalAvailable = metaData.optInt("relevant_count");
            extra.didYouMean = JSONUtil.optString(metaData, "did_you_mean");
        } else {
            extra.totalAvailable = value.optInt("total_available");
            extra.didYouMean = JSONUtil.optString(value, "did_you_mean");
        }

        extra.gasPrices = parseGasPrices(metaData);
        extra.headingsCode = parseHeadingsCode(metaData);
        extra.headingText = parseHeadingText(metaData);
        extra.actions = parseActions(metaData);
        extra.bbbDisplayRatingsCount = parseBBBRating(metaData);
        // True only when the features facet has an entry named COUPON with a positive count.
        extra.hasCoupons = parseFeatures(metaData);
        // Must run after parseActions has filled extra.actions, since the flags are derived from that
        // array.
        setActionFlags(extra);
        String l3Category = parsel3Category(metaData);
        extra.l3Category = l3Category;
        // compareToIgnoreCase makes the match case-insensitive, so both "Restaurant" and
        // "restaurant" set isRestaurant.
        if (l3Category != null && "RESTAURANT".compareToIgnoreCase(l3Category) == 0) {
            extra.isRestaurant = true;
        }

        // original_request is taken from the metadata object when it has one, otherwise from the
        // top-level response.
        extra.originalSearchTerm = metaData.has("original_request") ?
                parseOriginalSearchTerm(metaData) : parseOriginalSearchTerm(value);

        extra.searchedTerm = JSONUtil.optString(metaData, "searched_term");
        // Unlike its neighbours, search_type is always read from the top-level response, even when
        // the metadata is nested.
        extra.searchType = JSONUtil.optString(value, "search_type");
        extra.searchRadius = JSONUtil.optString(metaData, "search_radius");

        extra.showSearchDisclaimer = metaData.optBoolean("show_search_disclaimer");

        JSONArray headings = metaData.optJSONArray("headings");
        if (headings != null && headings.length() > 0) {
            // code comes from the first heading only, whereas parseHeadingsCode returns the code
            // of the first heading that is an object.
            JSONObject heading = headings.optJSONObject(0);
            extra.code = heading.optString("code");
        }

        //populate the slimFilters:
        JSONArray slimFiltersArray = metaData.optJSONArray("slim_filters");
        if (slimFiltersArray != null) {
            // Options from all groups land in one list, so group boundaries and labels are not
            // kept here, unlike in filters below.
            ArrayList<FilterInfo> flatFilters = new ArrayList<FilterInfo>();
            for (int i = 0; i < slimFiltersArray.length(); i++) {
                JSONObject slimFilterGroup = slimFiltersArray.optJSONObject(i);
                // Entries that are not objects, or that lack an options array, are skipped.
                if (slimFilterGroup == null) {
                    continue;
                }
                JSONArray slimFiltersGroupArray = slimFilterGroup.optJSONArray("options");
                if (slimFiltersGroupArray == null) {
                    continue;
                }
                for (int j = 0; j < slimFiltersGroupArray.length(); j++) {
                    JSONObject slimFilter = slimFiltersGroupArray.optJSONObject(j);
                    FilterInfo slimFilterInfo = new FilterInfo();
                    slimFilterInfo.label = slimFilter.optString("label");
                    slimFilterInfo.key = slimFilter.optString("key");
                    slimFilterInfo.value = slimFilter.optString("value");
                    flatFilters.add(slimFilterInfo);
                }
            }
            extra.slimFilters = flatFilters.toArray(new FilterInfo[flatFilters.size()]);
        }
        //populate the filters[][], comes in as groups of filters.
        //Note: The extra.filters[][] is a 2D array, that's why using ArrayList of ArrayList  while populating it here.
        JSONArray filtersArray = metaData.optJSONArray("filters");
        if (filtersArray != null) {
            ArrayList<ArrayList<FilterInfo>> groupedFilters = new ArrayList<ArrayList<FilterInfo>>();
            for (int i = 0; i < filtersArray.length(); i++) {
                JSONObject filterObject = filtersArray.optJSONObject(i);
                if (filterObject == null) {
                    continue;
                }
                // Each option in this group records the group's label in FilterInfo.group.
                String filterLabel = filterObject.optString("label");
                JSONArray filtersGroupArray = filterObject.optJSONArray("options");
                // A group without options is dropped, so filters indices can differ from the JSON
                // indices: three groups where the middle one lacks options give a filters array of
                // length two.
                if (filtersGroupArray == null) {
                    continue;
                }
                ArrayList<FilterInfo> filters = new ArrayList<FilterInfo>();
                for (int j = 0; j < filtersGroupArray.length(); j++) {
                    JSONObject filter = filtersGroupArray.optJSONObject(j);
                    FilterInfo filterInfo = new FilterInfo();
                    filterInfo.label = filter.optString("label");
                    filterInfo.key = filter.optString("key");
                    filterInfo.value = filter.optString("value");
                    filterInfo.group = filterLabel;
                    filters.add(filterInfo);
                }
                groupedFilters.add(filters);
            }
            // Rows keep the group order of the JSON, and each row keeps the order of its options.
            extra.filters = new FilterInfo[groupedFilters.size()][];
            for (int i = 0; i < groupedFilters.size(); i++) {
                ArrayList<FilterInfo> group = groupedFilters.get(i);
                extra.filters[i] = group.toArray(new FilterInfo[group.size()]);
            }
        }
        return extra;
    }

    /**
     * The result has one slot per facet entry; setActionFlags compares with
     * "literal".equals(name), so null slots match nothing.
     */
    private static String[] parseActions(JSONObject value) {
        JSONArray jsonArray = getJsonArrayFromFacet(value, "actions");
        if (jsonArray == null) return null;

        String[] keywords = new String[jsonArray.length()];

        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject keyword = jsonArray.optJSONObject(i);
            if (keyword != null) {
                keywords[i] = keyword.optString("name");
            }
        }

        return keywords;
    }

    /**
     * Returns the count of the entry whose name is "1". If several entries have that name the last
     * one wins, and 0 is returned when none does or the facet is missing.
     */
    private static int parseBBBRating(JSONObject value) {
        JSONArray jsonArray = getJsonArrayFromFacet(value, "bbb_grade_display");
        if (jsonArray == null) return 0;

        int bbbRatings = 0;
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject ratings = jsonArray.optJSONObject(i);
            if (ratings != null && ratings.optString("name") != null
                    && ratings.optString("name").equals("1")) {
                bbbRatings = ratings.optInt("count");
            }
        }
        return bbbRatings;
    }

    /**
     * Returns true at the first qualifying COUPON entry and passes over entries that are not
     * objects, have another name, or have a count of zero or less.
     */
    private static boolean parseFeatures(JSONObject value) {
        JSONArray jsonArray = getJsonArrayFromFacet(value, "features");
        if (jsonArray == null) return false;

        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject feature = jsonArray.optJSONObject(i);
            if (feature == null || feature.optString("name") == null
                    || !feature.optString("name").equals("COUPON")
                    || feature.optInt("count") <= 0) {
                continue;
            }
            return true;
        }
        return false;
    }

    /**
     * Scans every heading rather than just the first, and returns true as soon as any heading's
     * code equals the fixed code compared below.
     */
    private static boolean parseGasPrices(JSONObject value) {
        JSONArray headings = value.optJSONArray("headings");
        if (headings != null && headings.length() > 0) {
            for (int i = 0; i < headings.length(); i++) {
                JSONObject heading = headings.optJSONObject(i);
                if (heading != null) {
                    // Reads "code", the same key as parseHeadingsCode and parse.
                    String code = heading.optString("code");
                    if (code != null && code.equals("8006937")) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private static String[] parseHeadingText(JSONObject value) {
        JSONArray jsonArray = getJsonArrayFromFacet(value, "heading_text");
        if (jsonArray == null) return null;

        // Same shape as parseActions: one slot per facet entry, left null where an entry is not an
        // object.
        String[] headingWords = new String[jsonArray.length()];

        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject heading = jsonArray.optJSONObject(i);
            if (heading != null) {
                headingWords[i] = heading.optString("name");
            }
        }

        return headingWords;
    }

    /**
     * Returns the code of the first heading that is an object, skipping leading non-object
     * entries; null when headings is missing or empty or holds no object.
     */
    private static String parseHeadingsCode(JSONObject value) {
        JSONArray headings = value.optJSONArray("headings");
        if (headings != null && headings.length() > 0) {
            for (int i = 0; i < headings.length(); i++) {
                JSONObject heading = headings.optJSONObject(i);
                if (heading != null) {
                    return heading.optString("code");
                }
            }
        }

        return null;
    }

    /**
     * Prefers the first element of original_request.uc and falls back to original_request.q when
     * that element is empty. For {"uc":[""],"q":"gas"} the result is "gas", and for
     * {"uc":["pizza"],"q":"gas"} it is "pizza". Returns null when original_request is not an
     * object.
     */
    private static String parseOriginalSearchTerm(JSONObject value) {
        JSONObject original_request = value.optJSONObject("original_request");
        if (original_request == null) return null;

        String result = null;
        JSONArray ucArray = original_request.optJSONArray("uc");
        if (ucArray != null && ucArray.length() > 0) {
            result = ucArray.optString(0);
            if (result != null && !result.isEmpty()) {
                return result;
            }
        }

        return original_request.optString("q");
    }

    /**
     * Reads l3 from the first category classification only; null when the array is missing or
     * empty or starts with a non-object.
     */
    private static String parsel3Category(JSONObject value) {
        JSONArray jsonArray = value.optJSONArray("category_classifications");
        if (jsonArray == null || jsonArray.length() == 0) {
            return null;
        }
        JSONObject jsonObject = jsonArray.optJSONObject(0);
        if (jsonObject == null) {
            return null;
        }

        return jsonObject.optString("l3");
    }

    /**
     * Flags are only ever set to true, never cleared. parse calls this on a new instance, so each
     * flag starts false and ends true exactly when its action name appears.
     */
    private static void setActionFlags(BusinessSyndicationExtra extra) {
        if (extra.actions != null && extra.actions.length > 0) {
            // The checks are independent ifs, so each name is tested against all five action
            // names.
            for (String name : extra.actions) {
                if ("scheduling".equals(name)) {
                    extra.isScheduling = true;
                } if ("movie_ticketing".equals(name)) {
                    extra.isMovie = true;
                } if ("movie_times".equals(name)) {
                    extra.hasShowtimes = true;
                }if ("order_online".equals(name)) {
                    extra.isOrderOnline = true;
                }if ("reservations".equals(name)) {
                    extra.isReservation = true;
                } 
            }
        }
    }

    /**
     * Keys written here must match those read in unmarshall; hasShowtimes is stored under
     * "hasShowtime" in both places.
     */
    @Override
    public byte[] marshall() {
        DataBlobStream bs = new DataBlobStream();
        bs.write("didYouMean", didYouMean);
        bs.write("gasPrices", gasPrices);
        bs.write("hasCoupons", hasCoupons);
        bs.write("headingsCode", headingsCode);
        bs.write("headingText", headingText);
        bs.write("isMovie", isMovie);
        bs.write("hasShowtime", hasShowtimes);
        bs.write("isRestaurant", isRestaurant);
        bs.write("l3Category", l3Category);
        bs.write("originalSearchTerm", originalSearchTerm);
        bs.write("searchedTerm", searchedTerm);
        bs.write("searchType", searchType);
        bs.write("searchRadius", searchRadius);
        bs.write("showSearchDisclaimer", showSearchDisclaimer);
        bs.write("totalAvailable", totalAvailable);
        bs.write("totalDownloaded", totalDownloaded);
        return bs.marshall();
    }

    @Override
    public void unmarshall(byte[] bytes) {
        // Reads back each key that marshall writes; fields not covered by those keys keep their
        // current values.
        DataBlobStream bs = new DataBlobStream(bytes);
        didYouMean = bs.readString("didYouMean");
        gasPrices = bs.readBoolean("gasPrices");
        hasCoupons = bs.readBoolean("hasCoupons");
        headingsCode = bs.readString("headingsCode");
        headingText = bs.readStringArray("headingText");
        isMovie = bs.readBoolean("isMovie");
        hasShowtimes = bs.readBoolean("hasShowtime");
        isRestaurant = bs.readBoolean("isRestaurant");
        l3Category = bs.readString("l3Category");
        originalSearchTerm = bs.readString("originalSearchTerm");
        searchedTerm = bs.readString("searchedTerm");
        searchType = bs.readString("searchType");
        searchRadius = bs.readString("searchRadius");
        showSearchDisclaimer = bs.readBoolean("showSearchDisclaimer");
        totalAvailable = bs.readInt("totalAvailable");
        totalDownloaded = bs.readInt("totalDownloaded");
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        // Delegates field restoration to readFromParcel, inherited from DataBlob.
        public BusinessSyndicationExtra createFromParcel(Parcel parcel) {
            BusinessSyndicationExtra dr = new BusinessSyndicationExtra();
            dr.readFromParcel(parcel);
            return dr;
        }

        public BusinessSyndicationExtra[] newArray(int size) {
            return new BusinessSyndicationExtra[size];
        }
    };
}
