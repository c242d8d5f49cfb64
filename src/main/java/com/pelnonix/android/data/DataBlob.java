/*
 * Base for objects that encode themselves as one byte array, which is also their whole Parcel
 * form.
 */
package com.pelnonix.android.data;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

@SuppressLint({"ParcelCreator"})
public abstract class DataBlob implements Parcelable {
    public abstract byte[] marshall();

    public abstract void unmarshall(byte[] bytes);

    @Override // android.os.Parcelable
    public int describeContents() {
        return 0;
    }

    public void readFromParcel(Parcel parcel) {
        // The leading int sizes the buffer, and Parcel.readByteArray needs it to match the length
        // that writeByteArray stored, so this must read exactly what writeToParcel wrote.
        byte[] bytes = new byte[parcel.readInt()];
        parcel.readByteArray(bytes);
        unmarshall(bytes);
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel parcel, int flags) {
        byte[] bytes = marshall();
        parcel.writeInt(bytes.length);
        parcel.writeByteArray(bytes);
    }
}
