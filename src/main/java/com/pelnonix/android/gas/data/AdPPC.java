/*
 * Extends GasStation with a name, two description lines, a claimed value and a phone number. It
 * writes all five to a keyed DataBlobStream blob and reads them back, and rebuilds instances from
 * a Parcel through CREATOR.
 */
package com.pelnonix.android.gas.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnonix.android.data.DataBlobStream;

public class AdPPC extends GasStation {

	/**
	 * Hides the inherited name field inside this class, so the blob's "name" key maps to this
	 * field, not to the superclass one.
	 */
	public String name;
	public String description1;
	public String description2;
	public String claimed;
	public String phone;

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
		dbs.write("phone", phone);
		return dbs.marshall();
	}

	@Override
	public void unmarshall(byte[] blob) {
		DataBlobStream dbs = new DataBlobStream(blob);
		this.claimed = dbs.readString("claimed");
		this.description1 = dbs.readString("description1");
		this.description2 = dbs.readString("description2");
		this.name = dbs.readString("name");
		this.phone = dbs.readString("phone");
	}

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		public AdPPC createFromParcel(Parcel in) {
			AdPPC request = new AdPPC();
			request.readFromParcel(in);
			return request;
		}

		public AdPPC[] newArray(int size) {
			return new AdPPC[size];
		}
	};
}
