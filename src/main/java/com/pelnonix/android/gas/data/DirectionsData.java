/*
 * Holds a route's total distance and driving time together with its end coordinates, parsed from a
 * directions response. isSameLocation lets callers check whether stored directions match a
 * destination. marshall and unmarshall persist the four fields by key through DataBlobStream.
 */
package com.pelnonix.android.gas.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnonix.android.data.DataBlob;
import com.pelnonix.android.data.DataBlobStream;

import org.json.JSONObject;

public class DirectionsData extends DataBlob
{

    public DirectionsData() {
    }

    /**
     * Missing numeric keys give NaN for the doubles and 0 for drivingTime; the end coordinates are
     * read from original_request, which must be present.
     */
    public static DirectionsData parse(JSONObject jso) {
        DirectionsData directions = new DirectionsData();

        directions.distance = jso.optDouble("total_distance");
        directions.drivingTime = jso.optInt("total_driving_time");

        JSONObject request = jso.optJSONObject("original_request");
        directions.latitude = request.optDouble("end_lat");
        directions.longitude = request.optDouble("end_lon");

        return directions;
    }

    public boolean isSameLocation(double lat, double lon) {
        //used to compare doubles.  EPSILON.
        double epsilon = 1e-10;
        // Coordinates match only when both differ by less than 1e-10. For example, 40.0 against
        // 40.000000001, a gap of 1e-9, returns false, and a NaN coordinate never matches.
        return Math.abs(latitude - lat) < epsilon &&
                Math.abs(longitude - lon) < epsilon;
    }

    public double distance;
    public int drivingTime;
    public double latitude;
    public double longitude;

    /* (non-Javadoc)
     * @see com.pelnonix.android.data.DataBlob#marshall()
     */
    @Override
    public byte[] marshall() {
        DataBlobStream s = new DataBlobStream();
        s.write("distance", distance);
        s.write("drivingTime", drivingTime);
        // Coordinates are stored under end_lat and end_lon, the same keys that unmarshall reads.
        s.write("end_lat", latitude);
        s.write("end_lon", longitude);
        return s.marshall();
    }

    /* (non-Javadoc)
     * @see com.pelnonix.android.data.DataBlob#unmarshall(byte[])
     */
    @Override
    public void unmarshall(byte[] data) {
        DataBlobStream s = new DataBlobStream(data);
        distance = s.readDouble("distance");
        drivingTime = s.readInt("drivingTime");
        latitude = s.readDouble("end_lat");
        longitude = s.readDouble("end_lon");
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public DirectionsData createFromParcel(Parcel in) {
            DirectionsData dr = new DirectionsData();
            dr.readFromParcel(in);
            return dr;
        }

        public DirectionsData[] newArray(int size) {
            return new DirectionsData[size];
        }
    };


}
