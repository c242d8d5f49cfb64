/*
 * Turns a business-listing JSON object into a gas station record and stores it in a keyed byte
 * blob and reads it back, taking the common listing fields from Business. parse reads the JSON,
 * and private helpers each pull out one nested section; parseMediaData also writes straight into
 * the station being built. After parsing, isGasStation comes from the fuel prices in features, and
 * getPrice, getPriceIndicator and getPriceSource look those prices up by grade name. marshall and
 * unmarshall move the fields through DataBlobStream under string keys, and CREATOR rebuilds
 * instances from a Parcel through the inherited readFromParcel.
 */
package com.pelnonix.android.gas.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnonix.android.data.DataBlobStream;
import com.pelnonix.android.util.JSONUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class GasStation extends Business
{
    /**
     * These are the grade names the price getters accept. They are matched with equals, so the
     * match is exact and case-sensitive: "Premium" counts as an unknown grade.
     */
    private static final String FUEL_REGULAR = "regular";
    private static final String FUEL_MIDGRADE = "midgrade";
    private static final String FUEL_PREMIUM = "premium";
    private static final String FUEL_DIESEL = "diesel";
    /**
     * parse sets this to null when omit_address is true. phone follows the same rule with
     * omit_phone.
     */
    public String address;
    public String name;
    public String zip;
    public double latitude;
    public double longitude;
    public boolean isPaid;
    public String headingCode;
    public String headingText;
    public BusinessAttribution attributions;
    public BusinessHours hours;
    public BusinessFeatures features;
    public String bannerImage;
    public String openNow;
    public boolean open24Hours;
    public BusinessCoupon[] coupons;
    public String phone;
    public String externalUrl;
    public String[] displayCategories;
    public String claimed;
    /**
     * Holds "advertiser" or "free" when the JSON has is_paid. Otherwise it holds the raw
     * listing_type text.
     */
    public String listingType;
    public boolean couponFlag;
    public String customLink;
    public String customLabel;
    public boolean improvable;
    public String chainImagePath;
    /**
     * These come from the final_*_fuel_indicator JSON fields. getPriceIndicator returns one only
     * when the matching price is positive.
     */
    public String dieselPriceIndicator;
    public String midgradePriceIndicator;
    public String premiumPriceIndicator;
    public String unleadedPriceIndicator;
    /**
     * parse sets this to true when at least one of the four fuel prices in features is above zero.
     */
    public boolean isGasStation;
    public boolean isFavorite;
    /**
     * Holds business_closed_ind after parseIsClosed filters it, so it is 0 for any code outside
     * the accepted set.
     */
    public int closed;
    public double distance;
    /**
     * Creates an empty station and lets the inherited readFromParcel fill it in.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

	public GasStation createFromParcel(Parcel parcel)
	{
	    GasStation station = new GasStation();
	    station.readFromParcel(parcel);
	    return station;
	}

	public GasStation[] newArray(int size)
	{
	    return new GasStation[size];
	}

    };
    public GasStation()
    {
    }

    /**
     * Returns null when syn_also_clicked is missing or empty. If getString fails partway, the
     * exception is printed and the slots not yet filled stay null.
     */
    private static String[] parseAlsoClicked(JSONObject json)
    {
	JSONArray array = json.optJSONArray("syn_also_clicked");
	if(array == null || array.length() == 0)
	    return null;
	String values[] = new String[array.length()];
	try
	{
	    for(int i = 0; i < array.length(); i++)
		values[i] = array.getString(i);

	}
	catch(Exception exception)
	{
	    exception.printStackTrace();
	}
	return values;
    }

    /**
     * Uses only the first element of features.claimed. A missing features object or an empty array
     * gives null.
     */
    private static String parseClaimed(JSONObject json)
    {
	JSONObject featuresJson = json.optJSONObject("features");
	if(featuresJson == null)
	    return null;
	JSONArray array = featuresJson.optJSONArray("claimed");
	if(array != null && array.length() > 0)
	    return array.optString(0);
	else
	    return null;
    }
    /**
     * optString gives a string for every index, so this helper, unlike parseHeadings, needs no
     * exception handling.
     */
    private static String[] parseDisplayCategories(JSONObject json)
    {
	JSONArray array = json.optJSONArray("display_categories");
	if(array == null || array.length() == 0)
	    return null;
	String values[] = new String[array.length()];
	for(int i = 0; i < array.length(); i++)
	    values[i] = array.optString(i);

	return values;
    }
    /**
     * external_url must be an object that holds a url field. A plain string stored under
     * external_url gives null.
     */
    private static String parseExternalUrl(JSONObject json)
    {
	JSONObject urlJson = json.optJSONObject("external_url");
	if(urlJson == null)
	    return null;
	else
	    return JSONUtil.optString(urlJson, "url");
    }

    private static String[] parseHeadings(JSONObject json)
    {
	JSONArray array = json.optJSONArray("headings");
	if(array == null || array.length() == 0)
	    return null;
	String values[] = new String[array.length()];
	try
	{
	    for(int i = 0; i < array.length(); i++)
		values[i] = array.getString(i);

	}
	catch(Exception exception)
	{
	    exception.printStackTrace();
	}
	return values;
    }
    /**
     * Passes through only the codes 1–4 and 6–8. Any other value becomes 0, including 5, negatives
     * and a missing key (optInt gives 0). For example, 3 stays 3 while 5 becomes 0.
     */
    private static int parseIsClosed(JSONObject json)
    {
	int closedInd = json.optInt("business_closed_ind");
	switch(closedInd)
	{
	case 1:
	case 2:
	case 3:
	case 4:
	case 6:
	case 7:
	case 8:
	    return closedInd;
	}
	return 0;
    }

    /**
     * Builds MediaData from a non-empty array under the given key, and returns null otherwise.
     */
    private static MediaData parseMediaByType(JSONObject json, String type)
    {
	JSONArray array = json.optJSONArray(type);
	if(array == null || array.length() <= 0)
	    return null;
	else
	    return new MediaData(array);
    }

    /**
     * Takes the station under construction because it sets media_total_count, coverPhoto and logos
     * on it as side effects. It returns only the "data" array, which parse stores in mediaData.
     * When there is no media object, none of these fields are set.
     */
    private static MediaData parseMediaData(GasStation station, JSONObject json)
    {
	JSONObject mediaJson = json.optJSONObject("media");
	if(mediaJson == null)
	    return null;
	station.media_total_count = mediaJson.optInt("total_count");
	if(mediaJson.has("covers"))
	    station.coverPhoto = parseMediaByType(mediaJson, "covers");
	if(mediaJson.has("logos"))
	    station.logos = parseMediaByType(mediaJson, "logos");
	return parseMediaByType(mediaJson, "data");
    }

    /**
     * Photo paths come from img_paths and go to BusinessPhoto.parseJSONArray only when the array
     * is non-empty.
     */
    private static BusinessPhoto[] parsePhotos(JSONObject json)
    {
	JSONArray array = json.optJSONArray("img_paths");
	if(array == null || array.length() == 0)
	    return null;
	else
	    return BusinessPhoto.parseJSONArray(array);
    }

    /**
     * Any grade other than midgrade, premium or diesel returns the unleaded price, including
     * "regular", null or a misspelling. Returns 0 when no features object was parsed.
     */
    public double getPrice(String grade)
    {
        if (features != null)
        {
            if (FUEL_MIDGRADE.equals(grade))
                return features.midgradePrice;
            if (FUEL_PREMIUM.equals(grade))
                return features.premiumPrice;
            if (FUEL_DIESEL.equals(grade))
                return features.dieselPrice;
            else
                return features.unleadedPrice;
        }
        else
        {
            return 0;
        }
    }
       
    /**
     * Needs an exact grade name and a positive price from getPrice. For example, "regular" with an
     * unleaded price of 3.19 returns unleadedPriceIndicator, but "unleaded" or a zero price
     * returns an empty string.
     */
    public String getPriceIndicator(String grade)
    {
        if (FUEL_MIDGRADE.equals(grade) && getPrice(grade) > 0)
            return midgradePriceIndicator;
        if (FUEL_PREMIUM.equals(grade) && getPrice(grade) > 0)
            return premiumPriceIndicator;
        if (FUEL_DIESEL.equals(grade)  && getPrice(grade) > 0)
            return dieselPriceIndicator;
        if (FUEL_REGULAR.equals(grade) && getPrice(grade) > 0)
            return unleadedPriceIndicator;
        else
        	return "";
    }   
    
    /**
     * Unknown grades fall through to the unleaded source, as in getPrice. Only the unleaded source
     * gets a fixed default label when it is null.
     */
    public String getPriceSource(String grade)
    {
        if (FUEL_MIDGRADE.equals(grade))
            return features.midgradePriceSource;
        if (FUEL_PREMIUM.equals(grade))
            return features.premiumPriceSource;
        if (FUEL_DIESEL.equals(grade))
            return features.dieselPriceSource;
        else
        	return features.unleadedPriceSource == null ? "OPIS" : features.unleadedPriceSource;
            
    }   
    
    public static GasStation parse(JSONObject json)
    {
        JSONArray couponsArray;
        JSONObject featuresJson;
        JSONObject impressionJson;
        // The coupons key wins whenever it is present, even if its value is not an array;
        // optJSONArray then gives null and no coupons are set. serp_coupons is read only when
        // coupons is absent.
        if(!json.has("coupons"))
            couponsArray = json.optJSONArray("serp_coupons");
        else
            couponsArray = json.optJSONArray("coupons");
        featuresJson = json.optJSONObject("features");
        impressionJson = json.optJSONObject("impression_data");
        JSONObject hoursJson = json.optJSONObject("hours");
        
        GasStation station = new GasStation();
        station.address = JSONUtil.optString(json, "address");
        // The station is rateable when the value reads "true" or "1" in any case. Any other text,
        // or a missing key, leaves it false.
        String rateableValue = json.optString("rateable");
        boolean isRateable = false;
        if(rateableValue != null)
            isRateable = rateableValue.equalsIgnoreCase("true") || rateableValue.equalsIgnoreCase("1");
        station.rateable = isRateable;
        station.ratingCount = json.optInt("rating_count");
        station.averageRating = json.optDouble("average_rating", 0.0D);
        station.city = JSONUtil.optString(json, "city");
        station.chainImagePath = JSONUtil.optString(json, "chain_full_image_path");
        station.claimed = parseClaimed(json);
        station.closed = parseIsClosed(json);
        // Only "Y", in either case, sets couponFlag. Any other value leaves it at its default of
        // false.
        String couponFlagValue = JSONUtil.optString(json, "coupon_flag");
        if(couponFlagValue != null && "Y".equalsIgnoreCase(couponFlagValue))
            station.couponFlag = true;
        // Only an object under custom_link gives a label and link.
        if(json.optJSONObject("custom_link") != null)
        {
            JSONObject customLinkJson = json.optJSONObject("custom_link");
            station.customLabel = customLinkJson.optString("label");
            station.customLink = customLinkJson.optString("link");
        }
        station.displayCategories = parseDisplayCategories(json);
        station.distance = json.optDouble("distance", 0.0D);
        station.externalUrl = parseExternalUrl(json);
        station.headingText = json.optString("heading_text");
        boolean notBlocked;
        // improvable is the opposite of itl_block, so it is true when the key is absent.
        if(!json.optBoolean("itl_block", false))
            notBlocked = true;
        else
            notBlocked = false;
        station.improvable = notBlocked;
        station.latitude = json.optDouble("latitude", 0.0D);
        String omitAddress;
        // When is_paid is present it overrides listing_type: true maps to "advertiser" and false
        // to "free".
        if(json.has("is_paid"))
        {
            String type;
            if(json.optBoolean("is_paid"))
                type = "advertiser";
            else
                type = "free";
            station.listingType = type;
        } else
        {
            station.listingType = json.optString("listing_type");
        }
        station.longitude = json.optDouble("longitude", 0.0D);
        station.mappable = json.optBoolean("mappable", false);
        // An explicit omit_address of "N" or "false" forces mappable to true, even when the JSON
        // mappable flag was false. Other values keep the flag from the JSON.
        omitAddress = json.optString("omit_address");
        if(omitAddress != null && omitAddress.equalsIgnoreCase("N") || omitAddress != null && omitAddress.equalsIgnoreCase("false"))
            station.mappable = true;
        // Must run after the station exists, because the helper writes the media count, covers and
        // logos onto it.
        station.mediaData = parseMediaData(station, json);
        station.name = JSONUtil.optString(json, "name");
        station.nearbyCategory = JSONUtil.optString(json, "nearby_category");
        station.phone = JSONUtil.optString(json, "phone");
        station.photos = parsePhotos(json);
        station.state = JSONUtil.optString(json, "state");
        station.zip = JSONUtil.optString(json, "zip");
        station.isPaid = json.optBoolean("is_paid", false);
        // The externalUrl parsed above is dropped unless use_external_url is true, so this step
        // must come after that parse.
        if(!json.optBoolean("use_external_url"))
            station.externalUrl = null;
        // These flags run after address and phone were read, so they blank values that are already
        // set. optBoolean also accepts the strings "true" and "false".
        if(json.optBoolean("omit_address"))
            station.address = null;
        if(json.optBoolean("omit_phone"))
            station.phone = null;
        if(couponsArray != null)
            station.coupons = BusinessCoupon.parseArray(couponsArray);
        if(featuresJson != null)
            station.features = BusinessFeatures.parse(featuresJson);
        // When there is no impression_data object, the whole listing JSON goes to
        // BusinessImpression.parse.
        if(impressionJson != null)
            station.impression = BusinessImpression.parse(impressionJson);
        else
            station.impression = BusinessImpression.parse(json);
        if(hoursJson != null)
            station.hours = BusinessHours.parse(hoursJson);
        // The null fallback keeps openNow null when the key is missing. The plain optString calls
        // in this method give an empty string in that case.
        station.openNow = json.optString("open_now", null);
        station.open24Hours = json.optBoolean("open24_hours", false);
        station.alsoClicked = parseAlsoClicked(json);
        station.headings = parseHeadings(json);
        station.headingCode = json.optString("heading_code");
        station.unleadedPriceIndicator = json.optString("final_regular_fuel_indicator");
        station.midgradePriceIndicator = json.optString("final_mid_fuel_indicator");
        station.premiumPriceIndicator = json.optString("final_premium_fuel_indicator");
        station.dieselPriceIndicator = json.optString("final_diesel_fuel_indicator");
       
        // A listing counts as a gas station when any fuel price is known
        if(station.features == null)
        	station.isGasStation = false;
        else
        {
        	// For example, an unleaded price of 0 with a diesel price of 3.89 still marks the
        	// listing as a gas station. All zero prices, or no features at all, leave it false.
        	if(station.features.unleadedPrice > 0 
	        		|| station.features.midgradePrice > 0 
	        		|| station.features.premiumPrice > 0
	        		|| station.features.dieselPrice > 0 )
        			station.isGasStation = true;
	        else
	        	station.isGasStation = false;
        }
        return station;
    }
    
    /**
     * The result has the same length and order as the input, with one parse call per index.
     */
    public static GasStation[] parseArray(JSONArray array)
    {
    	GasStation stations[] = new GasStation[array.length()];
        for (int i = 0; i < array.length(); i++)
            stations[i] = parse(array.optJSONObject(i));
        return stations;
    }

    /**
     * Writes each field under a string key, and unmarshall must read it with the same key for the
     * value to come back. Several keys differ from the field names: mediaData is written as
     * "media", media_total_count as "mediaCount" and open24Hours as "open24_hours".
     */
    public byte[] marshall()
    {
	DataBlobStream blobstream = new DataBlobStream();
	blobstream.write("address", address);
	blobstream.write("attributions", attributions);
	blobstream.write("averageRating", averageRating);
	blobstream.write("bannerImage", bannerImage);
	blobstream.write("city", city);
	blobstream.write("chainImagePath", chainImagePath);
	blobstream.write("claimed", claimed);
	blobstream.write("closed", closed);
	blobstream.write("couponFlag", couponFlag);
	blobstream.write("coupons", coupons);
	blobstream.write("coverPhoto", coverPhoto);
	blobstream.write("customLabel", customLabel);
	blobstream.write("customLink", customLink);
	blobstream.write("description", description);
	blobstream.write("displayCategories", displayCategories);
	blobstream.write("distance", distance);
	blobstream.write("externalUrl", externalUrl);
	blobstream.write("features", features);
	blobstream.write("headingText", headingText);
	blobstream.write("hours", hours);
	blobstream.write("impression", impression);
	blobstream.write("improvable", improvable);
	blobstream.write("isFavorite", isFavorite);
	blobstream.write("latitude", latitude);
	blobstream.write("listingType", listingType);
	blobstream.write("logos", logos);
	blobstream.write("longitude", longitude);
	blobstream.write("mappable", mappable);
	blobstream.write("name", name);
	blobstream.write("nearbyCategory", nearbyCategory);
	blobstream.write("phone", phone);
	blobstream.write("photos", photos);
	blobstream.write("media", mediaData);
	blobstream.write("mediaCount", media_total_count);
	blobstream.write("photosDisplayAllowed", photosDisplayAllowed);
	blobstream.write("photosUploadAllowed", photosUploadAllowed);
	blobstream.write("rateable", rateable);
	blobstream.write("ratingCount", ratingCount);
	blobstream.write("state", state);
	blobstream.write("zip", zip);
	blobstream.write("openNow", openNow);
	blobstream.write("open24_hours", open24Hours);
	blobstream.write("headingCode", headingCode);
	blobstream.write("isPaid", isPaid);
	blobstream.write("is_reviewed_by_current_user", isReviewedByCurrentUser);
	blobstream.write("unleadedPriceIndicator", unleadedPriceIndicator);
	blobstream.write("midgradePriceIndicator", midgradePriceIndicator);
	blobstream.write("premiumPriceIndicator", premiumPriceIndicator);
	blobstream.write("dieselPriceIndicator", dieselPriceIndicator);
	blobstream.write("isGasStation", isGasStation);
	
	return blobstream.marshall();
    }

    /**
     * The keys here must match the ones in marshall. Renaming a key on one side only loses that
     * field on the next round trip.
     */
    public void unmarshall(byte bytes[])
    {
	DataBlobStream blobstream = new DataBlobStream(bytes);
	address = blobstream.readString("address");
	attributions = (BusinessAttribution) blobstream.readDataBlob("attributions", com.pelnonix.android.gas.data.BusinessAttribution.class);
	averageRating = blobstream.readDouble("averageRating");
	bannerImage = blobstream.readString("bannerImage");
	city = blobstream.readString("city");
	chainImagePath = blobstream.readString("chainImagePath");
	claimed = blobstream.readString("claimed");
	closed = blobstream.readInt("closed");
	couponFlag = blobstream.readBoolean("couponFlag");
	coupons = (BusinessCoupon[]) blobstream.readDataBlobArray("coupons", com.pelnonix.android.gas.data.BusinessCoupon.class);
	coverPhoto = (MediaData) blobstream.readDataBlob("coverPhoto", com.pelnonix.android.gas.data.MediaData.class);
	customLabel = blobstream.readString("customLabel");
	customLink = blobstream.readString("customLink");
	description = (BusinessDescription) blobstream.readDataBlob("description", com.pelnonix.android.gas.data.BusinessDescription.class);
	displayCategories = blobstream.readStringArray("displayCategories");
	distance = blobstream.readDouble("distance");
	externalUrl = blobstream.readString("externalUrl");
	editorial = (BusinessEditorial) blobstream.readDataBlob("editorial", com.pelnonix.android.gas.data.BusinessEditorial.class);
	features = (BusinessFeatures) blobstream.readDataBlob("features", com.pelnonix.android.gas.data.BusinessFeatures.class);
	hasMenu = blobstream.readBoolean("hasMenu");
	hasNote = blobstream.readBoolean("hasNote");
	headingText = blobstream.readString("headingText");
	hours = (BusinessHours) blobstream.readDataBlob("hours", com.pelnonix.android.gas.data.BusinessHours.class);
	impression = (BusinessImpression) blobstream.readDataBlob("impression", com.pelnonix.android.gas.data.BusinessImpression.class);
	improvable = blobstream.readBoolean("improvable");
	isFavorite = blobstream.readBoolean("isFavorite");
	latitude = blobstream.readDouble("latitude");
	listingType = blobstream.readString("listingType");
	logos = (MediaData) blobstream.readDataBlob("logos", com.pelnonix.android.gas.data.MediaData.class);
	longitude = blobstream.readDouble("longitude");
	mappable = blobstream.readBoolean("mappable");
	name = blobstream.readString("name");
	nearbyCategory = blobstream.readString("nearbyCategory");
	phone = blobstream.readString("phone");
	photos = (BusinessPhoto[]) blobstream.readDataBlobArray("photos", com.pelnonix.android.gas.data.BusinessPhoto.class);
	mediaData = (MediaData) blobstream.readDataBlob("media", com.pelnonix.android.gas.data.MediaData.class);
	media_total_count = blobstream.readInt("mediaCount");
	photosDisplayAllowed = blobstream.readBoolean("photosDisplayAllowed");
	photosUploadAllowed = blobstream.readBoolean("photosUploadAllowed");
	rateable = blobstream.readBoolean("rateable");
	ratingCount = blobstream.readInt("ratingCount");
	state = blobstream.readString("state");
	zip = blobstream.readString("zip");
	openNow = blobstream.readString("openNow");
	open24Hours = blobstream.readBoolean("open24_hours");
	headingCode = blobstream.readString("headingCode");
	isPaid = blobstream.readBoolean("isPaid");
	isReviewedByCurrentUser = blobstream.readBoolean("is_reviewed_by_current_user");
	unleadedPriceIndicator = blobstream.readString("unleadedPriceIndicator");
	midgradePriceIndicator = blobstream.readString("midgradePriceIndicator");
	premiumPriceIndicator = blobstream.readString("premiumPriceIndicator");
	dieselPriceIndicator = blobstream.readString("dieselPriceIndicator");
	isGasStation=blobstream.readBoolean("isGasStation");

    }

}
