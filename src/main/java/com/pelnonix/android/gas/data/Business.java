/*
 * Models one business listing as public fields for location, contact details, ratings, hours,
 * media, coupons and flags, with nested parts held as other DataBlob types. marshall writes fields
 * into a DataBlobStream under string keys and unmarshall reads the same keys back, so the two key
 * lists must stay in step for a field to survive a round trip. Instances sort by distance through
 * compareTo or by name through BusinessNameComparator. CREATOR rebuilds them from a Parcel using
 * the inherited readFromParcel.
 */
package com.pelnonix.android.gas.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnonix.android.data.DataBlob;
import com.pelnonix.android.data.DataBlobStream;

import java.util.Comparator;

public class Business extends DataBlob implements Cloneable, Comparable<Business> {
    public String address;
    public BusinessAttribution attributions;
    public double averageRating;
    public String bannerImage;
    public int chainedNum;
    public String chainedValue;
    public String chainId;
    public String city;
    public String claimed;
    public int closed;
    public boolean couponFlag;
    public BusinessCoupon[] coupons;
    public MediaData coverPhoto;
    /**
     * Sort key for compareTo, so smaller values sort first.
     */
    public double distance;
    public String externalUrl;
    public String customLabel;
    public String customLink;
    public String[] displayCategories;
    public BusinessDescription description;
    public BusinessEditorial editorial;
    public BusinessFeatures features;
    public boolean hasMenu;
    public boolean hasNote;
    public String headingText;
    public BusinessHours hours;
    /**
     * The GasStation subtypes AdMPL and AdSense also write this inherited field under the same
     * "impression" key.
     */
    public BusinessImpression impression;
    public boolean improvable;
    public boolean inMyBook;
    public double latitude;
    public String listingType;
    public MediaData logos;
    public double longitude;
    public boolean mappable;
    public String menuSnippet;
    public String menuCategory;
    public String name;
    public String nearbyCategory;
    public String phone;
    public BusinessPhoto[] photos;
    public MediaData mediaData;
    public boolean photosDisplayAllowed;
    public boolean photosUploadAllowed;
    public String primaryCollection;
    public boolean rateable;
    public int ratingCount;
    public int restaurantPrice;
    public String state;
    public String theaterId;
    public int tier;
    public String videoId;
    public String videoImageUrl;
    public String zip;
    public String yp360Id;
    public String openNow;
    public String headingCode;
    public boolean isPaid;
    public boolean isPreferred;
    public String printAd;
    /**
     * Starts at 0, so a Business that has never been unmarshalled reports no media.
     */
    public int media_total_count = 0;
    public String[] alsoClicked;
    public String[] headings;
    public String yextMessage;
    public String yextUrl;

    public boolean isReviewedByCurrentUser;

    /**
     * Sorts by name without regard to case by upper-casing both names in the default locale. For
     * "apple" and "Banana" it compares "APPLE" with "BANANA" and returns a negative value. A plain
     * compareTo would put "Banana" first, because 'B' sorts before 'a'. Both names must be
     * non-null.
     */
    public static Comparator BusinessNameComparator = new Comparator<Business>() {
        public int compare(Business one, Business two) {
            String oneName = one.name.toUpperCase();
            String twoName = two.name.toUpperCase();

            return oneName.compareTo(twoName);
        }
    };

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * Natural order is ascending distance through Double.compare. Distances 1.2 and 3.5 give a
     * negative result, so the nearer business sorts first. NaN sorts after every number, and -0.0
     * sorts before 0.0. There is no tie-break, so two businesses at the same distance compare
     * equal.
     */
    @Override
    public int compareTo(Business another) {
        return Double.compare(this.distance, another.distance);
    }

