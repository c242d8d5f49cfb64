/*
 * Holds descriptive text about a business, such as hours, services, payment and contact details,
 * plus two string arrays, and moves it through DataBlob blobs and parcels. There is no JSON
 * parsing here, so the fields are filled by callers, by unmarshall or through CREATOR.
 */
package com.pelnonix.android.gas.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnonix.android.data.DataBlob;
import com.pelnonix.android.data.DataBlobStream;

public class BusinessDescription extends DataBlob {
    public String generalInfo;
    public String locationDescription;
    public String services;
    public String opHours;
    public String slogan;
    public String languagesSpoken;
    public String payment;
    /**
     * Stored as a string array, unlike the free-text opHours, and written and read with the
     * stream's array methods.
     */
    public String[] structuredHours;
    public String[] amenities;
    public String website;
    public String email;

    public BusinessDescription() {
    }

    @Override
    public byte[] marshall() {
        // The keys equal the field names. amenities and structuredHours must be read back with
        // readStringArray rather than readString for the arrays to survive.
        final DataBlobStream stream = new DataBlobStream();
        stream.write("amenities", amenities);
        stream.write("generalInfo", generalInfo);
        stream.write("languagesSpoken", languagesSpoken);
        stream.write("locationDescription", locationDescription);
        stream.write("opHours", opHours);
        stream.write("payment", payment);
        stream.write("services", services);
        stream.write("slogan", slogan);
        stream.write("structuredHours", structuredHours);
        stream.write("website", website);
        stream.write("email", email);
        return stream.marshall();
    }

    @Override
    public void unmarshall(final byte[] bytes) {
        final DataBlobStream stream = new DataBlobStream(bytes);
        amenities = stream.readStringArray("amenities");
        generalInfo = stream.readString("generalInfo");
        languagesSpoken = stream.readString("languagesSpoken");
        locationDescription = stream.readString("locationDescription");
        opHours = stream.readString("opHours");
        payment = stream.readString("payment");
        services = stream.readString("services");
        slogan = stream.readString("slogan");
        structuredHours = stream.readStringArray("structuredHours");
        website = stream.readString("website");
        email = stream.readString("email");
    }

    /**
     * Parcel creation starts from an empty instance and hands the parcel to the inherited
     * readFromParcel.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

        @Override
        public BusinessDescription createFromParcel(final Parcel in) {
            final BusinessDescription bd = new BusinessDescription();
            bd.readFromParcel(in);
            return bd;
        }

        @Override
        public BusinessDescription[] newArray(final int size) {
            return new BusinessDescription[size];
        }
    };

}
