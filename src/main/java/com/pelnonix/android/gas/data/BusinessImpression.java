/*
 * Holds the identifiers of one listing impression, each taken as a string from JSON. They can be
 * copied with clone and stored as a keyed blob. The Java field names differ from the JSON keys;
 * for example, contentProvider comes from "source". marshall and unmarshall use the field names as
 * keys.
 */
package com.pelnonix.android.gas.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnonix.android.data.DataBlob;
import com.pelnonix.android.data.DataBlobStream;
import com.pelnonix.android.util.JSONUtil;

import org.json.JSONObject;

public class BusinessImpression extends DataBlob implements Cloneable{
  public String contentProvider;
  public String headingCode;
  public String impressionId;
  public String listingId;
  public String requestId;
  public String srId;
  public String ypId;
  public static final Parcelable.Creator CREATOR = new Parcelable.Creator()
  {
    public BusinessImpression createFromParcel(Parcel parcel)
    {
      BusinessImpression businessImpression = new BusinessImpression();
      businessImpression.readFromParcel(parcel);
      return businessImpression;
    }

    public BusinessImpression[] newArray(int size)
    {
      return new BusinessImpression[size];
    }
  };

  /**
   * Each field is read with JSONUtil.optString, so an absent key does not throw.
   */
  public static BusinessImpression parse(JSONObject jsonobject)
  {
    BusinessImpression businessimpression = new BusinessImpression();

    businessimpression.contentProvider = JSONUtil.optString(jsonobject, "source");
    businessimpression.impressionId = JSONUtil.optString(jsonobject, "impression_id");
    businessimpression.listingId = JSONUtil.optString(jsonobject, "listing_id");
    businessimpression.requestId = JSONUtil.optString(jsonobject, "request_id");
    businessimpression.srId = JSONUtil.optString(jsonobject, "srid");
    businessimpression.ypId = JSONUtil.optString(jsonobject, "ypid");
    businessimpression.headingCode = JSONUtil.optString(jsonobject, "heading_code");
    return businessimpression;
  }

  /**
   * Delegates to super.clone and makes it public. All fields are Strings, which are immutable, so
   * a copy can share them.
   */
  @Override
  public Object clone() throws CloneNotSupportedException {
    return super.clone();
  }

  /**
   * Every key written here is read back by unmarshall under the same name.
   */
  public byte[] marshall()
  {
    DataBlobStream datablobstream = new DataBlobStream();
    datablobstream.write("contentProvider", contentProvider);
    datablobstream.write("impressionId", impressionId);
    datablobstream.write("listingId", listingId);
    datablobstream.write("requestId", requestId);
    datablobstream.write("srId", srId);
    datablobstream.write("ypId", ypId);
    datablobstream.write("headingCode", headingCode);
    return datablobstream.marshall();
  }

  public void unmarshall(byte[] data)
  {
    DataBlobStream datablobstream = new DataBlobStream(data);
    contentProvider = datablobstream.readString("contentProvider");
    impressionId = datablobstream.readString("impressionId");
    listingId = datablobstream.readString("listingId");
    requestId = datablobstream.readString("requestId");
    srId = datablobstream.readString("srId");
    ypId = datablobstream.readString("ypId");
    headingCode = datablobstream.readString("headingCode");
  }
}
