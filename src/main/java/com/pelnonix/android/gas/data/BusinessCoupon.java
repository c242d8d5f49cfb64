/*
 * Parses a coupon JSON object, including nested options and personalization, into public fields,
 * and carries those fields plus business listing fields through DataBlob blobs and parcels. parse
 * fills only coupon data: it never sets the business fields from name to listingType, which arrive
 * only through unmarshall, a parcel or direct assignment. Options are themselves BusinessCoupon
 * instances parsed by the same parseArray, so nesting can repeat. marshall and unmarshall must
 * stay in step key for key, including the nested impression and options.
 */
package com.pelnonix.android.gas.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.pelnonix.android.data.DataBlob;
import com.pelnonix.android.data.DataBlobStream;
import com.pelnonix.android.util.JSONUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class BusinessCoupon extends DataBlob {

    public String couponCode;
    public String id;
    public String sourceCode;
    public String url;
    public String title;
    public String description;
    public String disclaimer;
    public String expirationDate;
    /**
     * Boxed. parse always sets it, to 0.0 when coupon_estimated_dollars is missing or not a
     * number.
     */
    public Double estimatedDollars;

    public String discountPercentage;
    public String descBullets;
    public String descHeader;
    public String imageUrl;
    public String discountPriceDollars;
    public BusinessCoupon[] couponOptions;

    public boolean inMyBook;

    public String name;
    public String address;
    public String city;
    public String state;
    public String zip;
    public String phone;
    public double distance;
    public double averageRating;
    public int ratingCount;
    public BusinessImpression impression;
    public int tier;
    public String listingType;

    public BusinessCoupon() {
    }

    /**
     * couponCode is read from "coupon_attrs", while the other attribute fields come from the
     * separate "coupon_attributes" object, and each key is looked up on its own. Without
     * coupon_attributes, the options, percentage, bullets, header, image and price stay null.
     * Without personalization, inMyBook stays false.
     */
    public static BusinessCoupon parse(final JSONObject coupon) {
        final BusinessCoupon result = new BusinessCoupon();
        result.couponCode = parseCouponCode(coupon);
        result.id = JSONUtil.optString(coupon, "id");
        result.sourceCode = JSONUtil.optString(coupon, "coupon_source_code");
        result.url = JSONUtil.optString(coupon, "coupon_url");
        result.title = JSONUtil.optString(coupon, "coupon_title");
        result.description = JSONUtil.optString(coupon, "coupon_description");
        result.disclaimer = JSONUtil.optString(coupon, "coupon_disclaimer");
        result.expirationDate = JSONUtil.optString(coupon, "coupon_expiration_date");
        result.estimatedDollars = coupon.optDouble("coupon_estimated_dollars", 0.0);

        final JSONObject couponAttributes = coupon.optJSONObject("coupon_attributes");
        if (couponAttributes != null) {
            if (couponAttributes.has("coupon_options")) {
                result.couponOptions = parseCouponOptions(couponAttributes.optJSONArray("coupon_options"));
            }

            result.discountPercentage = JSONUtil.optString(couponAttributes, "coupon_discount_percentage");
            // Replaces the raw percentage with its rounded whole-number string: "33.3" becomes
            // "33" and "12.5" becomes "13".
            result.discountPercentage = roundValue(result.discountPercentage);
            result.descBullets = JSONUtil.optString(couponAttributes, "coupon_desc_bullets");
            result.descHeader = JSONUtil.optString(couponAttributes, "coupon_desc_header");
            result.imageUrl = JSONUtil.optString(couponAttributes, "coupon_full_image_path");
            result.discountPriceDollars = JSONUtil.optString(couponAttributes, "coupon_price_dollars");
        }

        final JSONObject personalization = coupon.optJSONObject("personalization");
        if (personalization != null) {
            result.inMyBook = personalization.optBoolean("in_my_book");
        }

        return result;
    }

    /**
     * Gives one slot per input element, with null for any element that is not an object; a null
     * array throws. parseCouponOptions also calls this for nested coupon_options.
     */
    public static BusinessCoupon[] parseArray(JSONArray coupons) {
        final BusinessCoupon[] result = new BusinessCoupon[coupons.length()];
        for (int i = 0, length = coupons.length(); i < length; ++i) {
            final JSONObject coupon = coupons.optJSONObject(i);
            if (coupon != null) {
                result[i] = BusinessCoupon.parse(coupon);
            }
        }
        return result;
    }

    /**
     * Returns the trimmed code, so "  SAVE10 " becomes "SAVE10". Returns null when coupon_attrs or
     * coupon_code is missing or the code is only whitespace.
     */
    private static String parseCouponCode(JSONObject coupon) {
        final JSONObject couponAttrs = coupon.optJSONObject("coupon_attrs");
        if (couponAttrs == null) {
            return null;
        }

        final String couponCode = JSONUtil.optString(couponAttrs, "coupon_code");
        if (couponCode == null) {
            return null;
        }
        String reformattedCouponCode = couponCode.trim();
        if (reformattedCouponCode.isEmpty()) {
            return null;
        }
        return reformattedCouponCode;
    }

    private static BusinessCoupon[] parseCouponOptions(JSONArray couponOptions) {
        // Turns a missing, non-array or empty options value into null, so couponOptions is either
        // null or has at least one slot.
        return (couponOptions != null && couponOptions.length() > 0) ? parseArray(couponOptions) : null;
    }

    /**
     * Math.round on the parsed double rounds halves upward, so "-2.5" gives "-2". Null or empty
     * input gives null. A non-numeric string such as "ten" throws NumberFormatException out of
     * parse.
     */
    private static String roundValue(String value) {
        String roundedValue;
		if (TextUtils.isEmpty(value)) {
			roundedValue = null;
		} else {
			roundedValue = String.valueOf(Math.round(Double.parseDouble(value)));
		}
		return roundedValue;
	}

	@Override
    public byte[] marshall() {
        // Some keys differ from the field names, such as isFavorite for inMyBook and the biz
        // prefix for the business fields; unmarshall must read exactly these names.
        final DataBlobStream stream = new DataBlobStream();
        stream.write("couponCode", couponCode);
        stream.write("id", id);
        stream.write("source_code", sourceCode);
        stream.write("url", url);
        stream.write("title", title);
        stream.write("description", description);
        stream.write("disclaimer", disclaimer);
        stream.write("expiration_date", expirationDate);
        stream.write("estimated_dollars", estimatedDollars);
        stream.write("discount_percentage", discountPercentage);
        stream.write("description_bullets", descBullets);
        stream.write("description_header", descHeader);
        stream.write("imageUrl", imageUrl);
        stream.write("discount_price_dollars", discountPriceDollars);
        stream.write("isFavorite", inMyBook);
        stream.write("bizName", name);
        stream.write("bizAddress", address);
        stream.write("bizCity", city);
        stream.write("bizState", state);
        stream.write("bizZip", zip);
        stream.write("bizPhone", phone);
        stream.write("bizDistance", distance);
        stream.write("bizAvgRating", averageRating);
        stream.write("bizRatingCount", ratingCount);
        stream.write("bizImpression", impression);
        stream.write("bizTier", tier);
        stream.write("bizListingType", listingType);
        stream.write("coupon_options", couponOptions);

        return stream.marshall();
    }

    @Override
    public void unmarshall(final byte[] bytes) {
        final DataBlobStream stream = new DataBlobStream(bytes);
        couponCode = stream.readString("couponCode");
        id = stream.readString("id");
        sourceCode = stream.readString("source_code");
        url = stream.readString("url");
        title = stream.readString("title");
        description = stream.readString("description");
        disclaimer = stream.readString("disclaimer");
        expirationDate = stream.readString("expiration_date");
        estimatedDollars = stream.readDouble("estimated_dollars");
        discountPercentage = stream.readString("discount_percentage");
        descBullets = stream.readString("description_bullets");
        descHeader = stream.readString("description_header");
        imageUrl = stream.readString("imageUrl");
        discountPriceDollars = stream.readString("discount_price_dollars");
        inMyBook = stream.readBoolean("isFavorite");
        name = stream.readString("bizName");
        address = stream.readString("bizAddress");
        city = stream.readString("bizCity");
        state = stream.readString("bizState");
        zip = stream.readString("bizZip");
        phone = stream.readString("bizPhone");
        distance = stream.readDouble("bizDistance");
        averageRating = stream.readDouble("bizAvgRating");
        ratingCount = stream.readInt("bizRatingCount");
        // Nested values come back from the stream by class, and these casts rely on the stream
        // returning those types.
        impression = (BusinessImpression) stream.readDataBlob("bizImpression", BusinessImpression.class);
        tier = stream.readInt("bizTier");
        listingType = stream.readString("bizListingType");
        couponOptions = (BusinessCoupon[]) stream.readDataBlobArray("coupon_options", BusinessCoupon.class);
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

        @Override
        public BusinessCoupon createFromParcel(final Parcel in) {
            final BusinessCoupon coupon = new BusinessCoupon();
            coupon.readFromParcel(in);
            return coupon;
        }

        @Override
        public BusinessCoupon[] newArray(final int size) {
            return new BusinessCoupon[size];
        }
    };

}
