/*
 * Extends GasStation with listing text, URLs, address parts and several campaign and extension
 * ids, and converts itself to and from a keyed DataBlobStream blob. CREATOR yields an AdPMP from a
 * Parcel by filling an empty instance through the inherited readFromParcel.
 */
package com.pelnonix.android.gas.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnonix.android.data.DataBlobStream;

public class AdPMP extends GasStation {

	/**
	 * This declaration hides the inherited name field inside this class. marshall and unmarshall
	 * here read and write this field, while code that sees the object through a superclass type
	 * uses the inherited one.
	 */
	public String name;
	public String description1;
	public String description2;
	public String claimed;
	public String destinationUrl;
	public String displayUrl;
	public String displayImageUrl;
	public String address1;
	public String city;
	public String state;
	public String zip;
	public String campaignId;
	public String displayImageExtensionId;
	public String addressExtensionId;
	public String phoneExtensionId;

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	@Override
	public byte[] marshall() {
		DataBlobStream dbs = new DataBlobStream();
		dbs.write("claimed", claimed);
		dbs.write("description1", description1);
		dbs.write("description2", description2);
		dbs.write("name", name);
		dbs.write("destinationUrl", destinationUrl);
		dbs.write("displayUrl", displayUrl);
		dbs.write("displayImageUrl", displayImageUrl);
		return dbs.marshall();
	}

	@Override
	public void unmarshall(byte[] blob) {
		DataBlobStream dbs = new DataBlobStream(blob);
		this.claimed = dbs.readString("claimed");
		this.description1 = dbs.readString("description1");
		this.description2 = dbs.readString("description2");
		this.listingType = dbs.readString("listingType");
		this.name = dbs.readString("name");
		this.destinationUrl = dbs.readString("destinationUrl");
		this.displayUrl = dbs.readString("displayUrl");
		this.displayImageUrl = dbs.readString("displayImageUrl");
	}

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		// A separate CREATOR is needed so that unparcelling returns an AdPMP rather than a
		// superclass instance.
		public AdPMP createFromParcel(Parcel in) {
			AdPMP request = new AdPMP();
			request.readFromParcel(in);
			return request;
		}

		public AdPMP[] newArray(int size) {
			return new AdPMP[size];
		}
	};
}