    @Override
    public byte[] marshall() {
        // Each write pairs a key with a field. Nested DataBlob fields and DataBlob arrays such as
        // attributions, coupons, hours and photos go to the stream whole, and these keys are the
        // ones unmarshall must look up.
        DataBlobStream dbs = new DataBlobStream();
        dbs.write("address", address);
        dbs.write("attributions", attributions);
        dbs.write("averageRating", averageRating);
        dbs.write("bannerImage", bannerImage);
        dbs.write("chainedNum", chainedNum);
        dbs.write("chainedValue", chainedValue);
        dbs.write("chainId", chainId);
        dbs.write("city", city);
        dbs.write("claimed", claimed);
        dbs.write("closed", closed);
        dbs.write("couponFlag", couponFlag);
        dbs.write("coupons", coupons);
        dbs.write("coverPhoto", coverPhoto);
        dbs.write("customLabel", customLabel);
        dbs.write("customLink", customLink);
        dbs.write("description", description);
        dbs.write("displayCategories", displayCategories);
        dbs.write("distance", distance);
        dbs.write("externalUrl", externalUrl);
        dbs.write("editorial", editorial);
        dbs.write("features", features);
        dbs.write("hasMenu", hasMenu);
        dbs.write("hasNote", hasNote);
        dbs.write("headingText", headingText);
        dbs.write("hours", hours);
        dbs.write("impression", impression);
        dbs.write("improvable", improvable);
        // inMyBook travels under the key "isFavorite", and unmarshall reads that key back into
        // inMyBook.
        dbs.write("isFavorite", inMyBook);
        dbs.write("latitude", latitude);
        dbs.write("listingType", listingType);
        dbs.write("logos", logos);
        dbs.write("longitude", longitude);
        dbs.write("mappable", mappable);
        dbs.write("menuSnippet", menuSnippet);
        dbs.write("menuCategory", menuCategory);
        dbs.write("name", name);
        dbs.write("nearbyCategory", nearbyCategory);
        dbs.write("phone", phone);
        dbs.write("photos", photos);
        // mediaData and media_total_count use the keys "media" and "mediaCount", not their field
        // names.
        dbs.write("media", mediaData);
        dbs.write("mediaCount", media_total_count);
        dbs.write("photosDisplayAllowed", photosDisplayAllowed);
        dbs.write("photosUploadAllowed", photosUploadAllowed);
        dbs.write("primaryCollection", primaryCollection);
        dbs.write("rateable", rateable);
        dbs.write("ratingCount", ratingCount);
        dbs.write("restaurantPrice", restaurantPrice);
        dbs.write("state", state);
        dbs.write("theaterId", theaterId);
        dbs.write("tier", tier);
        dbs.write("videoImageUrl", videoImageUrl);
        dbs.write("videoId", videoId);
        dbs.write("yp360Id", yp360Id);
        dbs.write("zip", zip);
        dbs.write("openNow", openNow);
        dbs.write("headingCode", headingCode);
        dbs.write("isPaid", isPaid);
        dbs.write("printAd", printAd);
        dbs.write("alsoClicked", alsoClicked);
        dbs.write("headings", headings);
        dbs.write("yextMessage", this.yextMessage);
        dbs.write("yextUrl", this.yextUrl);
        // This key is snake_case, unlike the others, and unmarshall must use the same string.
        dbs.write("is_reviewed_by_current_user", this.isReviewedByCurrentUser);
        return dbs.marshall();
    }

