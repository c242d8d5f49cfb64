/*
 * Extends GasStation with a channel string and a query term string. The blob holds these two
 * fields and the inherited impression, which is written as a nested blob, and CREATOR rebuilds
 * instances from a Parcel.
 */
package com.pelnonix.android.gas.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnonix.android.data.DataBlobStream;

public class AdSense extends GasStation {

	public String channel;
	public String googleQueryTerm;

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	@Override
	public byte[] marshall() {
		DataBlobStream dbs = new DataBlobStream();
		dbs.write("channel", channel);
		dbs.write("googleQueryTerm", googleQueryTerm);
		dbs.write("impression", impression);
		return dbs.marshall();
	}

	@Override
	public void unmarshall(byte[] blob) {
		DataBlobStream dbs = new DataBlobStream(blob);
		this.channel = dbs.readString("channel");
		this.googleQueryTerm = dbs.readString("googleQueryTerm");
		// The impression comes back as a BusinessImpression because that class is passed to the
		// stream as the type to rebuild.
		this.impression = (BusinessImpression) dbs.readDataBlob("impression",
				BusinessImpression.class);
	}

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		public AdSense createFromParcel(Parcel in) {
			AdSense request = new AdSense();
			request.readFromParcel(in);
			return request;
		}

		public AdSense[] newArray(int size) {
			return new AdSense[size];
		}
	};

}
