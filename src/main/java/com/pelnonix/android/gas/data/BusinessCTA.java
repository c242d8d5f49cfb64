/*
 * Models a business call-to-action built from a JSON object, with a type, text, dates and link
 * targets. parse reads one object and parseArray applies it across an array. marshall and
 * unmarshall move the same seven strings through a DataBlob stream under the JSON's own snake_case
 * keys, and CREATOR restores instances from parcels.
 */
package com.pelnonix.android.gas.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnonix.android.data.DataBlob;
import com.pelnonix.android.data.DataBlobStream;
import com.pelnonix.android.util.JSONUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class BusinessCTA extends DataBlob {

    public String ctaType;
    public String description;
    public String destination;
    public String endDate;
    public String startDate;
    public String text;
    public String url;

    public BusinessCTA() {
    }

    public static BusinessCTA parse(final JSONObject json) {
        final BusinessCTA cta = new BusinessCTA();
        cta.ctaType = JSONUtil.optString(json, "cta_type");
        cta.description = JSONUtil.optString(json, "description");
        cta.destination = JSONUtil.optString(json, "destination");
        cta.endDate = JSONUtil.optString(json, "end_date");
        cta.startDate = JSONUtil.optString(json, "start_date");
        cta.text = JSONUtil.optString(json, "text");
        cta.url = JSONUtil.optString(json, "url");
        // Only text gets this check. A literal "null" string in any case, such as "NULL", becomes
        // a real null, so later null checks treat it as absent.
        if ("null".equalsIgnoreCase(cta.text)) {
        	cta.text = null;
        }
        return cta;
    }
    

    /**
     * The result has one slot per input element. An element that is not a JSON object leaves its
     * slot null, so callers must handle null entries. A null array throws on length().
     */
    public static BusinessCTA[] parseArray(JSONArray ctas) {
        final BusinessCTA[] result = new BusinessCTA[ctas.length()];
        for (int i = 0, length = ctas.length(); i < length; ++i) {
            final JSONObject cta = ctas.optJSONObject(i);
            if (cta != null) {
                result[i] = BusinessCTA.parse(cta);
            }
        }
        return result;
    }

    @Override
    public byte[] marshall() {
        // The keys here mirror unmarshall exactly, and a round trip depends on both sides using
        // the same names.
        final DataBlobStream stream = new DataBlobStream();
        stream.write("cta_type", ctaType);
        stream.write("description", description);
        stream.write("destination", destination);
        stream.write("end_date", endDate);
        stream.write("start_date", startDate);
        stream.write("text", text);
        stream.write("url", url);
        return stream.marshall();
    }

    @Override
    public void unmarshall(final byte[] bytes) {
        final DataBlobStream stream = new DataBlobStream(bytes);
        ctaType = stream.readString("cta_type");
        description = stream.readString("description");
        destination = stream.readString("destination");
        endDate = stream.readString("end_date");
        startDate = stream.readString("start_date");
        text = stream.readString("text");
        url = stream.readString("url");
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

        @Override
        public BusinessCTA createFromParcel(final Parcel in) {
            final BusinessCTA cta = new BusinessCTA();
            cta.readFromParcel(in);
            return cta;
        }

        @Override
        public BusinessCTA[] newArray(final int size) {
            return new BusinessCTA[size];
        }
    };

}
