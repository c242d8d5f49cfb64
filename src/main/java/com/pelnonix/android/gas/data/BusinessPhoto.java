/*
 * Extends Image with a sort tag and a primary number, both read from JSON. chooseTag reduces a
 * photo's tag list to one string. TagComparator orders photos by that string in descending order,
 * and compareTo orders them by primary in descending order. marshall adds both fields on top of
 * Image's own blob.
 */
package com.pelnonix.android.gas.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnonix.android.data.DataBlobStream;
import com.pelnonix.android.util.JSONUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BusinessPhoto extends Image implements java.lang.Comparable<BusinessPhoto> {
  /**
   * Every ordinary tag starts with "a", which sorts below 'c' and 'p'. Under TagComparator's
   * descending order, "profile" comes first, then "cover", then tags with this prefix, and ""
   * comes last.
   */
  private static String TAG_PRECEDER = "a";
  public int primary;
  public String tags;
  public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

    public BusinessPhoto createFromParcel(Parcel parcel) {
      BusinessPhoto businessPhoto = new BusinessPhoto();
      businessPhoto.readFromParcel(parcel);
      return businessPhoto;
    }

    public BusinessPhoto[] newArray(int size) {
      return new BusinessPhoto[size];
    }
  };

  /**
   * Returns 0 when either tag is null. Tags are null after the no-argument constructor, while the
   * JSON constructor always sets a non-null string.
   */
  public static Comparator TagComparator = new Comparator<BusinessPhoto>() {
    public int compare(BusinessPhoto img1, BusinessPhoto img2) {
      if ((img2.tags != null) && (img1.tags != null)) {
        return img2.tags.compareTo(img1.tags);
      }
      return 0;
    }
  };

  public BusinessPhoto() {
    tags = null;
    primary = 0;
  }

  /**
   * Image's constructor reads its own fields from the same object before the tag and primary are
   * set.
   */
  public BusinessPhoto(JSONObject jsonObject) {
    super(jsonObject);
    tags = null;
    primary = 0;
    tags = chooseTag(JSONUtil.optStringArray(jsonObject, "tags"));
    // optInt gives 0 when "primary" is missing or not numeric.
    primary = jsonObject.optInt("primary");
  }

  public static BusinessPhoto parse(JSONObject jsonObject) {
    return new BusinessPhoto(jsonObject);
  }

  /**
   * getJSONObject throws for an entry that is not an object. That entry is printed and skipped, so
   * the result can be shorter than the input.
   */
  public static BusinessPhoto[] parseJSONArray(JSONArray jsonArray) {
    ArrayList photos = new ArrayList(jsonArray.length());
    int length = jsonArray.length();
    for (int j = 0; j < length; j++) {
      try {
        BusinessPhoto photo = parse(jsonArray.getJSONObject(j));
        photos.add(photo);
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    return (BusinessPhoto[]) photos.toArray(new BusinessPhoto[photos.size()]);
  }

  // "profile" and "cover" win over other tags; any other first tag gets TAG_PRECEDER prepended
  private static String chooseTag(String[] tagList) {
    // Examples: ["exterior","cover"] gives "cover", ["exterior"] gives "aexterior", and a null or
    // empty list gives "".
    if ((tagList != null) && (tagList.length != 0) && (Arrays.asList(tagList).contains("profile"))) {
      return "profile";
    }
    if ((tagList != null) && (tagList.length != 0) && (Arrays.asList(tagList).contains("cover"))) {
      return "cover";
    }
    if ((tagList != null) && (tagList.length != 0)) {
      return TAG_PRECEDER + tagList[0];
    }
    return "";
  }

  public int compareTo(BusinessPhoto another) {
    // Sorts higher primary values first. For example, with this.primary 1 and another.primary 0
    // the result is -1, so this photo comes first.
    return another.primary - primary;
  }

  public byte[] marshall() {
    DataBlobStream dataBlobStream = new DataBlobStream();
    // Loads Image's blob into the stream first, so the output holds the parent's keys as well as
    // tags and primary.
    dataBlobStream.unmarshall(super.marshall());
    dataBlobStream.write("tags", tags);
    dataBlobStream.write("primary", primary);
    return dataBlobStream.marshall();
  }

  public void unmarshall(byte[] data) {
    // The same bytes go to Image first, then this class reads its own two keys from them.
    super.unmarshall(data);
    DataBlobStream dataBlobStream = new DataBlobStream(data);
    tags = dataBlobStream.readString("tags");
    primary = dataBlobStream.readInt("primary");
  }
}
