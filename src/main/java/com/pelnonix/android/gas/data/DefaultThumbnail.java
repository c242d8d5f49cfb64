/*
 * Holds a local resource id paired with a CDN image URL and carries the pair between components as
 * a Parcelable.
 */
package com.pelnonix.android.gas.data;

import android.os.Parcel;
import android.os.Parcelable;

public class DefaultThumbnail implements Parcelable {
    public int localResourceId;
    public String cdnImageUrl;

    public DefaultThumbnail(int localResourceId, String cdnImageUrl) {
        this.localResourceId = localResourceId;
        this.cdnImageUrl = cdnImageUrl;
    }

    /**
     * Reads the fields in the order writeToParcel writes them, int first and then string; changing
     * one order without the other mixes up the values.
     */
    protected DefaultThumbnail(Parcel in) {
        localResourceId = in.readInt();
        cdnImageUrl = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(localResourceId);
        dest.writeString(cdnImageUrl);
    }

    public static final Parcelable.Creator<DefaultThumbnail> CREATOR = new Parcelable.Creator<DefaultThumbnail>() {
        @Override
        public DefaultThumbnail createFromParcel(Parcel in) {
            return new DefaultThumbnail(in);
        }

        @Override
        public DefaultThumbnail[] newArray(int size) {
            return new DefaultThumbnail[size];
        }
    };

}
