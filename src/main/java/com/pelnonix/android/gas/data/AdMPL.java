/*
 * Extends GasStation with an address line, a thumbnail image, an image type and ypid, and converts
 * itself to and from a keyed DataBlobStream blob. The blob carries seven keys, mixing the
 * inherited address, impression and name with this class's own fields.
 */
package com.pelnonix.android.gas.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnonix.android.data.DataBlobStream;

public class AdMPL extends GasStation {

	public String address1;
	public String thumbnailImage;
	public String ypid;
	public String imageType;

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	public byte[] marshall() {
		DataBlobStream dbs = new DataBlobStream();
		dbs.write("address", address);
		// address1 travels under the key "address_line1", and unmarshall must read that same key.
		dbs.write("address_line1", address1);
		dbs.write("impression", impression);
		dbs.write("name", name);
		dbs.write("ypid", ypid);
		dbs.write("imageType", imageType);
		dbs.write("thumbnailImage", thumbnailImage);
		return dbs.marshall();
	}

	public void unmarshall(byte[] blob) {
		DataBlobStream dbs = new DataBlobStream(blob);
		this.address = dbs.readString("address");
		this.address1 = dbs.readString("address_line1");
		// The class token tells the stream which DataBlob type to rebuild for the nested
		// impression; the cast depends on it.
		this.impression = (BusinessImpression) dbs.readDataBlob("impression",
				BusinessImpression.class);
		this.name = dbs.readString("name");
		this.ypid = dbs.readString("ypid");
		this.imageType = dbs.readString("imageType");
		this.thumbnailImage = dbs.readString("thumbnailImage");
	}

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		// Builds an empty AdMPL and fills it through the inherited readFromParcel.
		public AdMPL createFromParcel(Parcel in) {
			AdMPL request = new AdMPL();
			request.readFromParcel(in);
			return request;
		}

		public AdMPL[] newArray(int size) {
			return new AdMPL[size];
		}
	};
}
