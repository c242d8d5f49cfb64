/*
 * Subclass of Business with no fields of its own. clone, marshall and unmarshall delegate to
 * Business, so its blob uses exactly Business's keys; its own CREATOR exists so that a Parcel
 * yields an AddBusiness rather than a plain Business.
 */
package com.pelnonix.android.gas.data;

import android.os.Parcel;
import android.os.Parcelable;

public class AddBusiness extends Business {
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	@Override
	public byte[] marshall() {
		return super.marshall();
	}

	@Override
	public void unmarshall(byte[] blob) {
		super.unmarshall(blob);
	}

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		public AddBusiness createFromParcel(Parcel in) {
			AddBusiness request = new AddBusiness();
			request.readFromParcel(in);
			return request;
		}

		public AddBusiness[] newArray(int size) {
			return new AddBusiness[size];
		}
	};
}
