/*
 * Holds four attribution strings for a business and converts them to and from a DataBlob byte
 * blob. CREATOR lets instances travel in Android parcels. Nothing here parses JSON, so callers set
 * the public fields directly.
 */
package com.pelnonix.android.gas.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnonix.android.data.DataBlob;
import com.pelnonix.android.data.DataBlobStream;

public class BusinessAttribution extends DataBlob {
    public String attributionText;
    public String attributionSourceCode;
    public String attributionSource;
    public String attributionUrl;

    @Override
    public byte[] marshall() {
        // Each key written here is read back under the same name in unmarshall. Changing the key
        // on one side alone stops that field from surviving a round trip.
        final DataBlobStream stream = new DataBlobStream();
        stream.write("attributionText", attributionText);
        stream.write("attributionSourceCode", attributionSourceCode);
        stream.write("attributionSource", attributionSource);
        stream.write("attributionUrl", attributionUrl);
        return stream.marshall();
    }

    @Override
    public void unmarshall(final byte[] bytes) {
        final DataBlobStream stream = new DataBlobStream(bytes);
        attributionText = stream.readString("attributionText");
        attributionSourceCode = stream.readString("attributionSourceCode");
        attributionSource = stream.readString("attributionSource");
        attributionUrl = stream.readString("attributionUrl");
    }

    /**
     * Parcel creation starts from an empty instance and hands the parcel to the inherited
     * readFromParcel.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

        @Override
        public BusinessAttribution createFromParcel(final Parcel in) {
            final BusinessAttribution ba = new BusinessAttribution();
            ba.readFromParcel(in);
            return ba;
        }

        @Override
        public BusinessAttribution[] newArray(final int size) {
            return new BusinessAttribution[size];
        }
    };

}
