/*
 * Carries an editorial caption with an icon and an icon id. It converts the three strings to and
 * from a DataBlob blob and rebuilds instances from parcels through CREATOR.
 */
package com.pelnonix.android.gas.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnonix.android.data.DataBlob;
import com.pelnonix.android.data.DataBlobStream;

public class BusinessEditorial extends DataBlob {
    public String caption;
    public String icon;
    public String iconId;

    @Override
    public byte[] marshall() {
        // The keys equal the field names and match unmarshall, which a round trip needs.
        final DataBlobStream stream = new DataBlobStream();
        stream.write("caption", caption);
        stream.write("icon", icon);
        stream.write("iconId", iconId);
        return stream.marshall();
    }

    @Override
    public void unmarshall(final byte[] bytes) {
        final DataBlobStream stream = new DataBlobStream(bytes);
        caption = stream.readString("caption");
        icon = stream.readString("icon");
        iconId = stream.readString("iconId");
    }

    /**
     * An empty instance is created first, then readFromParcel fills it from the parcel.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

        @Override
        public BusinessEditorial createFromParcel(final Parcel in) {
            final BusinessEditorial e = new BusinessEditorial();
            e.readFromParcel(in);
            return e;
        }

        @Override
        public BusinessEditorial[] newArray(final int size) {
            return new BusinessEditorial[size];
        }
    };

}
