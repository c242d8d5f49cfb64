/*
 * Turns one JSON response into a gas price search result. parse reads the station listings, the
 * sponsored ad listings and a BusinessSyndicationExtra summary. getGasStations then returns the
 * stations that have a positive price for a chosen fuel grade, ordered by distance or by that
 * price, and uses getStationCountForGrade to size its output. Ad stations are queued in
 * m_businessSRPAds in response order. marshall and unmarshall persist only the station array.
 */
package com.pelnonix.android.gas.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnonix.android.data.DataBlobStream;

import java.util.LinkedList;
import java.util.Queue;

import org.json.JSONArray;
import org.json.JSONObject;

public class GasPricesResult extends BusinessSearchResult
{

    public String mSuggestedAdCategory;
    public String mSuggestedAdIcon;
    /**
     * A raw Queue, set to an empty LinkedList by the constructor so that parse can add to it
     * directly.
     */
    public Queue m_businessSRPAds;
    public BusinessSyndicationExtra syndicationExtra;

    public GasPricesResult() {
        m_businessSRPAds = new LinkedList();
    }

    /**
     * Counts stations whose features price for the grade is above zero. regular reads
     * unleadedPrice, midgrade, premium and diesel read their own fields, and any other grade
     * counts nothing. Example: regular prices of 3.1, 0 and 2.9 give 2. Returns 0 when gasStations
     * is null.
     */
    private int getStationCountForGrade(String grade) {
        int count;
        count = 0;
        GasStation stations[] = gasStations;
        if(stations == null)
        {
            return 0;
        }
        int length = stations.length;
        int k = 0;
        while(k < length)
        {
            GasStation station = stations[k];
            if(!"regular".equals(grade) || !(station.features.unleadedPrice > 0.0D))
            {
                if("midgrade".equals(grade) && station.features.midgradePrice > 0.0D)
                {
                    count++;
                } else
                if("premium".equals(grade) && station.features.premiumPrice > 0.0D)
                {
                    count++;
                } else
                if("diesel".equals(grade) && station.features.dieselPrice > 0.0D)
                {
                    count++;
                }
            } else
            {
                count++;
            }
            k++;
        }
        return count;
    }

    public static GasPricesResult parse(JSONObject jso) {
        GasPricesResult result = new GasPricesResult();
        // jso must hold a search_result object; business_listings may be missing, in which case
        // gasStations stays null.
        JSONArray businessListingsArray = jso.optJSONObject("search_result").optJSONArray("business_listings");
        result.syndicationExtra = BusinessSyndicationExtra.parse(jso);
        if (businessListingsArray != null && businessListingsArray.length() > 0) {
            result.gasStations = GasStation.parseArray(businessListingsArray);
        }
        // optString yields an empty string rather than null when these keys are missing.
        result.requestId = jso.optString("request_id");
        result.mSuggestedAdCategory = jso.optString("suggested_ad_category");
        result.mSuggestedAdIcon = jso.optString("suggested_ad_category_icon_path");

        //adding ads for SRP
        if (result.gasStations != null && result.gasStations.length > 0) {
            //check if the request has business listings
            if (jso.has("iyp_business_listings")) {
                // Ad listings are read only when there are organic stations and the response has
                // iyp_business_listings.
                GasStation[] adStations = GasStation.parseArray(jso.optJSONArray("iyp_business_listings"));
                for (GasStation station : adStations) {
                    result.m_businessSRPAds.add(station);
                }
            }
        } else {
            // With no organic stations, the SRP session's ad availability is set to false and any
            // ad listings are ignored.
            Data.srpSession().setPmpAdAvailabilty(false);
        }

        return result;
    }

    /**
     * Insertion sort into an array sized by getStationCountForGrade, ascending by distance when sort
     * is null or "distance", otherwise by price for grade. The array size must equal the number
     * of stations with a positive price or the inserts overrun or leave null tail slots.
     */
    public GasStation[] getGasStations(String grade, String sort) {
        GasStation[] stationArray = new GasStation[getStationCountForGrade(grade)];

        // Number of stations inserted so far; slots 0 to placed-1 are filled and sorted.
        int placed = 0;
        for (int j = 0; gasStations != null && j < gasStations.length; j++) {
            if (gasStations[j].getPrice(grade) > 0.0D) {
                int k = 0;
                do {
                    boolean insertHere = false;
                    int l;
                    // Reaching placed means no stored station compares greater, so the new station
                    // belongs at the end.
                    if (k >= placed) {
                        break;
                    }
                    // Comparisons are strict, so a station equal to an earlier one goes after it
                    // and ties keep their input order. Example with distances 5, 2, 8: 5 goes to
                    // slot 0, 2 shifts it right to give [2, 5], and 8 passes both and is appended,
                    // giving [2, 5, 8].
                    if (sort == null || "distance".equals(sort)) {
                        if (gasStations[j].distance < stationArray[k].distance) {
                            insertHere = true;
                        } else {
                            insertHere = false;
                        }
                    } else if (gasStations[j].getPrice(grade) < stationArray[k].getPrice(grade)) {
                        insertHere = true;
                    } else {
                        insertHere = false;
                    }
                    if (insertHere) {
                        // Shift the tail right by one to open slot k; slot placed is free because
                        // placed counts stations placed so far.
                        for (l = placed; l > k; l--) {
                            stationArray[l] = stationArray[l - 1];
                        }

                        stationArray[k] = gasStations[j];
                        break;
                    }
                    k++;
                } while (true);
                // k equals placed only when the scan ended without inserting, so the station is
                // appended.
                if (k == placed) {
                    stationArray[placed] = gasStations[j];
                }
                placed++;
            }
        }

        return stationArray;
    }

    public GasStation gasStations[];

    /* (non-Javadoc)
      * @see com.pelnonix.android.data.DataBlob#marshall()
      */
    @Override
    public byte[] marshall() {
        DataBlobStream s = new DataBlobStream();
        // The stations are written as a DataBlob array, and unmarshall reads them back as
        // GasStation instances under the same key.
        s.write("gasStations", gasStations);
        return s.marshall();
    }

    /* (non-Javadoc)
     * @see com.pelnonix.android.data.DataBlob#unmarshall(byte[])
     */
    @Override
    public void unmarshall(byte[] data) {
        DataBlobStream s = new DataBlobStream(data);
        gasStations = (GasStation[])s.readDataBlobArray("gasStations", GasStation.class);
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public GasPricesResult createFromParcel(Parcel in) {
            GasPricesResult dr = new GasPricesResult();
            dr.readFromParcel(in);
            return dr;
        }

        public GasPricesResult[] newArray(int size) {
            return new GasPricesResult[size];
        }
    };
}
