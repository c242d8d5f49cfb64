/*
 * Carries one business search response: the list of businesses, a syndication extra and a flag for
 * showing top recommendations. Each is stored through DataBlobStream under its field name and read
 * back under the same name.
 */
package com.pelnonix.android.gas.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnonix.android.data.DataBlob;
import com.pelnonix.android.data.DataBlobStream;

public class BusinessSearchResult extends DataBlob {
  public Business[] businesses;
  public String requestId;
  public boolean showTopRecommended;
  public BusinessSyndicationExtra syndicationExtra;
  public static final Parcelable.Creator CREATOR = new Parcelable.Creator()
  {
    public BusinessSearchResult createFromParcel(Parcel parcel)
    {
      BusinessSearchResult businessSearchResult = new BusinessSearchResult();
      businessSearchResult.readFromParcel(parcel);
      return businessSearchResult;
    }

    public BusinessSearchResult[] newArray(int size)
    {
      return new BusinessSearchResult[size];
    }
  };

  /**
   * The businesses and syndicationExtra are written as nested DataBlob values under their field
   * names.
   */
  public byte[] marshall()
  {
    DataBlobStream datablobstream = new DataBlobStream();
    datablobstream.write("businesses", businesses);
    datablobstream.write("syndicationExtra", syndicationExtra);
    datablobstream.write("showTopRecommended", showTopRecommended);
    return datablobstream.marshall();
  }

  public void unmarshall(byte[] data)
  {
    DataBlobStream datablobstream = new DataBlobStream(data);
    // Takes the element class so the stream can build Business entries, and casts the result to
    // the array type.
    businesses = (Business[])datablobstream.readDataBlobArray("businesses", Business.class);
    // Builds the nested blob as a BusinessSyndicationExtra from its class.
    syndicationExtra = (BusinessSyndicationExtra)datablobstream.readDataBlob("syndicationExtra", BusinessSyndicationExtra.class);
    showTopRecommended = datablobstream.readBoolean("showTopRecommended");
  }
}
