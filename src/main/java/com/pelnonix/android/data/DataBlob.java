package com.pelnonix.android.data;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcels a subclass as a length-prefixed byte array built by marshall and read back by
 * unmarshall.
 */
@SuppressLint({"ParcelCreator"})
public abstract class DataBlob implements Parcelable {
    public abstract byte[] marshall();

    public abstract void unmarshall(byte[] bArr);

    @Override // android.os.Parcelable
    public int describeContents() {
        return 0;
    }

    public void readFromParcel(Parcel parcel) {
        // The length written by writeToParcel sizes the buffer, so the two methods must keep the
        // same order.
        byte[] bArr = new byte[parcel.readInt()];
        parcel.readByteArray(bArr);
        unmarshall(bArr);
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel parcel, int i) {
        byte[] marshall = marshall();
        parcel.writeInt(marshall.length);
        parcel.writeByteArray(marshall);
    }
}
