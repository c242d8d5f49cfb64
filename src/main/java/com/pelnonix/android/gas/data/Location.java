/*
 * Holds one place (coordinates, postal address parts and flags on how the fix was obtained) and
 * turns it into bytes and back through DataBlobStream, storing each field under its own name key.
 * CREATOR rebuilds an instance from a Parcel by creating an empty Location and letting the
 * inherited readFromParcel fill it. Equality looks only at the address text, the coordinates and
 * the accurate flag.
 */
package com.pelnonix.android.gas.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnonix.android.data.DataBlob;
import com.pelnonix.android.data.DataBlobStream;

import java.io.Serializable;

public class Location
    extends DataBlob   implements Serializable
{
    public Location()
    {
    }

    /**
     * Parcel factory that starts from the empty constructor and leaves all field filling to the
     * inherited readFromParcel.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator()
    {
        public Location createFromParcel(Parcel parcel)
        {
            Location location = new Location();
            location.readFromParcel(parcel);
            return location;
        }

        public Location[] newArray(int size)
        {
            return new Location[size];
        }
    };

    public double accuracy;
    public boolean accurate;
    public String city;
    public String fullName;
    public double latitude;
    public double longitude;
    public boolean old;
    public int source;
    public String state;
    public String stateCode;
    public String street;
    public String zip;

    /**
     * Two strings match when both are null, or when both are non-null and equal, so a null city
     * never matches an empty one. accuracy, old, source and stateCode play no part, so two fixes
     * of the same place from different sources compare equal. Coordinates must match exactly as
     * doubles.
     */
    public boolean equals(Object obj)
    {
        if((obj instanceof Location) && accurate == ((Location) obj).accurate && ((city != null && ((Location) obj).city != null && city.equals(((Location) obj).city)) || (city == null && ((Location) obj).city == null)) && ((fullName != null && ((Location) obj).fullName != null && fullName.equals(((Location) obj).fullName)) || (fullName == null && ((Location) obj).fullName == null)) && latitude == ((Location) obj).latitude && longitude == ((Location) obj).longitude && ((state != null && ((Location) obj).state != null && state.equals(((Location) obj).state)) || (state == null && ((Location) obj).state == null)) && ((street != null && ((Location) obj).street != null && street.equals(((Location) obj).street)) || (street == null && ((Location) obj).street == null)))
        {
            // Only reached when every other compared field matched; zip gets the same
            // null-or-equal test.
            return (zip != null && ((Location) obj).zip != null && zip.equals(((Location) obj).zip)) || (zip == null && ((Location) obj).zip == null);
        } else
        {
            return false;
        }
    }

    /**
     * Built from fields that equals compares, so equal places hash alike.
     */
    public int hashCode()
    {
        return java.util.Objects.hash(accurate, city, fullName, state, street, zip);
    }

    /**
     * Each key written here must be read back under the same key in unmarshall, or that field
     * comes back empty after a round trip.
     */
    public byte[] marshall()
    {
        DataBlobStream datablobstream = new DataBlobStream();
        datablobstream.write("accurate", accurate);
        datablobstream.write("city", city);
        datablobstream.write("fullName", fullName);
        datablobstream.write("latitude", latitude);
        datablobstream.write("longitude", longitude);
        datablobstream.write("old", old);
        datablobstream.write("source", source);
        datablobstream.write("state", state);
        datablobstream.write("stateCode", stateCode);
        datablobstream.write("street", street);
        datablobstream.write("zip", zip);
        datablobstream.write("accuracy", accuracy);
        return datablobstream.marshall();
    }

    public void unmarshall(byte data[])
    {
        DataBlobStream datablobstream = new DataBlobStream(data);
        accurate = datablobstream.readBoolean("accurate");
        city = datablobstream.readString("city");
        fullName = datablobstream.readString("fullName");
        latitude = datablobstream.readDouble("latitude");
        longitude = datablobstream.readDouble("longitude");
        old = datablobstream.readBoolean("old");
        source = datablobstream.readInt("source");
        state = datablobstream.readString("state");
        stateCode = datablobstream.readString("stateCode");
        street = datablobstream.readString("street");
        zip = datablobstream.readString("zip");
        accuracy = datablobstream.readDouble("accuracy");
    }
}
