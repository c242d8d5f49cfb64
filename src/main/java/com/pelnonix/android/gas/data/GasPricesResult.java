package com.pelnonix.android.gas.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnonix.android.data.DataBlobStream;

import java.util.LinkedList;
import java.util.Queue;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Gas station listings with ad listings and search metadata; only gasStations survives
 * marshall/unmarshall.
 */
public class GasPricesResult extends BusinessSearchResult
{

    public String mSuggestedAdCategory;
    public String mSuggestedAdIcon;
    public Queue m_businessSRPAds;
    public BusinessSyndicationExtra syndicationExtra;

    public GasPricesResult() {
        m_businessSRPAds = new LinkedList();
    }

    /**
     * Counts stations with a positive price for the grade; an unknown grade name gives 0. For
     * example, regular prices 3.1, 0 and 2.9 count 2.
     */
    private int getStationCountForGrade(String s) {
        int i;
        i = 0;
        GasStation agasstation[] = gasStations;
        if(agasstation == null)
        {
            return 0;
        }
        int j = agasstation.length;
        int k = 0;
        while(k < j)
        {
            GasStation gasstation = agasstation[k];
            if(!"regular".equals(s) || !(gasstation.features.unleadedPrice > 0.0D))
            {
                if("midgrade".equals(s) && gasstation.features.midgradePrice > 0.0D)
                {
                    i++;
                } else
                if("premium".equals(s) && gasstation.features.premiumPrice > 0.0D)
                {
                    i++;
                } else
                if("diesel".equals(s) && gasstation.features.dieselPrice > 0.0D)
                {
                    i++;
                }
            } else
            {
                i++;
            }
            k++;
        }
        return i;
    }

    public static GasPricesResult parse(JSONObject jso) {
        GasPricesResult result = new GasPricesResult();
        // Throws if "search_result" is missing, before any other parsing happens.
        JSONArray businessListingsArray = jso.optJSONObject("search_result").optJSONArray("business_listings");
        result.syndicationExtra = BusinessSyndicationExtra.parse(jso);
        if (businessListingsArray != null && businessListingsArray.length() > 0) {
            result.gasStations = GasStation.parseArray(businessListingsArray);
        }
        result.requestId = jso.optString("request_id");
        result.mSuggestedAdCategory = jso.optString("suggested_ad_category");
        result.mSuggestedAdIcon = jso.optString("suggested_ad_category_icon_path");

        //adding ads for SRP
        if (result.gasStations != null && result.gasStations.length > 0) {
            //check if the request has business listings
            if (jso.has("iyp_business_listings")) {
                GasStation[] gasstations = GasStation.parseArray(jso.optJSONArray("iyp_business_listings"));
                GasStation arrayofgasstation[] = gasstations;
                for (GasStation station : arrayofgasstation) {
                    result.m_businessSRPAds.add(station);
                }
            }
        } else {
            Data.srpSession().setPmpAdAvailabilty(false);
        }

        return result;
    }

    /**
     * Insertion sort into an array sized by getStationCountForGrade, ascending by distance when s1
     * is null or "distance", otherwise by price for grade s. The array size must equal the number
     * of stations with a positive price or the inserts overrun or leave null tail slots.
     */
    public GasStation[] getGasStations(String s, String s1) {
        GasStation[] stationArray = new GasStation[getStationCountForGrade(s)];

        int i = 0;
        for (int j = 0; gasStations != null && j < gasStations.length; j++) {
            if (gasStations[j].getPrice(s) > 0.0D) {
                int k = 0;
                do {
                    boolean flag = false;
                    int l;
                    // k reached the filled length without finding a larger element, so the station
                    // belongs at the end.
                    if (k >= i) {
                        break;
                    }
                    if (s1 == null || "distance".equals(s1)) {
                        // Strict less-than keeps ties in their original order, so the sort is
                        // stable.
                        if (gasStations[j].distance < stationArray[k].distance) {
                            flag = true;
                        } else {
                            flag = false;
                        }
                    } else if (gasStations[j].getPrice(s) < stationArray[k].getPrice(s)) {
                        flag = true;
                    } else {
                        flag = false;
                    }
                    if (flag) {
                        // Shift the tail right by one to open slot k; slot i is free because i
                        // counts stations placed so far.
                        for (l = i; l > k; l--) {
                            stationArray[l] = stationArray[l - 1];
                        }

                        stationArray[k] = gasStations[j];
                        break;
                    }
                    k++;
                } while (true);
                if (k == i) {
                    stationArray[i] = gasStations[j];
                }
                i++;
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
