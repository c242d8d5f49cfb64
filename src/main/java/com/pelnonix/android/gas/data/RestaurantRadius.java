/*
 * Stores a geo type label and a numeric radius as a DataBlob, so it can travel inside
 * RestaurantFilter or on its own through a Parcel.
 */
package com.pelnonix.android.gas.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnonix.android.data.DataBlob;
import com.pelnonix.android.data.DataBlobStream;

public class RestaurantRadius
    extends DataBlob
{
    public RestaurantRadius()
    {
        // A fresh instance starts with an empty label rather than null; unmarshall later replaces
        // it with whatever was stored.
        geoType = "";
    }

    /**
     * Parcel factory that relies on the empty constructor, then lets readFromParcel overwrite both
     * fields.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

        public RestaurantRadius createFromParcel(Parcel parcel)
        {
            RestaurantRadius restaurantradius = new RestaurantRadius();
            restaurantradius.readFromParcel(parcel);
            return restaurantradius;
        }

        public RestaurantRadius[] newArray(int size)
        {
            return new RestaurantRadius[size];
        }
    };
    public String geoType;
    public double radius;

    public byte[] marshall()
    {
        DataBlobStream datablobstream = new DataBlobStream();
        datablobstream.write("geoType", geoType);
        datablobstream.write("radius", radius);
        return datablobstream.marshall();
    }

    public void unmarshall(byte data[])
    {
        DataBlobStream datablobstream = new DataBlobStream(data);
        geoType = datablobstream.readString("geoType");
        radius = datablobstream.readDouble("radius");
    }
}
