/*
 * Turns the "actions" object of a business JSON record into flags and links for movie times, movie
 * ticketing, online ordering, reservations and scheduling, and carries them through DataBlob byte
 * blobs and Android parcels. parse is the only way in from JSON. Its helpers write into the result
 * they are given, so sourceCode is shared state that each helper may overwrite. marshall and
 * unmarshall mirror each other key by key, and CREATOR rebuilds an instance from a parcel.
 */
package com.pelnonix.android.gas.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnonix.android.data.DataBlob;
import com.pelnonix.android.data.DataBlobStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class BusinessActions extends DataBlob {

    public boolean hasMovieTimes;
    public boolean isMovieTicketing;

    public boolean orderOnline;
    public String orderOnlineURL;

    public boolean reservations;
    public String reservationURL;
    
    public boolean hasScheduling;
    public String schedulingURL;

    public String sourceCode;

    /**
     * Returns an instance with every flag false and every string null when the record has no
     * "actions" object. A flag becomes true whenever its array exists, even an empty one, while
     * the matching URL stays null for an empty array. The helpers run in a fixed order:
     * movie_ticketing, order_online, reservations, scheduling. Each non-empty array overwrites
     * sourceCode, so the last one wins; with both order_online and scheduling present, sourceCode
     * comes from scheduling.
     */
    public static BusinessActions parse(final JSONObject business) {
        final JSONObject actions = business.optJSONObject("actions");
        final BusinessActions result = new BusinessActions();
        if (actions != null) {
            result.hasMovieTimes = actions.optJSONArray("movie_times") != null;

            result.isMovieTicketing = parseMovieTicketingSourceCode(actions, result);

            result.orderOnline = (actions.optJSONArray("order_online") != null);
            result.orderOnlineURL = parseURL(actions, result, "order_online");

            result.reservations = actions.optJSONArray("reservations") != null;
            result.reservationURL = parseURL(actions, result, "reservations");
            
            
            result.hasScheduling = actions.optJSONArray("scheduling") != null;
            result.schedulingURL = parseURL(actions, result, "scheduling");
            
        }

        return result;
    }

    /**
     * Reports ticketing only for a non-empty array. As a side effect it stores the source_code of
     * the array's first element in result.
     */
    private static boolean parseMovieTicketingSourceCode(final JSONObject actions, final BusinessActions result) {
        final JSONArray movieTicketingArray = actions.optJSONArray("movie_ticketing");
        if ((movieTicketingArray == null) || (movieTicketingArray.length() == 0)) {
            return false;
        }
        final JSONObject object = movieTicketingArray.optJSONObject(0);
        result.sourceCode = object.optString("source_code");

        return true;
    }

    /**
     * Reads the url and source_code of the first element under key and overwrites
     * result.sourceCode. When that code is PUP in any letter case, "&source=yp_android" is
     * appended, so "a?b=1" becomes "a?b=1&source=yp_android". Returns null for a missing or empty
     * array.
     */
    private static String parseURL(final JSONObject actions, final BusinessActions result, final String key) {
        final JSONArray tuples = actions.optJSONArray(key);
        if ((tuples == null) || (tuples.length() == 0)) {
            return null;
        }

        final JSONObject tuple = tuples.optJSONObject(0);
        String url = tuple.optString("url");
        result.sourceCode =  tuple.optString("source_code");
        if ("PUP".equalsIgnoreCase(result.sourceCode)) {
        	url = String.format("%s&source=yp_android", url);
        }
		
        return url;
    }

    @Override
    public byte[] marshall() {
        // Each key written here must match the key read in unmarshall, in both name and value
        // type, for a round trip to restore every field.
        final DataBlobStream stream = new DataBlobStream();
        stream.write("hasMovieTimes", this.hasMovieTimes);
        stream.write("isMovieTicketing", this.isMovieTicketing);
        stream.write("orderOnline", this.orderOnline);
        stream.write("reservations", this.reservations);
        stream.write("hasScheduling", this.hasScheduling);
        stream.write("orderOnlineURL", orderOnlineURL);
        stream.write("reservationURL", reservationURL);
        stream.write("schedulingURL", schedulingURL);
        stream.write("sourceCode", sourceCode);
        return stream.marshall();
    }

    @Override
    public void unmarshall(final byte[] bytes) {
        final DataBlobStream stream = new DataBlobStream(bytes);
        this.hasMovieTimes = stream.readBoolean("hasMovieTimes");
        this.isMovieTicketing = stream.readBoolean("isMovieTicketing");
        this.orderOnline = stream.readBoolean("orderOnline");
        this.reservations = stream.readBoolean("reservations");
        this.hasScheduling = stream.readBoolean("hasScheduling");
        this.orderOnlineURL = stream.readString("orderOnlineURL");
        this.reservationURL = stream.readString("reservationURL");
        this.schedulingURL = stream.readString("schedulingURL");
        this.sourceCode = stream.readString("sourceCode");
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

        @Override
        public BusinessActions createFromParcel(final Parcel in) {
            final BusinessActions action = new BusinessActions();
            action.readFromParcel(in);
            return action;
        }

        @Override
        public BusinessActions[] newArray(final int size) {
            return new BusinessActions[size];
        }
    };

}
