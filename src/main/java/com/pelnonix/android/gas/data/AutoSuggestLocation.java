/*
 * Holds one location suggestion, an address text and a centroid string, built from JSON and stored
 * as a keyed DataBlobStream blob. parseArray calls parse once per array element, and the address
 * uses the key "suggestion" both in the JSON and in the blob.
 */
package com.pelnonix.android.gas.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnonix.android.data.DataBlob;
import com.pelnonix.android.data.DataBlobStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class AutoSuggestLocation extends DataBlob {

	public String address;
	public String centroid;

	public static AutoSuggestLocation parse(JSONObject locationData) {
		AutoSuggestLocation location = new AutoSuggestLocation();
		// optString gives an empty string, never null, when a key is missing.
		location.address = locationData.optString("suggestion");
		location.centroid = locationData.optString("centroid");

		return location;
	}

	/**
	 * A null array gives null. Otherwise the result has one slot per input element, and an element
	 * that is not a JSON object leaves its slot null. For [ {…}, 5, {…} ] the result has length 3,
	 * with index 1 null.
	 */
	public static AutoSuggestLocation[] parseArray(JSONArray locationList) {
		if (locationList == null) {
			return null;
		}

		AutoSuggestLocation[] locationArray;
		locationArray = new AutoSuggestLocation[locationList.length()];

		final int arrayLength = locationList.length();
		for (int ix = 0; ix < arrayLength; ix++) {
			JSONObject loc = locationList.optJSONObject(ix);

			if (loc != null) {
				AutoSuggestLocation locationEntry = AutoSuggestLocation
						.parse(loc);
				locationArray[ix] = locationEntry;
			}
		}

		return locationArray;
	}

	@Override
	public byte[] marshall() {
		DataBlobStream dbs = new DataBlobStream();
		dbs.write("suggestion", address);
		dbs.write("centroid", centroid);
		return dbs.marshall();
	}

	@Override
	public void unmarshall(byte[] blob) {
		DataBlobStream dbs = new DataBlobStream(blob);
		address = dbs.readString("suggestion");
		centroid = dbs.readString("centroid");
	}

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		public AutoSuggestLocation createFromParcel(Parcel in) {
			AutoSuggestLocation request = new AutoSuggestLocation();
			request.readFromParcel(in);
			return request;
		}

		public AutoSuggestLocation[] newArray(int size) {
			return new AutoSuggestLocation[size];
		}
	};

}
