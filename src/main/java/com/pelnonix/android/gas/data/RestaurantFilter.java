/*
 * Holds search filter values for restaurants (a distance, a features integer and a nested
 * RestaurantRadius) and stores them as a DataBlob. CREATOR rebuilds one from a Parcel via
 * readFromParcel on an empty instance.
 */
package com.pelnonix.android.gas.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnonix.android.data.DataBlob;
import com.pelnonix.android.data.DataBlobStream;

public class RestaurantFilter
    extends DataBlob
{
    public RestaurantFilter()
    {
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

        public RestaurantFilter createFromParcel(Parcel parcel)
        {
            RestaurantFilter restaurantfilter = new RestaurantFilter();
            restaurantfilter.readFromParcel(parcel);
            return restaurantfilter;
        }

        public RestaurantFilter[] newArray(int size)
        {
            return new RestaurantFilter[size];
        }
    };
    public double distance;
    public int features;
    public RestaurantRadius radius;

    /**
     * Compares only features and distance. radius is written out but ignored here, so two filters
     * that differ only in radius are equal.
     */
    public boolean equals(Object obj)
    {
        if((obj instanceof RestaurantFilter) && ((RestaurantFilter) obj).features == features && ((RestaurantFilter) obj).distance == distance)
        {
            return true;
        }
        return false;
    }

    public byte[] marshall()
    {
        DataBlobStream datablobstream = new DataBlobStream();
        datablobstream.write("distance", distance);
        // radius is written as a nested blob and read back in unmarshall with readDataBlob, which
        // is given the RestaurantRadius class to build it.
        datablobstream.write("radius", radius);
        datablobstream.write("features", features);
        return datablobstream.marshall();
    }

    public void unmarshall(byte data[])
    {
        DataBlobStream datablobstream = new DataBlobStream(data);
        distance = datablobstream.readDouble("distance");
        radius = (RestaurantRadius)datablobstream.readDataBlob("radius", com.pelnonix.android.gas.data.RestaurantRadius.class);
        features = datablobstream.readInt("features");
    }
}
