/*
 * Turns a business's JSON attributes and fuel prices into fields, and stores them as a keyed blob
 * through DataBlobStream. parse copies string arrays stored under JSON keys into fields and hands
 * the actions and "cta" data to BusinessActions and BusinessCTA. It then reads each fuel grade's
 * price, price time and source, and sets to zero any price it judges stale. All date reads go
 * through the one static formatter while its lock is held. marshall and unmarshall must use
 * matching key names, so renaming a key in one means renaming it in the other.
 */
package com.pelnonix.android.gas.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.DateUtils;

import com.pelnonix.android.data.DataBlob;
import com.pelnonix.android.data.DataBlobStream;
import com.pelnonix.android.util.JSONUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class BusinessFeatures extends DataBlob {
  /**
   * SimpleDateFormat is not thread-safe and this instance is shared across all parses, so parse
   * uses it only while holding its lock.
   */
  private static final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z");
  public String[] alcohol;
  public String[] ambiance;
  public BusinessActions actions;
  public String[] amenities;
  public String[] attire_type;
  public String[] attribution_image_url;
  public String[] bbb_accreditation;
  public String[] bbb_grade;
  public String[] bbb_review_url;
  /**
   * Stays null when the JSON has no "cta" array.
   */
  public BusinessCTA[] business_cta;
  public String[] business_history;
  public String[] cuisine;
  /**
   * Each of the four source fields is set only when its "_source" array has at least one string,
   * and it keeps the first one.
   */
  public String dieselPriceSource;
  public String[] features;
  public String[] food_service;
  public String[] medium_description;
  public String midgradePriceSource;
  public String premiumPriceSource;
  public String[] parking;
  public String[] seating;
  public String[] social_networks;
  /**
   * The two tripAdvisor fields come from the "tra_" JSON keys, which marshall also uses as its
   * blob keys.
   */
  public String[] tripAdvisor_avg_rating;
  public String[] tripAdvisor_review_count;
  public String unleadedPriceSource;
  public String[] userId = null;
  public String[] wheelchair_accessible;
  /**
   * The four date fields hold epoch milliseconds from getFuelDate, or 0 when the time is missing
   * or cannot be parsed.
   */
  public long unleadedDate;
  public long midgradeDate;
  public long premiumDate;
  public long dieselDate;
  /**
   * A price of 0.0 covers three cases: the value is absent, it is not a number, or parse dropped
   * it as stale.
   */
  public double unleadedPrice = 0.0D;
  public double midgradePrice = 0.0D;
  public double premiumPrice = 0.0D;
  public double dieselPrice = 0.0D;
  /**
   * Builds an empty instance and fills it with readFromParcel, which it inherits from DataBlob.
   */
  public static final Parcelable.Creator CREATOR = new Parcelable.Creator()
  {
    public BusinessFeatures createFromParcel(Parcel parcel)
    {
      BusinessFeatures businessFeatures = new BusinessFeatures();
      businessFeatures.readFromParcel(parcel);
      return businessFeatures;
    }

    public BusinessFeatures[] newArray(int size)
    {
      return new BusinessFeatures[size];
    }
  };

  /**
   * Parses only the first string, using the shared formatter. The caller must hold the formatter's
   * lock, as parse does, because SimpleDateFormat keeps parse state inside the instance. A missing
   * or empty array, or text that does not match the pattern, gives 0.
   */
  private static long getFuelDate(JSONObject jsonobject, String key)
  {
    String values[] = JSONUtil.optStringArray(jsonobject, key);
    long time;
    if(values != null && values.length > 0)
      try
      {
        time = formatter.parse(values[0]).getTime();
      }
      catch(ParseException parseexception)
      {
        time = 0L;
      }
    else
    {
      time = 0L;
    }
    return time;
  }

  /**
   * Reads only the first string; a missing or empty array, or empty or non-numeric text, gives
   * 0.0.
   */
  private static double getFuelPrice(JSONObject jsonobject, String key)
  {
    String values[] = JSONUtil.optStringArray(jsonobject, key);
    double price;
    if(values != null && values.length > 0)
      try
      {
        // For example, "3.459" gives 3.459. Double.parseDouble trims leading and trailing
        // whitespace first.
        price = Double.parseDouble(values[0]);
      }
      catch(NumberFormatException numberformatexception)
      {
        price = 0.0D;
      }
    else
      price = 0.0D;
    return price;
  }

  /**
   * Never throws for a missing key: each field stays null or 0 when its key is absent. The
   * staleness checks at the end rely on the prices and dates read earlier in this method.
   */
  public static BusinessFeatures parse(JSONObject jsonobject)
  {
    // The time is read once, so all four staleness checks measure against the same instant.
    long now = System.currentTimeMillis();
    BusinessFeatures businessfeatures = new BusinessFeatures();
    businessfeatures.alcohol = JSONUtil.optStringArray(jsonobject, "alcohol");
    businessfeatures.ambiance = JSONUtil.optStringArray(jsonobject, "ambiance");
    businessfeatures.attire_type = JSONUtil.optStringArray(jsonobject, "attire_type");
    businessfeatures.attribution_image_url = JSONUtil.optStringArray(jsonobject, "attribution_image_url");
    businessfeatures.business_history = JSONUtil.optStringArray(jsonobject, "business_history");
    businessfeatures.bbb_grade = JSONUtil.optStringArray(jsonobject, "bbb_grade");
    businessfeatures.bbb_accreditation = JSONUtil.optStringArray(jsonobject, "bbb_accreditation");
    businessfeatures.bbb_review_url = JSONUtil.optStringArray(jsonobject, "bbb_review_url");
    businessfeatures.cuisine = JSONUtil.optStringArray(jsonobject, "cuisine");
    businessfeatures.features = JSONUtil.optStringArray(jsonobject, "features");
    businessfeatures.food_service = JSONUtil.optStringArray(jsonobject, "food_service");
    businessfeatures.medium_description = JSONUtil.optStringArray(jsonobject, "medium_description");
    businessfeatures.parking = JSONUtil.optStringArray(jsonobject, "parking");
    businessfeatures.seating = JSONUtil.optStringArray(jsonobject, "seating");
    businessfeatures.social_networks = JSONUtil.optStringArray(jsonobject, "social_networks");
    businessfeatures.tripAdvisor_review_count = JSONUtil.optStringArray(jsonobject, "tra_review_count");
    businessfeatures.tripAdvisor_avg_rating = JSONUtil.optStringArray(jsonobject, "tra_average_rating");
    businessfeatures.userId = JSONUtil.optStringArray(jsonobject, "user_id");
    businessfeatures.wheelchair_accessible = JSONUtil.optStringArray(jsonobject, "wheelchair_accessible");
    // Passes the whole top-level object to BusinessActions, not a nested one.
    businessfeatures.actions = BusinessActions.parse(jsonobject);
    JSONArray ctaArray = jsonobject.optJSONArray("cta");
    if(ctaArray != null)
      businessfeatures.business_cta = BusinessCTA.parseArray(ctaArray);
    businessfeatures.unleadedPrice = getFuelPrice(jsonobject, "final_regular_fuel_price");
    businessfeatures.midgradePrice = getFuelPrice(jsonobject, "final_mid_fuel_price");
    businessfeatures.premiumPrice = getFuelPrice(jsonobject, "final_premium_fuel_price");
    businessfeatures.dieselPrice = getFuelPrice(jsonobject, "final_diesel_fuel_price");
    // Amenities are read from the "uber_service" key.
    businessfeatures.amenities = JSONUtil.optStringArray(jsonobject, "uber_service");
    synchronized(formatter)
    {
      // The zone is set inside the lock because setTimeZone changes shared state. If it were set
      // outside, another thread could change it between this call and the parses below.
      formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
      businessfeatures.unleadedDate = getFuelDate(jsonobject, "final_regular_fuel_price_time");
      businessfeatures.midgradeDate = getFuelDate(jsonobject, "final_mid_fuel_price_time");
      businessfeatures.premiumDate = getFuelDate(jsonobject, "final_premium_fuel_price_time");
      businessfeatures.dieselDate = getFuelDate(jsonobject, "final_diesel_fuel_price_time");
    }
    // Non-OPIS prices older than a week are dropped unless a raw price is present
    String unleadedSources[] = JSONUtil.optStringArray(jsonobject, "final_regular_fuel_price_source");
    // The source field is assigned inside the condition, so it is recorded whenever the array is
    // non-empty, whatever the result. When the source is OPIS, evaluation stops there. A missing
    // date is 0, which always counts as older than a week. Example: source "USER", a price time
    // ten days before now and no "regular_fuel_price" key; getFuelPrice returns 0.0, so
    // unleadedPrice becomes 0.0.
    if(unleadedSources != null && unleadedSources.length > 0 && !"OPIS".equalsIgnoreCase(businessfeatures.unleadedPriceSource = unleadedSources[0]) && now - businessfeatures.unleadedDate > DateUtils.WEEK_IN_MILLIS && getFuelPrice(jsonobject, "regular_fuel_price") == 0.0D)
      businessfeatures.unleadedPrice = 0.0D;
    String midgradeSources[] = JSONUtil.optStringArray(jsonobject, "final_mid_fuel_price_source");
    // The same rule applies to midgrade, but its raw price key is "mid_grade_fuel_price" rather
    // than "mid_fuel_price".
    if(midgradeSources != null && midgradeSources.length > 0 && !"OPIS".equalsIgnoreCase(businessfeatures.midgradePriceSource = midgradeSources[0]) && now - businessfeatures.midgradeDate > DateUtils.WEEK_IN_MILLIS && getFuelPrice(jsonobject, "mid_grade_fuel_price") == 0.0D)
      businessfeatures.midgradePrice = 0.0D;
    String premiumSources[] = JSONUtil.optStringArray(jsonobject, "final_premium_fuel_price_source");
    // The same rule applies to premium, checked against "premium_fuel_price".
    if(premiumSources != null && premiumSources.length > 0 && !"OPIS".equalsIgnoreCase(businessfeatures.premiumPriceSource = premiumSources[0]) && now - businessfeatures.premiumDate > DateUtils.WEEK_IN_MILLIS && getFuelPrice(jsonobject, "premium_fuel_price") == 0.0D)
      businessfeatures.premiumPrice = 0.0D;
    String dieselSources[] = JSONUtil.optStringArray(jsonobject, "final_diesel_fuel_price_source");
    // The same rule applies to diesel, checked against "diesel_fuel_price".
    if(dieselSources != null && dieselSources.length > 0 && !"OPIS".equalsIgnoreCase(businessfeatures.dieselPriceSource = dieselSources[0]) && now - businessfeatures.dieselDate > DateUtils.WEEK_IN_MILLIS && getFuelPrice(jsonobject, "diesel_fuel_price") == 0.0D)
      businessfeatures.dieselPrice = 0.0D;
    return businessfeatures;
  }

  /**
   * List fields use their JSON key names as blob keys, while the prices, dates and sources use
   * their Java field names. unmarshall reads each one back by the same key.
   */
  public byte[] marshall()
  {
    DataBlobStream datablobstream = new DataBlobStream();
    datablobstream.write("alcohol", alcohol);
    datablobstream.write("ambiance", ambiance);
    datablobstream.write("attire_type", attire_type);
    datablobstream.write("attribution_image_url", attribution_image_url);
    datablobstream.write("business_history", business_history);
    datablobstream.write("bbb_grade", bbb_grade);
    datablobstream.write("bbb_accreditation", bbb_accreditation);
    datablobstream.write("bbb_review_url", bbb_review_url);
    datablobstream.write("cta", business_cta);
    datablobstream.write("cuisine", cuisine);
    datablobstream.write("features", features);
    datablobstream.write("food_service", food_service);
    datablobstream.write("medium_description", medium_description);
    datablobstream.write("parking", parking);
    datablobstream.write("seating", seating);
    datablobstream.write("social_networks", social_networks);
    datablobstream.write("tra_review_count", tripAdvisor_review_count);
    datablobstream.write("tra_average_rating", tripAdvisor_avg_rating);
    datablobstream.write("user_id", userId);
    datablobstream.write("wheelchair_accessible", wheelchair_accessible);
    datablobstream.write("actions", actions);
    datablobstream.write("unleadedPrice", unleadedPrice);
    datablobstream.write("midgradePrice", midgradePrice);
    datablobstream.write("premiumPrice", premiumPrice);
    datablobstream.write("dieselPrice", dieselPrice);
    datablobstream.write("amenities", amenities);
    datablobstream.write("unleadedDate", unleadedDate);
    datablobstream.write("midgradeDate", midgradeDate);
    datablobstream.write("premiumDate", premiumDate);
    datablobstream.write("dieselDate", dieselDate);
    datablobstream.write("unleadedPriceSource", unleadedPriceSource);
    datablobstream.write("midgradePriceSource", midgradePriceSource);
    datablobstream.write("premiumPriceSource", premiumPriceSource);
    datablobstream.write("dieselPriceSource", dieselPriceSource);
    return datablobstream.marshall();
  }

  /**
   * Overwrites every field from the blob, including the four sources that parse sets only
   * conditionally.
   */
  public void unmarshall(byte[] data)
  {
    DataBlobStream datablobstream = new DataBlobStream(data);
    alcohol = datablobstream.readStringArray("alcohol");
    ambiance = datablobstream.readStringArray("ambiance");
    attire_type = datablobstream.readStringArray("attire_type");
    attribution_image_url = datablobstream.readStringArray("attribution_image_url");
    business_history = datablobstream.readStringArray("business_history");
    bbb_grade = datablobstream.readStringArray("bbb_grade");
    bbb_accreditation = datablobstream.readStringArray("bbb_accreditation");
    bbb_review_url = datablobstream.readStringArray("bbb_review_url");
    // Takes the element class so the stream can build typed BusinessCTA entries; the result is
    // then cast to the array type.
    business_cta = (BusinessCTA[])datablobstream.readDataBlobArray("cta", BusinessCTA.class);
    cuisine = datablobstream.readStringArray("cuisine");
    features = datablobstream.readStringArray("features");
    food_service = datablobstream.readStringArray("food_service");
    medium_description = datablobstream.readStringArray("medium_description");
    parking = datablobstream.readStringArray("parking");
    seating = datablobstream.readStringArray("seating");
    social_networks = datablobstream.readStringArray("social_networks");
    tripAdvisor_review_count = datablobstream.readStringArray("tra_review_count");
    tripAdvisor_avg_rating = datablobstream.readStringArray("tra_average_rating");
    userId = datablobstream.readStringArray("user_id");
    wheelchair_accessible = datablobstream.readStringArray("wheelchair_accessible");
    actions = (BusinessActions)datablobstream.readDataBlob("actions", BusinessActions.class);
    unleadedPrice = datablobstream.readDouble("unleadedPrice");
    midgradePrice = datablobstream.readDouble("midgradePrice");
    premiumPrice = datablobstream.readDouble("premiumPrice");
    dieselPrice = datablobstream.readDouble("dieselPrice");
    amenities = datablobstream.readStringArray("amenities");
    unleadedDate = datablobstream.readLong("unleadedDate");
    midgradeDate = datablobstream.readLong("midgradeDate");
    premiumDate = datablobstream.readLong("premiumDate");
    dieselDate = datablobstream.readLong("dieselDate");
    unleadedPriceSource = datablobstream.readString("unleadedPriceSource");
    midgradePriceSource = datablobstream.readString("midgradePriceSource");
    premiumPriceSource = datablobstream.readString("premiumPriceSource");
    dieselPriceSource = datablobstream.readString("dieselPriceSource");
  }
}
