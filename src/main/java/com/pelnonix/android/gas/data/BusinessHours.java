/*
 * Reads a business's opening hours from JSON into today's time ranges, each as an "open;close"
 * string, and an array of Hours entries. Each key is accepted in lowercase or with a capital first
 * letter. Both fields are written to a keyed blob and read back under the same keys.
 */
package com.pelnonix.android.gas.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnonix.android.data.DataBlob;
import com.pelnonix.android.data.DataBlobStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class BusinessHours extends DataBlob {
  public Hours[] details;
  public String[] today;
  public static final Parcelable.Creator CREATOR = new Parcelable.Creator()
  {
    public BusinessHours createFromParcel(Parcel parcel)
    {
      BusinessHours businessHours = new BusinessHours();
      businessHours.readFromParcel(parcel);
      return businessHours;
    }

    public BusinessHours[] newArray(int size)
    {
      return new BusinessHours[size];
    }
  };

  /**
   * Each field stays null when its array is missing under both spellings. An empty array gives a
   * zero-length result.
   */
  public static BusinessHours parse(JSONObject jsonobject)
  {
    BusinessHours businesshours = new BusinessHours();
    JSONObject todayObject = jsonobject.optJSONObject("today");
    // The lowercase key is tried first; the capitalized key is used only when the lowercase one
    // does not yield an object.
    if(todayObject == null)
      todayObject = jsonobject.optJSONObject("Today");
    JSONArray hoursArray = null;
    if(todayObject != null)
    {
      hoursArray = todayObject.optJSONArray("hours");
      if(hoursArray == null)
        hoursArray = todayObject.optJSONArray("Hours");
    }
    String todayHours[] = null;
    if(hoursArray != null)
    {
      // The result array is as long as the input, so each index matches its JSON entry, with ""
      // standing in for entries that are not arrays.
      todayHours = new String[hoursArray.length()];
      int length = hoursArray.length();
      for(int i = 0; i < length; i++)
      {
        // An entry that is not an array yields null here and gives an empty string.
        JSONArray range = hoursArray.optJSONArray(i);
        // For example, ["09:00","17:00"] becomes "09:00;17:00". optString returns "" for a missing
        // index, so ["09:00"] becomes "09:00;".
        todayHours[i] = range == null ? "" : (range.optString(0) + ";" + range.optString(1));
      }
    }
    JSONArray detailsArray = jsonobject.optJSONArray("details");
    if(detailsArray == null)
      detailsArray = jsonobject.optJSONArray("Details");
    Hours detailHours[] = null;
    if(detailsArray != null)
    {
      detailHours = new Hours[detailsArray.length()];
      int length = detailsArray.length();
      for(int i = 0; i < length; i++)
        detailHours[i] = Hours.parse(detailsArray.optJSONObject(i));
    }
    businesshours.today = todayHours;
    businesshours.details = detailHours;
    return businesshours;
  }

  public byte[] marshall()
  {
    DataBlobStream datablobstream = new DataBlobStream();
    datablobstream.write("today", today);
    datablobstream.write("details", details);
    return datablobstream.marshall();
  }

  public void unmarshall(byte[] data)
  {
    DataBlobStream datablobstream = new DataBlobStream(data);
    today = datablobstream.readStringArray("today");
    details = (Hours[])datablobstream.readDataBlobArray("details", Hours.class);
  }
}