    @Override
    public void unmarshall(byte[] blob) {
        // Reads each key back into its field. Nested objects return through readDataBlob or
        // readDataBlobArray, which are given the class to rebuild, and each result is cast to the
        // field's type, so the class passed must match the field.
        DataBlobStream dbs = new DataBlobStream(blob);
        this.address = dbs.readString("address");
        this.attributions = (BusinessAttribution) dbs.readDataBlob("attributions", BusinessAttribution.class);
        // Each double field uses readDouble, and each int field (chainedNum, closed, ratingCount,
        // restaurantPrice, tier) uses readInt, so every read matches the primitive type that was
        // written.
        this.averageRating = dbs.readDouble("averageRating");
        this.bannerImage = dbs.readString("bannerImage");
        this.chainedNum = dbs.readInt("chainedNum");
        this.chainedValue = dbs.readString("chainedValue");
        this.chainId = dbs.readString("chainId");
        this.city = dbs.readString("city");
        this.claimed = dbs.readString("claimed");
        this.closed = dbs.readInt("closed");
        this.couponFlag = dbs.readBoolean("couponFlag");
        // The class token names the element type, and the cast to BusinessCoupon[] holds only if
        // the stream returns an array of that type.
        this.coupons = (BusinessCoupon[]) dbs.readDataBlobArray("coupons", BusinessCoupon.class);
        this.coverPhoto = (MediaData) dbs.readDataBlob("coverPhoto", MediaData.class);
        this.customLabel = dbs.readString("customLabel");
        this.customLink = dbs.readString("customLink");
        this.description = (BusinessDescription) dbs.readDataBlob("description", BusinessDescription.class);
        this.displayCategories = dbs.readStringArray("displayCategories");
        this.distance = dbs.readDouble("distance");
        this.externalUrl = dbs.readString("externalUrl");
        this.editorial = (BusinessEditorial) dbs.readDataBlob("editorial", BusinessEditorial.class);
        this.features = (BusinessFeatures) dbs.readDataBlob("features", BusinessFeatures.class);
        this.hasMenu = dbs.readBoolean("hasMenu");
        this.hasNote = dbs.readBoolean("hasNote");
        this.headingText = dbs.readString("headingText");
        this.hours = (BusinessHours) dbs.readDataBlob("hours", BusinessHours.class);
        this.impression = (BusinessImpression) dbs.readDataBlob("impression", BusinessImpression.class);
        this.improvable = dbs.readBoolean("improvable");
        this.inMyBook = dbs.readBoolean("isFavorite");
        this.latitude = dbs.readDouble("latitude");
        this.listingType = dbs.readString("listingType");
        this.logos = (MediaData) dbs.readDataBlob("logos", MediaData.class);
        this.longitude = dbs.readDouble("longitude");
        this.mappable = dbs.readBoolean("mappable");
        this.menuSnippet = dbs.readString("menuSnippet");
        this.menuCategory = dbs.readString("menuCategory");
        this.name = dbs.readString("name");
        this.nearbyCategory = dbs.readString("nearbyCategory");
        this.phone = dbs.readString("phone");
        this.photos = (BusinessPhoto[]) dbs.readDataBlobArray("photos", BusinessPhoto.class);
        this.mediaData = (MediaData) dbs.readDataBlob("media", MediaData.class);
        this.media_total_count = dbs.readInt("mediaCount");
        this.photosDisplayAllowed = dbs.readBoolean("photosDisplayAllowed");
        this.photosUploadAllowed = dbs.readBoolean("photosUploadAllowed");
        this.primaryCollection = dbs.readString("primaryCollection");
        this.rateable = dbs.readBoolean("rateable");
        this.ratingCount = dbs.readInt("ratingCount");
        this.restaurantPrice = dbs.readInt("restaurantPrice");
        this.state = dbs.readString("state");
        this.theaterId = dbs.readString("theaterId");
        this.tier = dbs.readInt("tier");
        this.videoImageUrl = dbs.readString("videoImageUrl");
        this.videoId = dbs.readString("videoId");
        this.yp360Id = dbs.readString("yp360Id");
        this.zip = dbs.readString("zip");
        this.openNow = dbs.readString("openNow");

        // Keys here must be spelled exactly as in marshall.
        this.headingCode = dbs.readString("headingCode");
        this.isPaid = dbs.readBoolean("isPaid");
        this.printAd = dbs.readString("printAd");
        this.alsoClicked = dbs.readStringArray("alsoClicked");
        this.headings = dbs.readStringArray("headings");
        this.yextMessage = dbs.readString("yextMessage");
        this.yextUrl = dbs.readString("yextUrl");
        this.isReviewedByCurrentUser = dbs.readBoolean("is_reviewed_by_current_user");
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        // Creates an empty Business and lets the inherited readFromParcel fill it. Each subclass
        // declares its own CREATOR so that unparcelling yields its own type.
        public Business createFromParcel(Parcel in) {
            Business request = new Business();
            request.readFromParcel(in);
            return request;
        }

        // Called by the Parcel machinery to allocate typed arrays of Business.
        public Business[] newArray(int size) {
            return new Business[size];
        }
    };

}
